package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have.
 * What the app inserts into a collection (images, downloads) becomes a file under the emulated
 * external storage at its RELATIVE_PATH, with its row in a small database beside it, so saved
 * pictures outlast the app's own data as on a phone. Queries take the app's selection as SQL; the
 * owner is always the calling app, as on a device. Streams on an item go through Robolectric's
 * stream registry, since its file descriptors need JVM options the start does not pass.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.openOrCreateDatabase(new File(Environment.getExternalStorageDirectory(), ".media.db"), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT,"
                    + " _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT, bucket_display_name TEXT,"
                    + " owner_package_name TEXT, _data TEXT, _size INTEGER, date_modified INTEGER, is_pending INTEGER)");
        }
        return db;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = row.getAsString("_display_name");
        if ("image/jpeg".equals(row.getAsString("mime_type")) && !name.contains(".")) {
            name += ".jpg";
        }
        String dir = row.containsKey("relative_path") ? row.getAsString("relative_path") : Environment.DIRECTORY_PICTURES;
        dir = dir.endsWith("/") ? dir : dir + "/";
        File file = new File(Environment.getExternalStorageDirectory(), dir + name);
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        for (int n = 1; file.exists(); n++) {
            file = new File(file.getParentFile(), name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        File target = file;
        target.getParentFile().mkdirs();
        open(target::createNewFile);
        String[] parts = dir.split("/");
        row.put("collection", uri.getPath());
        row.put("_display_name", file.getName());
        row.put("relative_path", dir);
        row.put("bucket_display_name", parts[parts.length - 1]);
        row.put("owner_package_name", getContext().getPackageName());
        row.put("_data", file.getPath());
        row.put("date_modified", System.currentTimeMillis() / 1000);
        long id = db().insert("files", null, row);
        Uri item = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        // The app's streams on the item reach the file. Writes append: the app writes each file
        // once, or continues a download with mode "wa".
        ShadowContentResolver resolver = Shadow.extract(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(item, () -> open(() -> new FileOutputStream(target, true)));
        resolver.registerInputStreamSupplier(item, () -> open(() -> new FileInputStream(target)));
        return item;
    }

    private interface Opener<T> {
        T open() throws IOException;
    }

    private static <T> T open(Opener<T> opener) {
        try {
            return opener.open();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, args);
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
            args.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        }
        String[] whereArgs = args.toArray(new String[0]);
        // As on a phone, an item's size is what has been written to its file.
        try (Cursor rows = db().query("files", new String[] {"_id", "_data"}, where, whereArgs, null, null, null)) {
            while (rows.moveToNext()) {
                ContentValues size = new ContentValues();
                size.put("_size", new File(rows.getString(1)).length());
                db().update("files", size, "_id = ?", new String[] {rows.getString(0)});
            }
        }
        return db().query("files", projection, where, whereArgs, null, null, sortOrder);
    }

    /** The collection of a collection or item Uri, and the item's id. */
    private static String where(Uri uri, List<String> args) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            String path = uri.getPath();
            args.add(path.substring(0, path.length() - last.length() - 1));
            args.add(last);
            return "collection = ? AND _id = ?";
        }
        args.add(uri.getPath());
        return "collection = ?";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
