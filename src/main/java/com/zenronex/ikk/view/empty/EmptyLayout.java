/*
 * A full-area placeholder view that shows one state over content: loading, network error, no data,
 * not logged in, custom text or hidden. setErrorType stores the state and calls resetView to
 * restore a common baseline. That baseline is visible, with the default image, no spinner or
 * button, a centered container, 16-size text and taps disabled. The switch then changes only what
 * that state needs. Taps on the view, its image and, in the error state, its message reach
 * onClick, which forwards them to the setOnLayoutClickListener listener only while clickEnable is
 * set. Custom texts and listeners are read when setErrorType runs, so set them first.
 */
package com.zenronex.ikk.view.empty;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class EmptyLayout extends LinearLayout implements
        android.view.View.OnClickListener {

    //隐藏
    public final static int HIDE_LAYOUT = 4;
    //点击重试
    public final static int NETWORK_ERROR = 1;
    /**
     * Shows the progress bar in place of the image; isLoading reports this state.
     */
    public final static int NETWORK_LOADING = 2;
    //暂无数据
    public final static int NODATA = 3;
    //暂无数据 可点击
    public final static int NODATA_ENABLE_CLICK = 5;
    //你还没有登录 马上登录
    public final static int UNLOGIN = 6;
    //你还没有登录 马上登录
    public final static int UN_LOGIN_TEXT = 7;
    //自定义错误信息
    public final static int CUSTOM_TEXT = 8;

    /**
     * Its layout params are cast to RelativeLayout.LayoutParams in setErrorType and resetView, so
     * the inflated layout must place it inside a RelativeLayout.
     */
    private LinearLayout mContainer;
    private String mCustomText;

    /**
     * Current state constant; setVisibility also forces it to HIDE_LAYOUT on any GONE, so
     * getErrorState reports hidden after an outside hide too.
     */
    private int mErrorState;
    /**
     * Gates onClick; it starts true, resetView clears it and only NETWORK_ERROR sets it again, so
     * once setErrorType has run, taps reach errorClickListener only in the error state.
     */
    private boolean clickEnable = true;

    private ImageView mImg;
    private TextView mErrorMsgTV;
    private ProgressBar mProgressBar;
    private Button mActionBtn;
    /**
     * An empty string means the string resource is shown instead; see setTvNoDataContent and
     * setTvUnLoginContent.
     */
    private String strNoDataContent = "";
    private String strUnLoginContent = "";

    private View.OnClickListener errorClickListener;
    private View.OnClickListener noDataClickListener;
    private View.OnClickListener loginClickListener;

    private Context context;

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflation must come before the findViewById lookups below, which only find children that
        // already exist.
        View.inflate(context, R.layout.v2_view_error_layout, this);
        mContainer = (LinearLayout) findViewById(R.id.empty_layout_container);
        mImg = (ImageView) findViewById(R.id.img_error_layout);
        mErrorMsgTV = (TextView) findViewById(R.id.tv_error_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.animProgress);
        mActionBtn = (Button) findViewById(R.id.bt_action_error_layout);
        // Opaque white, so whatever lies under this view does not show through.
        setBackgroundColor(0xffffffff);
        setOnClickListener(this);
        mImg.setOnClickListener(this);
    }


    /**
     * Hides the placeholder; getErrorState then returns HIDE_LAYOUT.
     */
    public void dismiss() {
        mErrorState = HIDE_LAYOUT;
        this.setVisibility(View.GONE);
    }

    public int getErrorState() {
        return mErrorState;
    }

    /**
     * 是否有错
     */
    public boolean isLoadError() {
        return mErrorState == EmptyLayout.NETWORK_ERROR;
    }

    /**
     * 是否正在加载
     */
    public boolean isLoading() {
        return mErrorState == EmptyLayout.NETWORK_LOADING;
    }

    @Override
    public void onClick(View v) {
        // Both are needed: a missing listener or a state other than NETWORK_ERROR drops the tap.
        if (clickEnable && null != errorClickListener) {
            errorClickListener.onClick(v);
        }
    }

    public void setCustomText(String text) {
        mCustomText = text;
    }

    /**
     * 设置错误的类型
     */
    public void setErrorType(int type) {
        // The state is stored before the switch, so getErrorState reflects even values with no
        // case; those get only the reset baseline.
        mErrorState = type;
        // HIDE_LAYOUT skips the reset, which would make the view visible before the case below
        // hides it; clickEnable and the widgets keep their previous values.
        if (type != HIDE_LAYOUT) {
            resetView();
        }
        switch (type) {
            case NETWORK_ERROR:
                mErrorMsgTV.setText("网络错误，点击重试");
                // Registers this view so a tap on the message also goes through onClick.
                mErrorMsgTV.setOnClickListener(this);
                mErrorMsgTV.setTextSize(13);
                clickEnable = true;
                break;
            case NETWORK_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mImg.setVisibility(View.GONE);
                mErrorMsgTV.setText(R.string.error_view_loading);
                mErrorMsgTV.setTextSize(11);
                break;
            case NODATA:
                mImg.setBackgroundResource(R.drawable.icon_layout_default_image);
                setTvNoDataContent();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
                // The value 0 removes the CENTER_IN_PARENT rule that resetView added, so the
                // container is no longer centered by it.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                mContainer.setLayoutParams(params);
                break;
            case HIDE_LAYOUT:
                this.setVisibility(View.GONE);
                break;
            case NODATA_ENABLE_CLICK:
                mImg.setBackgroundResource(R.drawable.icon_layout_default_image);
                // Message taps here go straight to noDataClickListener, bypassing onClick and
                // clickEnable; NETWORK_LOADING and NODATA leave the message listener as the
                // previous state set it.
                mErrorMsgTV.setOnClickListener(noDataClickListener);
                // Html.fromHtml renders the markup in the string resource as styled text.
                mErrorMsgTV.setText(Html.fromHtml(getResources().getString(R.string.error_view_no_data_onclick)));
                break;
            case UNLOGIN:
                mActionBtn.setVisibility(View.VISIBLE);
                mImg.setBackgroundResource(R.drawable.page_icon_unlogin);
                setTvUnLoginContent();
                // The login button calls loginClickListener directly rather than going through
                // onClick.
                mActionBtn.setOnClickListener(loginClickListener);
                mActionBtn.setText(R.string.error_view_login_immediately);
                break;
            case UN_LOGIN_TEXT:
                mImg.setBackgroundResource(R.drawable.icon_layout_default_image);
                mErrorMsgTV.setOnClickListener(loginClickListener);
                mErrorMsgTV.setText(Html.fromHtml("你还没有登录，<font color=\"#19a97b\">马上登录</font>"));
                break;
            case CUSTOM_TEXT:
                // Without custom text, only the reset baseline shows and the message keeps its
                // previous text.
                if (null != mCustomText) {
                    mImg.setBackgroundResource(R.drawable.icon_layout_default_image);
                    mErrorMsgTV.setOnClickListener(null);
                    mErrorMsgTV.setText(mCustomText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Baseline for every visible state, which each case then overrides in part; for example,
     * NETWORK_LOADING hides the image turned on here and replaces the 16-size text with 11.
     */
    private void resetView() {
        this.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mActionBtn.setVisibility(View.GONE);
        mImg.setVisibility(View.VISIBLE);
        mImg.setBackgroundResource(R.drawable.xk_ic_layout_default_no_network);
        clickEnable = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mContainer.setLayoutParams(params);
        mErrorMsgTV.setTextSize(16);
    }

    private void setTvNoDataContent() {
        // Custom text wins; the initial empty string falls back to R.string.error_view_no_data.
        if (!strNoDataContent.equals("")) {
            mErrorMsgTV.setText(strNoDataContent);
        } else {
            mErrorMsgTV.setText(R.string.error_view_no_data);
        }
    }

    private void setTvUnLoginContent() {
        if (!strUnLoginContent.equals("")) {
            mErrorMsgTV.setText(strUnLoginContent);
        } else {
            mErrorMsgTV.setText(R.string.error_view_unlogin);
        }
    }

    /**
     * Replaces the message text without changing the state; the next setErrorType overwrites it.
     */
    public void setErrorMessage(String msg) {
        mErrorMsgTV.setText(msg);
    }

    /**
     * Read only when NODATA is applied, so call this before setErrorType(NODATA).
     */
    public void setNoDataContent(String noDataContent) {
        strNoDataContent = noDataContent;
    }

    public void setUnLoginContent(String unLoginContent) {
        strUnLoginContent = unLoginContent;
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        errorClickListener = listener;
    }

    public void setOnLoginClickListener(View.OnClickListener listener) {
        loginClickListener = listener;
    }

    public void setOnNoDataActionClickListener(View.OnClickListener listener) {
        noDataClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any GONE, from inside or outside this class, marks the state hidden; VISIBLE or
        // INVISIBLE leave the state unchanged.
        if (visibility == View.GONE) {
            mErrorState = HIDE_LAYOUT;
        }
        super.setVisibility(visibility);
    }

    public String getMessage() {
        // Returns the empty string when the message view was not found.
        if (null != mErrorMsgTV) {
            return mErrorMsgTV.getText().toString();
        }
        return "";
    }
}
