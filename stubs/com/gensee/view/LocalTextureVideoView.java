// Stand-in for the Gensee live SDK's camera preview view (com.gensee.view.LocalTextureVideoView).
// The stand-in room sends no camera picture, so it stays blank.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class LocalTextureVideoView extends TextureView implements ILocalVideoView {
    private int orientation;

    public LocalTextureVideoView(Context context) {
        super(context);
    }

    public LocalTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
