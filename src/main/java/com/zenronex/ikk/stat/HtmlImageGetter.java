/*
 * Supplies drawables for images in HTML shown in a TextView. Each image URL maps to a cache file
 * named after the URL's last path segment plus ".jpg". getDrawable tries an in-memory bitmap cache
 * first, then that file on disk; if both miss, it returns a small placeholder and starts an
 * ImageDownloadTask that writes the file. Once the file is saved, the task decodes it through
 * loadFileDrawable, swaps the result into the placeholder the text already holds, and re-sets the
 * text and notifies the adapter so the view redraws. Decoded images are scaled against a
 * density-dependent limit from getMaxImageSize, while placeholders and failure images are sized as
 * 45dp icons.
 */
package com.zenronex.ikk.stat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Html图片获取器，下载后缓存在本地，并在内存中保持一份，切换页面重新显示时不再下载
 */

public class HtmlImageGetter implements Html.ImageGetter {

    /**
     * context supplies the placeholder resources; textView and adapter are refreshed after a
     * download, and each may be null since refreshViews checks both before use.
     */
    private Context context;
    private TextView textView;
    private BaseAdapter adapter;

    public HtmlImageGetter(Context context, TextView textView,BaseAdapter adapter) {
        this.context = context;
        this.textView = textView;
        this.adapter = adapter;
    }

    @Override
    public Drawable getDrawable(String source) {

        // The file name is everything after the last '/', so "a/b/c.png" gives "c.png" and a cache
        // path ending in "c.png.jpg"; with no '/', index is -1 and the whole source is used. Two
        // URLs with the same last segment share one file.
        int index = source.lastIndexOf('/');
        String fileName = source.substring(index + 1, source.length());
        String imagePath = FileUtil.getWebImageCacheDir() + fileName + ".jpg";

        // 先从缓存中获取
        Drawable drawable = loadCachedDrawable(imagePath);
        // A memory hit skips both disk access and the download.
        if (drawable != null) {
            return drawable;
        }

        // 再从文件获取
        drawable = loadFileDrawable(imagePath);
        if (drawable != null) {
            return drawable;
        }

        // The placeholder object itself goes to Html and to the task, so replacing its wrapped
        // drawable later changes the image in place without Html asking again.
        PlaceholderDrawable placeHolder;
        // 正在拉取中，显示失败图片
        if (BitmapMemoryCache.getInstance().isPending(imagePath)) {
            placeHolder = new PlaceholderDrawable(context.getResources().getDrawable(R.drawable.defualt_failed_image));

            // 第一次加载，显示正在加载图标
        } else {
            placeHolder = new PlaceholderDrawable(context.getResources().getDrawable(R.drawable.defualt_image));
        }

        // 异步下载
        new ImageDownloadTask(placeHolder).execute(new String[]{imagePath, source});

        // Until the task swaps in the real image, Html lays the placeholder out at icon size.
        return sizeIconDrawable(placeHolder);
    }

    /**
     * Returns the cached bitmap wrapped and scaled, or null on a miss; a hit also clears the
     * path's pending mark in BitmapMemoryCache.
     */
    private Drawable loadCachedDrawable(String imagePath) {
        Bitmap bitmap = BitmapMemoryCache.getInstance().get(imagePath);
        BitmapDrawable drawable = null;
        if (bitmap != null) {
            // 内存缓存存在，从Pending移除
            BitmapMemoryCache.getInstance().removePending(imagePath);
            // A new BitmapDrawable per call gives each caller its own bounds while the bitmap
            // stays shared with the cache.
            drawable = new BitmapDrawable(bitmap);
            return scaleDrawable(drawable);
        }
        return null;
    }

    /**
     * Decodes the cache file in two passes: a bounds-only pass reads the size, then a full decode
     * uses a sample size derived from it, so large files are subsampled before their pixels are
     * allocated. A successful decode is stored in the memory cache, so the next getDrawable for
     * the path hits memory. Returns null when the file is missing or does not decode, and a 45dp
     * failure icon if decoding runs out of memory.
     */
    private Drawable loadFileDrawable(String imagePath) {
        if (new File(imagePath).exists()) {
            BitmapDrawable drawable = null;

            // 如果图片过大，解码需要的缓冲区过大，会导致内存溢出，拿到图片Option对象计算采样率，仍然OOM则返回占位图
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                //返回图片的外围参数
                BitmapFactory.decodeFile(imagePath, options);
                // 能拿到图片外围参数
                int maxImageSize = getMaxImageSize();
                // This must be cleared before the second decode; otherwise it again returns no
                // bitmap.
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, maxImageSize, maxImageSize);
                // 正式解码
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                }

