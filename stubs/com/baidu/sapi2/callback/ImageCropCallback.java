// Stand-in for the Baidu passport SDK's avatar-crop callback (com.baidu.sapi2.callback.ImageCropCallback).
package com.baidu.sapi2.callback;

import android.content.Context;
import android.net.Uri;

public interface ImageCropCallback {
    void onImageCrop(Context context, Uri uri, ImageCropResult result);

    interface ImageCropResult {
        void onImageResult(String base64Image);
    }
}
