/*
 * Shows the Baidu account center in a SapiWebView beneath a custom toolbar. setContentView is
 * overridden to wrap the inflated layout in a vertical LinearLayout with the toolbar first, so the
 * toolbar exists before onCreate wires the web view and loads the page with the session's stoken.
 * Web view callbacks drive the toolbar title, back navigation and avatar picking. A pick goes
 * through an AvatarPicker that receives the forwarded permission and activity results. The chosen
 * file is then scaled and encoded on a background thread and handed back to the web view.
 */
package com.zenretec.capsule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.zenronex.ikk.R;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.util.ImageUtils;
import com.zenretec.capsule.util.AvatarPicker;

/**
 * 百度帐号中心页面
 */
@Deprecated
public class PassportCenterActivity extends XkBaseActivity {

    private LinearLayout rootLayout;
    private LinearLayout toolbarLayout;
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightButton;
    private SapiWebView webView;

    private SapiWebView.PickPhotoResult pickPhotoResult;

    private AvatarPicker photoPicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_fragment_baidu_login);

        // The web view can be found from the decor view here because setContentView has already
        // attached the wrapped layout.
        initWebView(getWindow().getDecorView());

        // Clears the title until the web view reports one through its title callback.
        setToolbarTitle("");

        loadAccountCenter();
    }

    @Override
    public void setContentView(int layoutResID) {

        rootLayout = createRootLayout();

        initToolbar(rootLayout);

        // Inflated without a parent, so the layout's own root params are dropped; the addView call
        // gives it match-parent size below the toolbar.
        View layout = getLayoutInflater().inflate(layoutResID, null);
        rootLayout.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        super.setContentView(rootLayout);
    }

    private void initToolbar(ViewGroup root) {

        // Inflated with attachToRoot false and added explicitly at the end, so the toolbar becomes
        // the root's first child, above the content.
        toolbarLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.xk_view_toolbar_include, root, false);

        backButton = (ImageView) toolbarLayout.findViewById(R.id.xk_toolbar_custom_break);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) toolbarLayout.findViewById(R.id.xk_toolbar_custom_title);
        rightButton = (ImageView) toolbarLayout.findViewById(R.id.xk_toolbar_custom_right_btn);
        rightButton.setVisibility(View.GONE);

        root.addView(toolbarLayout);
    }

    private LinearLayout createRootLayout() {
        LinearLayout root = new LinearLayout(this);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);
        root.setOrientation(LinearLayout.VERTICAL);

        return root;
    }

    private void initWebView(View decorView) {

        webView = (SapiWebView) decorView.findViewById(R.id.sapi_webview);
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                // Routing through onBackPressed means a finish request from the page first steps
                // back through web history, and closes the activity only when there is none.
                onBackPressed();
            }
        });

        webView.setWebViewTitleCallback(new SapiWebView.WebViewTitleCallback() {

            @Override
            public void onTitleChange(String title) {
                setToolbarTitle(title);
            }
        });

        webView.setPickPhotoCallback(new SapiWebView.PickPhotoCallback() {

            @Override
            public void onPickImage(int type, SapiWebView.PickPhotoResult pickPhotoResult) {

                // Stored in a field that the path callback reads, so a later pick replaces the
                // result the next decoded image is sent to.
                PassportCenterActivity.this.pickPhotoResult = pickPhotoResult;

                // A new picker is made for each pick; the field is what permission and activity
                // results are forwarded to.
                photoPicker = new AvatarPicker(PassportCenterActivity.this, new AvatarPicker.PathCallback() {
                    @Override
                    public void onPathResult(String path) {
                        // Decoding and encoding run on a plain thread to keep them off the main
                        // thread.
                        new Thread(new PhotoLoadTask(path, PassportCenterActivity.this.pickPhotoResult)).start();
                    }
                });

                photoPicker.startPick(type);
            }
        });
    }

    private void loadAccountCenter() {
        // The stoken comes from the current SapiAccountManager session and is passed straight to
        // the account center page.
        String sToken = SapiAccountManager.getInstance().getSession().getSapiAccountInfo("stoken");
        webView.loadAccountCenter(sToken);
    }

    protected void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Before the first pick there is no picker, so these results are ignored.
        if (photoPicker != null) {
            photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        return false;
    }

    /**
     * Static, so the task holds only the path and the result callback, not the activity.
     */
    static class PhotoLoadTask implements Runnable {

        private String imagePath;
        private SapiWebView.PickPhotoResult result;

        public PhotoLoadTask(String imagePath, SapiWebView.PickPhotoResult result) {
            this.imagePath = imagePath;
            this.result = result;
        }

        @Override
        public void run() {

            // An empty or null path leaves the data as an empty string, which is still delivered
            // to the result.
            String imageData = "";
            if (!TextUtils.isEmpty(imagePath)) {
                // scale the picked image down to 200x200 before encoding
                imageData = ImageUtils.encodeImageData(ImageUtils.decodeScaledImage(imagePath, 200, 200));
            }

            if (result != null) {
                result.setImageData(imageData);
            }
        }
    }
}