                if (drawable != null) {
                    BitmapMemoryCache.getInstance().put(imagePath, drawable.getBitmap());

                    return scaleDrawable(drawable);
                }
            } catch (OutOfMemoryError error) {
                // 不可用，返回占位图
                return sizeIconDrawable(context.getResources().getDrawable(R.drawable.defualt_failed_image));
            }
        }
        return null;
    }

    /**
     * 通过bits.outWidth、wOptions.outHeight和实际需要显示的图片宽、高(targetWidth, targetHeight)
     * 计算出合适的inSampleSize缩放比例 inSampleSize表示缩小的倍数
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        final int width = options.outWidth, height = options.outHeight;
        if (width > reqWidth || height > reqWidth) {// 如果宽或高大于规定值，则取较小的缩放比率
            float scaleW = width / (float) reqWidth;
            float scaleH = height / (float) reqWidth;
            int intScaleW = Math.round(scaleW);// 四舍五入
            int intScaleH = Math.round(scaleH);// 四舍五入
            inSampleSize = intScaleW < intScaleH ? intScaleW : intScaleH; //如果宽度比例小求求宽度比例，反之求高度比例
        }
        return inSampleSize;
    }

    /**
     * Sets bounds from the intrinsic size against the limit from getMaxImageSize and returns the
     * same drawable. Images larger than the limit are fitted to it along the longer side, keeping
     * the aspect ratio. Images more than 50dp below the limit are enlarged to the limit minus
     * 20dp. Others keep their intrinsic size. Example with a 300px limit: a 600×300 image (ratio
     * 2) becomes 300×150.
     */
    private Drawable scaleDrawable(Drawable drawable) {
        int maxImageSize = getMaxImageSize();

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float ratio = (float) intrinsicWidth / intrinsicHeight;

        int width;
        int height;
        if (Math.max(intrinsicWidth, intrinsicHeight) > maxImageSize) {
            if (ratio > 1) {
                width = maxImageSize;
                height = (int) (width / ratio);
            } else {
                height = maxImageSize;
                width = (int) (height * ratio);
            }

        } else if (maxImageSize - DimensionUtil.dpToPx(50) > Math.max(intrinsicWidth, intrinsicHeight)) {
            maxImageSize = maxImageSize - DimensionUtil.dpToPx(20);
            if (ratio > 1) {
                width = maxImageSize;
                height = (int) (width / ratio);
            } else {
                height = maxImageSize;
                width = (int) (height * ratio);
            }
        } else {
            height = intrinsicHeight;
            width = intrinsicWidth;
        }

        drawable.setBounds(0, 0, width, height);

        return drawable;
    }

    /**
     * Maps AppConfig.densityDpi to a limit, converted by DimensionUtil.dpToPx: up to 240 dpi 70dp,
     * up to 320 90dp, up to 480 110dp, above that 130dp. The four branches cover every int, so the
     * initial 0 is never returned. loadFileDrawable also uses this limit as its decode target.
     */
    private int getMaxImageSize() {
        int maxImageSize = 0;
        if (AppConfig.densityDpi <= 240) {
            maxImageSize = DimensionUtil.dpToPx(70);
        } else if (AppConfig.densityDpi <= 320) {
            maxImageSize = DimensionUtil.dpToPx(90);
        } else if (AppConfig.densityDpi <= 480) {
            maxImageSize = DimensionUtil.dpToPx(110);
        } else if (AppConfig.densityDpi > 480) {
            maxImageSize = DimensionUtil.dpToPx(130);
        }
        return maxImageSize;
    }

    /**
     * Gives a drawable a height of 45dp and a width that keeps its aspect ratio. It falls back to
     * square when either intrinsic dimension is not positive. Example: a 200×100 icon has ratio 2,
     * so it is twice 45dp wide.
     */
    private Drawable sizeIconDrawable(Drawable drawable) {
        int iconSize = DimensionUtil.dpToPx(45);

        float iconAspectRatio = 1;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            iconAspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        drawable.setBounds(0, 0, (int) (iconSize * iconAspectRatio), iconSize);

        return drawable;
    }

    public class PlaceholderDrawable extends BitmapDrawable {
        private Drawable drawable;

        public PlaceholderDrawable(Drawable drawable) {
            setWrappedDrawable(drawable);
        }

        /**
         * Resets both this object's and the wrapped drawable's bounds to the wrapped drawable's
         * intrinsic size; refreshViews applies the scaled bounds right after.
         */
        private void setWrappedDrawable(Drawable drawable) {
            this.drawable = drawable;
            this.drawable.setBounds(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
            setBounds(0, 0,this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            // Guards calls made while no drawable is wrapped yet.
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
    }

    /**
     * doInBackground receives the String array passed to execute: index 0 is the cache path, index
     * 1 the URL. The network and file work run in the background; onPostExecute, and so
     * refreshViews, runs on the UI thread where the views may be touched.
     */
    private class ImageDownloadTask extends AsyncTask {

        private PlaceholderDrawable placeHolder;
        private String imagePath;
        /**
         * Set in the background only after the file is fully written; read in onPostExecute to
         * decide whether to refresh.
         */
        private boolean saved;

        public ImageDownloadTask(PlaceholderDrawable placeHolder) {
            this.placeHolder = placeHolder;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            imagePath = (String) params[0];
            return downloadImage((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // refreshViews decodes the saved file itself, because downloadImage returns null.
            if (saved) {
                refreshViews((Drawable) o);
            }
        }

        /**
         * Fetches the URL with a DefaultHttpClient and buffers the whole response entity in
         * memory. It then creates the parent directories and copies the body to the cache path in
         * 256-byte chunks. A request failure leaves inputStream null and returns at once. A write
         * failure leaves saved false, and the finally block deletes the partial file, so
         * loadFileDrawable never sees a truncated image. Success is reported only through saved.
         */
        protected Drawable downloadImage(String... params) {
            System.out.println("---------------------doInBackground");

            String imagePath = params[0];
            String url = params[1];

            HttpGet httpGet = null;
            HttpResponse httpResponse = null;
            HttpClient httpClient = null;
            InputStream inputStream = null;
            BufferedHttpEntity bufferedHttpEntity = null;

            try {
                httpGet = new HttpGet(url);
                httpClient = new DefaultHttpClient();
                httpResponse = httpClient.execute(httpGet);
                bufferedHttpEntity = new BufferedHttpEntity(httpResponse.getEntity());
                inputStream = bufferedHttpEntity.getContent();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (inputStream == null) {
                return null;
            }

            File imageFile = null;
            FileOutputStream fileOutputStream = null;

            try {
                imageFile = new File(imagePath);
                String parent = imageFile.getParent();
                File dir = new File(parent);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                imageFile.createNewFile();
                fileOutputStream = new FileOutputStream(imageFile);

                int n;
                byte[] bytes = new byte[256];
                while ((n = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, n);
                }
                inputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!saved && imageFile != null) {
                    imageFile.delete();
                }
            }
            return null;
        }

        /**
         * Re-decoding the file also fills the memory cache, so later getDrawable calls hit memory.
         * The scaled bounds are copied before setWrappedDrawable resets them to intrinsic size,
         * then reapplied to the placeholder. Setting the text to its own value makes the TextView
         * lay out again with the new size, and the adapter notification rebinds list rows.
         */
        protected void refreshViews(Drawable drawable) {
            System.out.println("---------------------onPost=" + textView + " adapter=" + adapter);
            Drawable loaded = loadFileDrawable(imagePath);
            if (loaded == null) {
                return;
            }
            if (HtmlImageGetter.this.textView != null) {
                Rect bounds = loaded.copyBounds();
                placeHolder.setWrappedDrawable(loaded);
                placeHolder.setBounds(bounds);
                HtmlImageGetter.this.textView.setText(HtmlImageGetter.this.textView.getText());
            }
            if (HtmlImageGetter.this.adapter != null) {
                HtmlImageGetter.this.adapter.notifyDataSetChanged();
            }
        }
    }
}
