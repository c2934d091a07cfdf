/*
 * Shows a pop-up dialog holding an image and a close button. In onCreate, window defaults and a
 * transparent status bar are applied before the layout is set, and WindowUtil's flags are applied
 * again after each show. Image clicks go to an image listener, while the close button dismisses
 * the dialog first and then notifies its own listener.
 */
package com.zenretec.capsule.view;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenronex.ikk.R;
import com.zenretec.capsule.util.WindowUtil;
import com.zenretec.capsule.util.StatusBarUtil;

public class AutoPopDialog extends AlertDialog implements View.OnClickListener {
    private Bitmap image;
    private ImageView imageView, closeView;
    private View.OnClickListener imageClickListener, closeClickListener;

    @Override
    public void show() {
        // The flags are applied after super.show() so they act on the window as it is displayed;
        // the null check skips them when there is no window.
        super.show();
        if (getWindow() != null) {
            WindowUtil.setWindowFlags(getWindow());
        }
    }

    protected AutoPopDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            WindowUtil.setWindowDefaults(getWindow());
            StatusBarUtil.makeStatusBarTransparent(getWindow());
        }

        setContentView(R.layout.dialog_auo_pop);

        initViews();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.auto_pop_image_view);
        closeView = (ImageView) findViewById(R.id.auto_pop_close_view);

        // Without a bitmap the image view keeps whatever the layout gives it.
        if (image != null) {
            imageView.setImageBitmap(image);
        }

        imageView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == imageView) {
            if (imageClickListener != null) {
                imageClickListener.onClick(view);
            }
        } else if (view == closeView) {
            // Dismiss runs before the close listener, so the listener is called with the dialog
            // already closing.
            dismiss();
            if (closeClickListener != null) {
                closeClickListener.onClick(view);
            }
        }
    }
}
