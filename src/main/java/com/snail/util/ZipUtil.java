package com.snail.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * 把文件或文件夹（递归）压缩到 zipFilePath
     */
    public static void zipFolder(String srcPath, String zipFilePath) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
        try {
            File src = new File(srcPath);
            // Entry names start from the source's own name, not its full path. For example,
            // zipping folder a gives a/ and a/x.txt.
            zipFile(out, src, src.getName());
        } finally {
            out.close();
        }
    }

    private static void zipFile(ZipOutputStream out, File file, String name) throws Exception {
        if (file.isDirectory()) {
            // Directory entries end with / and are written even when the folder is empty.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read. Its contents are then left
            // out without an error.
            if (children != null) {
                for (File child : children) {
                    zipFile(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // Each entry is closed only after its whole file has been copied.
        out.closeEntry();
    }
}
