/*
 * Makes images in HTML text clickable so their cached files open in an external image viewer. For
 * an img tag, handleTag looks up the ImageSpan over the last character of the output and covers
 * that character with an ImageClickSpan holding the image's source URL. A click maps the URL to
 * the same cache path HtmlImageGetter writes, and sends a view intent only if that file exists.
 */
package com.zenronex.ikk.stat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.zenronex.ikk.utils.FileUtil;

import java.io.File;

import org.xml.sax.XMLReader;

/**
 * TextView显示Html富文本，所有图片会进行点击操作，使用外部能打开图片的app查看图片
 */

public class ImageTagHandler implements Html.TagHandler {
    private Context context;

    public ImageTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.toLowerCase().equals("img")){
            // The range is only the last character of the output, where the image span is expected
            // to sit.
            int len = output.length();
            int start = len -1;
            int end = len;

            ImageSpan[] images = output.getSpans(start,end,ImageSpan.class);

            for (int i = 0; i < images.length; i++) {
            }

            String source = images[0].getSource();
            output.setSpan(new ImageClickSpan(context,source),start,end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private class ImageClickSpan extends ClickableSpan{
        private Context context;
        private String source;

        public ImageClickSpan(Context context,String source) {
            this.context = context;
            this.source = source;
        }

        /**
         * The path rule matches HtmlImageGetter (last path segment plus ".jpg" in
         * FileUtil.getWebImageCacheDir()), so only downloaded images open; clicking before the
         * download finishes does nothing.
         */
        @Override
        public void onClick(View widget) {
            if (source == null) return;

            String fileName = source.substring(source.lastIndexOf("/") + 1, source.length());
            String imagePath = FileUtil.getWebImageCacheDir() + fileName + ".jpg";
            File file = new File(imagePath);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // From Android 7.0, file URIs may not be handed to other apps, so a FileProvider
                // content URI with a read grant is used; the authority string must match the app's
                // declared provider. Older versions use a file URI and add NEW_TASK so
                // startActivity also works from a non-activity context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 将file转换为Uri.path类型.
                    Uri contentUri = FileProvider.getUriForFile(context,"com.zenronex.ikk.fileprovider",file);
                    intent.setDataAndType(contentUri, "image/*");
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + imagePath), "image/*");
                }
                context.startActivity(intent);
            }
        }
    }
}
