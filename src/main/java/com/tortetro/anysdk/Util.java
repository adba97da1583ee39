package com.tortetro.anysdk;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * 图片转为 PNG 字节（微信缩略图）
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycle only after compressing; the bytes are already in out.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
