package com.quaviro.sdk.inner.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public abstract class FileUtil {

    /**
     * Returns a file in a fixed subfolder of the public Downloads directory and creates the folder
     * and file when missing. An existing file is returned as is, and null means the file could not
     * be created.
     */
    public static File getDownloadFile(String fileName) {
        File file = null;
        File directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        File newFolder = new File(directory, "acmestudio");
        if (!newFolder.exists() || !newFolder.isDirectory()) {
            newFolder.mkdirs();
        }
        file = new File(newFolder, fileName);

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
}
