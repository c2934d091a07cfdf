/*
 * Customizes the feedback SDK's FAQ screen after the parent has built it. The toolbar is restyled,
 * its right button opens FeedbackListActivity, and a new-feedback control opens
 * FeedbackNewActivity. The first WebView gets JsBridge so page links can open FeedbackHotActivity,
 * and a button strip gets a drawable background. ToolbarHelper, nested here, is also used by the
 * other feedback activities; its methods find views in the window's decor view by id, so they can
 * only run once the SDK layout is inflated.
 */
package com.zenretec.capsule.ui.activity.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ufosdk.util.h;
import com.zenronex.ikk.R;

public class FeedbackFaqActivity extends com.baidu.ufosdk.ui.FeedbackFaqActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede the setup calls, since they look up views that the SDK parent inflates.
        super.onCreate(savedInstanceState);

        setupToolbar();
        setupWebView();
        setupButtonBackground();
    }

    private void setupToolbar() {
        int toolbarId = R.bool.abc_action_bar_embed_tabs;
        int backId = R.bool.abc_action_bar_embed_tabs_pre_jb;
        int titleId = R.bool.abc_config_allowActionMenuItemTextWithIcon;
        int rightBtnId = R.bool.abc_config_closeDialogWhenTouchOutside;
        int newFeedBtnId = R.bool.abc_config_actionMenuItemAllCaps;
        ToolbarHelper toolbarHelper = new ToolbarHelper(this);
        toolbarHelper.setToolbarBackground(toolbarId);
        toolbarHelper.addBackButton(toolbarId, backId);
        toolbarHelper.setTitle(titleId);
        // Replaces the right button's click handling so it opens the feedback history list.
        toolbarHelper.setRightButton(rightBtnId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedbackFaqActivity.this, FeedbackListActivity.class));
            }
        });
        // Uses the same id as the layout in setupButtonBackground, so the view that gets this
        // listener is the strip that also gets the drawable background.
        toolbarHelper.setNewFeedListener(newFeedBtnId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedbackFaqActivity.this, FeedbackNewActivity.class));
            }
        });
    }

    private void setupWebView() {
        int relativeLayoutId = R.bool.abc_action_bar_expanded_action_views_exclusive;
        // Returns quietly if the container is absent; the cast below assumes it is a
        // RelativeLayout.
        View tempView = findViewById(relativeLayoutId);
        if (tempView == null) {
            return;
        }

        RelativeLayout relativeLayout = (RelativeLayout)tempView;
        int childCount = relativeLayout.getChildCount();
        // Scans direct children only, and the break below stops at the first WebView, so at most
        // one WebView gets the bridge.
        for (int i = 0; i < childCount; i++) {
            View childView = relativeLayout.getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (!(childView instanceof WebView)) {
                continue;
            }
            WebView tempWebView = (WebView)childView;

            // On API 11 to 18 (above GINGERBREAD_MR1, below KITKAT) the platform can expose these
            // named objects to page script, so they are removed before the bridge is added.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                tempWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                tempWebView.removeJavascriptInterface("accessibility");
                tempWebView.removeJavascriptInterface("accessibilityTraversal");
            }

            // Page script reaches the bridge as window.ufo.clickOnAndroid(url).
            tempWebView.addJavascriptInterface(new JsBridge(this), "ufo");
            break;
        }
    }

    private void setupButtonBackground() {
        int linearLayoutId = R.bool.abc_config_actionMenuItemAllCaps;
        View view = findViewById(linearLayoutId);
        // Does nothing unless the id resolves to a LinearLayout.
        if (view == null || !(view instanceof LinearLayout)) {
            return;
        }
        LinearLayout linearLayout = (LinearLayout)view;
        // API 16 and later use setBackground; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            linearLayout.setBackground(getResources().getDrawable(R.drawable.xk_ufo_btn_bg));
        } else {
            linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.xk_ufo_btn_bg));
        }
    }

    /**
     * Keeps the activity handed in by setupWebView, so that page clicks can start activities from
     * it.
     */
    public static class JsBridge {
        Context context;
        JsBridge(Context context){
            this.context = context;
        }
        /**
         * The annotation makes this method callable from script on API 17 and later.
         */
        @JavascriptInterface
        public void clickOnAndroid(String url) {
            // If h.a() returns true, the page click is ignored.
            if (h.a()) {
                return;
            }
            // Opens FeedbackHotActivity with the clicked link in the "hoturl" extra. No NEW_TASK
            // flag is needed because the stored context is an Activity.
            Intent intent = new Intent(this.context, FeedbackHotActivity.class);
            intent.putExtra("hoturl", url);
            this.context.startActivity(intent);
        }
    }

    /**
     * Restyles toolbars that the SDK activities build. Views are found with
     * getDecorView().findViewById and cast without checks, so each id passed in must exist and
     * have the cast type (ViewGroup, Button or TextView). The public fields keep the views last
     * found or created, so callers can adjust them further.
     */
    public static class ToolbarHelper {

        private Activity activity;

        public ViewGroup parentView;

        public ImageView backButton;

        public TextView titleView;

        public Button rightButton;

        public ToolbarHelper(Activity activity) {
            this.activity = activity;
        }

        private View getDecorView() {
            return activity.getWindow().getDecorView();
        }

        public void setToolbarBackground(int resId) {

            // Kept in parentView; addBackButton looks up its parent again by id instead of reusing
            // this field.
            parentView = (ViewGroup) getDecorView().findViewById(resId);

            // Paints the toolbar with the color_f7f7f7 resource.
            parentView.setBackgroundColor(activity.getResources().getColor(R.color.color_f7f7f7)
                    );
        }

        public void addBackButton(int parentResId, int resId) {

            // The replacement is 100x100 pixels, with a 15 pixel left margin, and is vertically
            // centred. These are RelativeLayout params, so they take effect only if the parent
            // found below is a RelativeLayout.
            backButton = new ImageView(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
            lp.setMargins(15, 0, 0, 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            backButton.setLayoutParams(lp);
            backButton.setScaleType(ImageView.ScaleType.CENTER);
            backButton
                    .setImageDrawable(activity.getResources().getDrawable(R.drawable.xk_ic_toolbar_break));
            this.setBackgroundCompat(backButton,activity.getResources().getDrawable(R.drawable.selectable_item_background_borderless));


            Button originBackBtn = (Button) getDecorView().findViewById(resId);
            ViewGroup parent = (ViewGroup) getDecorView().findViewById(parentResId);
            // Inserting at the original button's index keeps the child order. For example, if the
            // SDK back button was child 0, the new ImageView becomes child 0.
            int backIndex = parent.indexOfChild(originBackBtn);
            parent.removeView(originBackBtn);
            parent.addView(backButton, backIndex);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing the activity replaces whatever the SDK's back button did.
                    activity.finish();
                }
            });
        }

        public void setTitle(int resId) {
            titleView = (TextView) getDecorView().findViewById(resId);
            // setTextSize(float) takes scaled pixels, so the title becomes 16sp in #222222.
            titleView.setTextColor(Color.parseColor("#222222"));
            titleView.setTextSize(16f
                    );
        }

        public void setRightButton(int resId, View.OnClickListener listener) {
            rightButton = (Button) getDecorView().findViewById(resId);
            rightButton.setTextColor(Color.parseColor("#999999"));
            // Passing null clears the button's background, so only the grey text remains.
            this.setBackgroundCompat(rightButton,null);
            // A null listener leaves the SDK's existing click handler on the button, as
            // FeedbackNewActivity relies on.
            if (listener != null) {
                rightButton.setOnClickListener(listener);
            }
        }

        public void setNewFeedListener(int resId, View.OnClickListener listener) {
            View view = getDecorView().findViewById(resId);
            // Same rule as setRightButton: with a null listener the view is left untouched.
            if (listener != null) {
                view.setOnClickListener(listener);
            }
        }

        private void setBackgroundCompat(View view,Drawable drawable){
            // View.setBackground exists only from API 16 (above ICE_CREAM_SANDWICH_MR1); older
            // devices use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                view.setBackground(drawable);
            }else{
                view.setBackgroundDrawable(drawable);
            }
        }
    }
}
