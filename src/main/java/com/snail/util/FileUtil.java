package com.snail.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

    /**
     * 写文本文件（覆盖）
     */
    public static void writeText(String dirPath, String fileName, String text) {
        try {
            File dir = new File(dirPath);
            // The mkdirs result is not checked. If the directory cannot be made, opening the
            // stream fails and is logged.
            dir.mkdirs();
            // Overwrites any existing file with the same name.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Errors are only logged, so callers get no signal of failure.
            LogUtil.e("FileUtil", "writeText error", e);
        }
    }

    /**
     * 复制到剪切板
     */
    public static void setCopy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 剪切板中的文本，没有时返回 null
     */
    public static String getPaste(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // A clip whose first item has no text counts as empty.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }
}
