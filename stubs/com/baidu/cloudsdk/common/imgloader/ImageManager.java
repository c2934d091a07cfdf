// Stand-in for the Baidu cloud SDK's image loader (com.baidu.cloudsdk.common.imgloader.ImageManager):
// decodes the image at a content, file or http(s) address on a thread of its own and answers on
// the main thread.
package com.baidu.cloudsdk.common.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class ImageManager {
    private static final ImageManager INSTANCE = new ImageManager();

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public void loadImage(final Context context, final Uri uri,
                          final AsyncImageLoader.IAsyncImageLoaderListener listener) {
        new Thread("ImageManager") {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    String scheme = uri.getScheme();
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        in = new URL(uri.toString()).openStream();
                    } else {
                        in = context.getContentResolver().openInputStream(uri);
                    }
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    bitmap = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }.start();
    }
}
