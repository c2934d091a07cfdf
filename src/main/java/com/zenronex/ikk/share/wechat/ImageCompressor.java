/*
 * Shrinks image bytes into a share thumbnail. Input already under limitSize is returned unchanged;
 * otherwise it is decoded, scaled to 150×150 regardless of aspect ratio, and encoded as JPEG,
 * lowering quality in steps of 5 until the output fits or quality reaches 50.
 */
package com.zenronex.ikk.share.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 压缩分享封面图片的工具
 */
public class ImageCompressor {
    
    public static byte[] compressImage(byte[] imgBytes, int limitSize) throws IOException {
        int length = imgBytes.length;
        // The test is strict, so input exactly at limitSize is still recompressed.
        if (length < limitSize) {
            return imgBytes;
        }
        
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, length);
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers both a decode that returned null and a scaling failure caught above; the caller
        // gets an IOException.
        if (newBitmap == null) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw new IOException("Unable to decode or scale image");
        }

        // 逐步降低JPEG质量（不低于50），直到不超过限制大小
        int quality = 100;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        // Quality runs 100, 95 and so on down to 50, at most ten re-encodes; if 50 is still too
        // big, that larger result is returned.
        while (outputStream.toByteArray().length > limitSize && quality > 50) {
            quality -= 5;
            outputStream.reset();//重置outputStream即清空outputStream
            newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        byte[] bytes = outputStream.toByteArray();
        outputStream.close();
        
        bitmap.recycle();
        newBitmap.recycle();
        return bytes;
    }
    
    /**
     * 默认32K以下
     */
    public static byte[] compressToDefaultSize(byte[] imgBytes) throws IOException {
        return compressImage(imgBytes, 32768); // 32*1024
    }
}
