/*
 * Wraps external storage: isExistSDCard checks that it is mounted, and getDirPath returns its root
 * path, adding toDir when non-null.
 */
package com.cyrorel.util;

import android.os.Environment;

import java.io.File;

public class OsUtil {

    public static boolean isExistSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getDirPath(String toDir) {
        String dirPath = Environment.getExternalStorageDirectory().getPath();
        if (toDir != null) {
            dirPath += File.separator + toDir;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // Missing directories, parents included, are created before the path is returned.
            dir.mkdirs();
        }
        return dirPath;
    }

}
