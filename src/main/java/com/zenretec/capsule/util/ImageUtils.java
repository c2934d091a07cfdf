package com.zenretec.capsule.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zenronex.ikk.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;

/**
 * 头像图片的缩放与Base64编码
 */
public class ImageUtils {

    /**
     * 按目标尺寸采样读取图片文件再缩放到width x height；读取失败返回null
     */
    public static Bitmap decodeScaledImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, Math.min(width, height), -1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : scaleBitmap(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return BitmapUtils.scaleBitmap(bitmap, width, height);
    }

    /**
     * JPEG压缩后的Base64文本（不换行）；null图片返回空串
     */
    public static String encodeImageData(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeToBase64(Bitmap bitmap) {
        return encodeImageData(bitmap);
    }
}
