/*
 * Persists one account string in a file on external storage. The constructor creates the directory
 * and an empty file if they are absent. getAccount and setAccount then read or overwrite that
 * whole file, but only while external storage is mounted. Every I/O failure is printed and
 * swallowed, so a failed read returns "" and a failed write does nothing.
 */
package com.cyrorel.data;

import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class AccountFile {

    public static final String SNAIL_GAME = "TorteTro";
    public static final String SYSTEM = "System";
    public static final String ACCOUNT = "8a908ad6-be75-488a-9242-d251fdb0a71f.json";

    private File accountFile;

    /**
     * 创建文件型账户管理
     */
    public AccountFile() {

        File sdcard = Environment.getExternalStorageDirectory();
        // The path is the external storage root, then SNAIL_GAME, then SYSTEM. mkdirs just returns
        // false when the directory already exists, so building this object repeatedly is harmless.
        fold = new File(sdcard.getPath() + "/" + SNAIL_GAME + "/" + SYSTEM);
        fold.mkdirs();

        try {
            accountFile = new File(fold.getPath() + "/" + ACCOUNT);
            // createNewFile leaves an existing file untouched, so earlier saved content is kept.
            accountFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private File fold;

    // 是否有SD卡
    public static boolean sdcardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    // 获取账户信息
    public String getAccount() {

        // 如果有SD卡存，取文件
        boolean exist = sdcardExist();
        FileReader fr = null;
        try {
            if (exist) {
                fr = new FileReader(accountFile);
                StringBuilder str = new StringBuilder();
                // Reads in 1024-char chunks until read returns -1, so content of any length is
                // joined together; an empty file yields "".
                char[] cbuf = new char[1024];
                while (true) {
                    int c = fr.read(cbuf);
                    if (c == -1)
                        break;
                    str.append(cbuf, 0, c);
                }
                fr.close();
                return str.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fr != null) {
                    fr.close();
                }
                return "";
            }catch (Exception e2){

            }
        }
        return "";
    }

    // 设置账户信息
    public void setAccount(String account) {

        boolean sdcardExist = sdcardExist();

        // 如果有SD卡存，存文件
        if (sdcardExist) {
            FileWriter fw = null;
            try {
                // FileWriter without append truncates the file, so each call replaces the previous
                // content entirely.
                fw = new FileWriter(accountFile);
                fw.write(account);
                fw.flush();
                fw.close();
            } catch (Exception e) {

                e.printStackTrace();
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }
}
