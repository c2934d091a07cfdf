// Stand-in for the Baidu cloud SDK's image loader callback holder
// (com.baidu.cloudsdk.common.imgloader.AsyncImageLoader).
package com.baidu.cloudsdk.common.imgloader;

import android.graphics.Bitmap;

public class AsyncImageLoader {
    public interface IAsyncImageLoaderListener {
        /** bitmap is null when the image can't be read. */
        void onComplete(Bitmap bitmap);
    }
}
