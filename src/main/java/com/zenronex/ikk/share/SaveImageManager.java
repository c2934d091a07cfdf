package com.zenronex.ikk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 把分享图片存入相册，再带上文字和链接交给系统分享
 */
public class SaveImageManager {

    private static SaveImageManager instance;

    private Activity activity;

    private SaveImageManager(Activity activity) {
        this.activity = activity;
    }

    public static SaveImageManager getInstance(Activity activity, int shareType) {
        if (instance == null || instance.activity != activity) {
            instance = new SaveImageManager(activity);
        }
        return instance;
    }

    public void saveAndShare(String title, String description, String url, String imagePath) {
        Intent intent = buildShareIntent(title, description, url, imagePath);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public void saveAndShareWithChooser(String title, String description, String url, String imagePath, String chooserTitle) {
        Intent intent = buildShareIntent(title, description, url, imagePath);
        if (intent != null) {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    /**
     * 图片无法解码或保存失败时只分享文字
     */
    private Intent buildShareIntent(String title, String description, String url, String imagePath) {
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description + " " + url);
        intent.setType("text/plain");
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, description);
            if (saved != null) {
                Toast.makeText(activity, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
                intent.setType("image/*");
            }
        }
        return intent;
    }

    public void release() {
        activity = null;
        instance = null;
    }
}
