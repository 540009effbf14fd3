/*
 * Manages files in an "acmestudio" folder under the public Downloads directory: a named file
 * created on demand, and a hidden ".device_code" file that holds a device code as UTF-8 text.
 * saveToFile also writes a 1x1 JPEG whose Exif Make tag carries the device code. The read and
 * write helpers both get their path from getDeviceCodeFile, so they always address the same file.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class FileUtil {

    public static File getDownloadFile(String fileName) {
        File file = null;
        File directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        File newFolder = new File(directory, "acmestudio");
        // The mkdirs result is not checked. If the folder still cannot be made, createNewFile
        // below throws and the method returns null.
        if (!newFolder.exists() || !newFolder.isDirectory()) {
            newFolder.mkdirs();
        }
        file = new File(newFolder, fileName);

        // An existing regular file is returned as is. If a directory already occupies the path,
        // createNewFile returns false and the caller gets null.
        if (!file.exists() || !file.isFile()) {
            try {
                boolean newFile = file.createNewFile();
                if (!newFile) {
                    file = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    /**
     * The device code kept in public storage below API 29, so that it outlives a reinstall; "" when
     * there is none.
     */
    public static String readDeviceCodeFile() {
        File file = getDeviceCodeFile();
        try {
            // Surrounding whitespace is trimmed, and a missing file gives "" without an exception.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces any earlier content, because FileOutputStream truncates the file. Returns false on
     * any IOException, including when the folder could not be created.
     */
    public static boolean writeDeviceCodeFile(String deviceCode) {
        File file = getDeviceCodeFile();
        // The parent is never null, because getDeviceCodeFile always builds the path inside a
        // folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(deviceCode.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File getDeviceCodeFile() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(new File(directory, "acmestudio"), ".device_code");
    }

    /**
     * Writes a small JPEG whose Exif Make tag carries the device code, for the public image copy.
     */
    public static void saveToFile(Context context, File srcFile, String deviceCode) throws IOException {
        srcFile.getParentFile().mkdirs();
        // The pixel content does not matter; the JPEG exists only to hold the Exif tag.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(srcFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // ExifInterface needs an existing JPEG on disk, which is why the stream above is closed
        // before this opens the file. saveAttributes then rewrites that file in place.
        ExifInterface exif = new ExifInterface(srcFile.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, deviceCode);
        exif.saveAttributes();
    }
}
