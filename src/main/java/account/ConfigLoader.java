/*
 * Reads one XML file from the app's assets and turns its param elements into a key-to-value map.
 * loadConfig first checks the asset list for the file, reads the whole file as text, then
 * pull-parses it. A missing file, a stream that is not ready, empty text or a parse error each
 * make it return null rather than throw, so callers must handle null.
 */
package account;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sdk.inner.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigLoader {
    public static Map<String, String> loadConfig(Context context) {
        String fileName = "bingoconf.xml";
        String content = readAssetFile(context, fileName);
        if (TextUtils.isEmpty(content)) {
            LogUtil.e(fileName + "文件为空");
            return null;
        }
        return parseParams(content);
    }

    // Collects the key/value attributes of every <param> tag
    private static Map<String, String> parseParams(String content) {
        try {
            // A later param with the same key overwrites the earlier one. A missing key or value
            // attribute is stored as null, which HashMap accepts.
            Map<String, String> params = new HashMap(0);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is read for every event and is null for non-tag events. The equals check
                // on the literal copes with that null.
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG && "param".equals(tag)) {
                    String key = parser.getAttributeValue(null, "key");
                    String value = parser.getAttributeValue(null, "value");
                    params.put(key, value);
                }
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean assetExists(Context context, String fileName) {
        try {
            // Lists only the top level of assets, so the file must sit at the root and not in a
            // subfolder.
            String[] files = context.getAssets().list("");
            if (files == null) {
                LogUtil.d("assets文件夹为空");
                return false;
            }
            for (String file : files) {
                if (file.equals(fileName)) {
                    return true;
                }
            }
            LogUtil.d("assets文件夹不存在 " + fileName);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String readAssetFile(Context context, String fileName) {
        if (!assetExists(context, fileName)) {
            LogUtil.e(fileName + "不存在");
            return null;
        }
        try (InputStream is = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder content = new StringBuilder();
            // If the reader reports nothing ready, this returns null, and loadConfig treats that
            // the same as an empty file.
            if (!reader.ready()) {
                LogUtil.d("assets reader is not ready");
                return null;
            }
            char[] buffer = new char[1024];
            while (true) {
                // Reads in chunks of up to 1024 chars until -1 and appends only the count actually
                // read, so a short last chunk adds no stale characters. The text is decoded with
                // the platform's default charset.
                int bytesRead = reader.read(buffer, 0, 1024);
                if (bytesRead == -1) {
                    break;
                }
                content.append(new String(buffer, 0, bytesRead));
            }
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
