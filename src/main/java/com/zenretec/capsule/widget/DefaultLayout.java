/*
 * An overlay that takes the place of an anchor view while content is loading, empty, or waiting
 * for a login. create inserts it as a hidden sibling of the anchor. Each show method first calls
 * resetLayout, which hides the anchor, shows this view, centers the content column, hides every
 * child and clears click listeners, then turns on only the parts its state needs. hide hides the
 * overlay and shows the anchor again. The inflated layout must place the content column inside a
 * RelativeLayout, because its params are cast to that type.
 */
package com.zenretec.capsule.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 播放界面等容器覆盖层
 * 也可以作为页面空时的覆盖层
 */
public class DefaultLayout extends LinearLayout {
    private Context context;
    private LinearLayout container;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView messageView;

    /**
     * Holds the state last shown: 2 loading, 3 no data, 4 login.
     */
    private int state;

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public ProgressBar getProgressView() {
        return progressBar;
    }



    /**
     * 正在加载
     */
    private String loadingMessage = "努力加载中...";
    /**
     * Shows the spinner and message centered, with a smaller text size than the 16 that
     * resetLayout sets.
     */
    public void showLoading() {
        state = 2;

        resetLayout();

        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);

        messageView.setText(loadingMessage);
        messageView.setTextSize(13);
    }

    /**
     * 加载失败
     */
    private int errorImage = R.drawable.xk_ic_layout_default_no_network;
    private String networkErrorMessage = "网络错误，点击重试";
    public void setErrorImage(int errorImage) {
        this.errorImage = errorImage;
    }

    /**
     * 未登录
     */
    private String loginMessage = "你还没有登录";
    /**
     * Never null as initialized, so showLogin puts its click listener on the message text only,
     * not the whole overlay.
     */
    private Spanned loginHtml = Html.fromHtml("你还没有登录，<font color=\"#19a97b\">马上登录</font>");
    private int loginImage = R.drawable.icon_layout_default_image;
    private View.OnClickListener loginClickListener;
    /**
     * Returns this, so it can be chained onto create.
     */
    public DefaultLayout setLoginClickListener(View.OnClickListener loginClickListener) {
        this.loginClickListener = loginClickListener;
        return this;
    }
    public void setLoginImage(int loginImage) {
        this.loginImage = loginImage;
    }
    public void showLogin() {
        state = 4;

        resetLayout();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // A value of 0 removes the centering rule that resetLayout added, so the login image and
        // text sit wherever the layout places them rather than centered.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        container.setLayoutParams(params);

        imageView.setVisibility(VISIBLE);
        imageView.setBackgroundResource(loginImage);

        messageView.setVisibility(VISIBLE);
        // The rich text is used when present; otherwise the plain message is shown.
        if (loginHtml != null) {
            messageView.setText(loginHtml);
        }
        else {
            messageView.setText(loginMessage);
        }

        // The listener is set after resetLayout cleared all listeners, so only the current state's
        // handler stays attached.
        if (loginClickListener != null) {
            if (loginHtml != null) {
                messageView.setOnClickListener(loginClickListener);
            }
            else {
                setOnClickListener(loginClickListener);
            }
        }
    }

    /**
     * 没有数据
     */
    private String noDataMessage = "还没有内容哦";
    private int noDataImage = R.drawable.icon_layout_default_image;
    /**
     * Null unless assigned. While it is null, the no-data click listener goes on the whole overlay
     * rather than on the message text.
     */
    private Spanned noDataHtml;

    private View.OnClickListener  noDataClickListener;

    /**
     * Takes effect on the next showNoData, because the text is read only when that method runs.
     */
    public DefaultLayout setNoDataMessage(String noDataMessage) {
        this.noDataMessage = noDataMessage;
        return this;
    }
    public void setNoDataImage(int noDataImage) {
        this.noDataImage = noDataImage;
    }
    public DefaultLayout setNoDataClickListener(View.OnClickListener clickListener) {
        noDataClickListener = clickListener;
        return this;
    }
    public void showNoData() {
        state = 3;

        resetLayout();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // As in showLogin, this removes the centering rule that resetLayout added.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        container.setLayoutParams(params);

        imageView.setVisibility(VISIBLE);
        imageView.setBackgroundResource(noDataImage);

        messageView.setVisibility(VISIBLE);
        if (noDataHtml != null) {
            messageView.setText(noDataHtml);
        }
        else {
            messageView.setText(noDataMessage);
        }

        if (noDataClickListener != null) {
            if (noDataHtml != null) {
                messageView.setOnClickListener(noDataClickListener);
            }
            else {
                setOnClickListener(noDataClickListener);
            }
        }
    }

    /**
     * Hiding gives the overlay's space back to the anchor, reversing what resetLayout did.
     */
    public void hide() {
        this.setVisibility(GONE);

        showAnchor();
    }

    /**
     * Every show method calls this first, so whatever the previous state turned on is switched off
     * again. A value of -1 is RelativeLayout.TRUE and turns centering on. Clearing both listeners
     * stops a login or retry handler from the last state from firing in the new one.
     */
    private void resetLayout() {

        hideAnchor();

        setVisibility(VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        container.setLayoutParams(params);

        imageView.setVisibility(GONE);

        progressBar.setVisibility(GONE);

        messageView.setVisibility(GONE);
        messageView.setTextSize(16);
        messageView.setOnClickListener(null);

        setClickable(false);
        setOnClickListener(null);
    }

    private View anchorView;

    public DefaultLayout(Context context) {
        super(context);

        this.context = context;

        initViews();
    }

    public DefaultLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews();
    }

    private void initViews() {

        // Inflates into this layout with it as parent, so the layout's views become children of
        // this LinearLayout. The opaque white background hides whatever lies behind the overlay.
        inflate(context, R.layout.xk_default_layout, this);

        container = (LinearLayout) findViewById(R.id.default_layout_container);
        imageView = (ImageView) findViewById(R.id.default_layout_image);
        progressBar = (ProgressBar) findViewById(R.id.default_layout_progress);
        messageView = (TextView) findViewById(R.id.default_layout_message);

        setBackgroundColor(0xffffffff);
    }

    /**
     * The anchor must already have a ViewGroup parent, because the overlay is inserted into that
     * parent.
     */
    public static DefaultLayout create(Context context, View anchor) {
        DefaultLayout createView = new DefaultLayout(context);
        createView.setAnchor(anchor);
        return createView;
    }

    /**
     * 建立关联的view
     * 建立关联后，再显示DefaultLayout时，该view会自动隐藏
     *
     * @param anchor
     */
    private void setAnchor(View anchor) {
        // A view can have only one parent, so the overlay is first removed from any earlier one.
        if (this.getParent() != null) {
            ((ViewGroup)this.getParent()).removeView(this);
        }

        anchorView = anchor;
        ((ViewGroup)anchorView.getParent()).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Stays hidden until a show method runs, so the anchor is not covered at first.
        this.setVisibility(View.GONE);
    }

    private void showAnchor() {
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAnchor() {
        if (anchorView != null) {
            anchorView.setVisibility(View.GONE);
        }
    }
}
