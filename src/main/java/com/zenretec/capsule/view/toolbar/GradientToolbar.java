/*
 * A toolbar that fades in as the page scrolls up. The caller passes the total scroll distance to
 * onScroll, which maps it against the toolbar's measured height to an alpha from 0 to 255 and a
 * state. Whenever the alpha changes, applyScrollState applies it to the background, the title
 * color and both icons, then tells the optional StateListener the current state. The alpha field
 * holds the last value applied, so refresh and setRightButtonIcon can re-apply it later.
 */
package com.zenretec.capsule.view.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 渐变工具栏：在页面上滑时，逐渐显现（逐渐遮住顶部内容）
 */
public class GradientToolbar extends LinearLayout implements View.OnClickListener, ToolbarControl {
    ImageView leftButton;
    ImageView rightButton;
    TextView titleView;

    View root;
    Drawable background;
    View topPadding;

    private View.OnClickListener leftClickListener;

    private View.OnClickListener rightClickListener;

    /**
     * Zero until onScroll first reads the measured height. If the view is not measured yet it
     * stays zero and is read again on the next call.
     */
    int headerHeight;

    /**
     * The title's text color as hex with its alpha digits removed. For example 0xFF333333 becomes
     * "ff333333", which is cut to "333333". applyTextColor then puts a new alpha in front.
     */
    String textColorHex;

    /**
     * Set to -1 until the first onScroll, so that first call always differs from the new alpha and
     * is applied. applyRightIcon treats -1 like 0 and shows the default icon.
     */
    int alpha = -1;

    private State state = State.DEFAULT;

    private StateListener stateListener;

    /**
     * The right icon shown while the toolbar is transparent, and the one shown once it is at all
     * opaque.
     */
    private int defaultRightIcon = R.drawable.xk_ic_toolbar_share_white;
    private int alternateRightIcon = R.drawable.xk_ic_toolbar_share;

    public GradientToolbar(Context context)
    {
        super(context);
        initView(context);
    }

    public GradientToolbar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public GradientToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {

        root = LayoutInflater.from(context).inflate(R.layout.xk_view_toolbar_gradient, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(root, lp);

        leftButton = (ImageView) root.findViewById(R.id.xk_toolbar_left_btn);
        rightButton = (ImageView) root.findViewById(R.id.xk_toolbar_right_btn);
        titleView = (TextView) root.findViewById(R.id.xk_toolbar_title);

        // 顶部padding（状态栏）
        topPadding = root.findViewById(R.id.xk_toolbar_top_padding);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // initView ends by applying alpha 0 while the state is still DEFAULT, so the toolbar
        // starts transparent and no listener is called.
        background = root.getBackground();

        // 文字颜色去掉alpha部分后的hex值
        textColorHex = Integer.toHexString(titleView.getCurrentTextColor()).substring(2);

        // 设置初始值
        applyScrollState(0);
    }

    @Override
    public void onClick(View v) {

        // Clicks are matched by identity against the two buttons, and a side with no listener set
        // does nothing.
        if(v == leftButton)
        {
            if(leftClickListener != null)
            {
                leftClickListener.onClick(v);
            }
        }
        else if(v == rightButton)
        {
            if(rightClickListener != null)
            {
                rightClickListener.onClick(v);
            }
        }
    }

    public void setTopPadding(int height)
    {
        ViewGroup.LayoutParams params = topPadding.getLayoutParams();
        params.height = height;
        topPadding.setLayoutParams(params);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener)
    {
        leftClickListener = listener;
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener)
    {
        rightClickListener = listener;
    }

    public void clickRightButton()
    {
        rightButton.performClick();
    }

    public void setRightButtonIcon(int defaultIcon, int alternateIcon)
    {
        defaultRightIcon = defaultIcon;
        alternateRightIcon = alternateIcon;
        // Re-applies the icons at the current alpha, so a change made in the middle of a scroll
        // shows up at once.
        applyRightIcon(alpha);
    }

    public void hideRightButton()
    {
        rightButton.setVisibility(INVISIBLE);
    }

    public void showRightButton()
    {
        rightButton.setVisibility(VISIBLE);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    @Override
    public void onScroll(int totalDy) {

        // When headerHeight is 0, every offset of 0 or more lands in the OPAQUE branch.
        if (headerHeight == 0) {
            headerHeight = root.getMeasuredHeight();
        }

        int newAlpha = 255;
        // Worked example with headerHeight 100. Below 100 the alpha is 0 (TRANSPARENT); at 250 or
        // more it is 255 (OPAQUE). At 175 the alpha is 255*75/150.0 = 127.5, which truncates to
        // 127 (SCROLL).
        if (totalDy >= headerHeight * 2.5) {
            state = State.OPAQUE;
        }
        else if (totalDy < headerHeight) {
            newAlpha = 0;
            state = State.TRANSPARENT;
        }
        else {
            newAlpha = (int) (255 * (totalDy - headerHeight) / (headerHeight * 1.5));
            state = State.SCROLL;
        }

        // Redrawing and listener callbacks happen only when the alpha changes. Repeated offsets
        // inside a fully transparent or fully opaque range therefore notify the listener only
        // once.
        if(alpha != newAlpha)
        {
            applyScrollState(newAlpha);
        }
        alpha = newAlpha;
    }

    private void applyAlpha(int alpha)
    {
        background.setAlpha(alpha);
    }

    private void applyTextColor(int alpha)
    {
        // Pads the alpha to two hex digits, so 10 gives "0a" and the color string becomes
        // "#0a333333".
        String hexA = Integer.toHexString(alpha);
        if (hexA.length() == 1)
            hexA = "0" + hexA;
        String hex = hexA + textColorHex;
        titleView.setTextColor(Color.parseColor("#" + hex));
    }

    private void applyLeftIcon(int alpha)
    {
        // The alternate back icon appears as soon as any opacity shows.
        if(alpha == 0)
        {
            leftButton.setImageResource(R.drawable.xk_ic_toolbar_break_white);
        }
        else
        {
            leftButton.setImageResource(R.drawable.xk_ic_toolbar_break);
        }
    }

    private void applyRightIcon(int alpha)
    {
        if(alpha == 0 || alpha == -1)
        {
            rightButton.setImageResource(defaultRightIcon);
        }
        else
        {
            rightButton.setImageResource(alternateRightIcon);
        }
    }

    /**
     * 刷新状态
     */
    public void refresh()
    {
        // Maps the initial -1 to 0, so refreshing before any scroll shows the transparent look.
        applyScrollState(alpha < 0 ? 0 : alpha);
    }

    /**
     * The state was set by the last onScroll. While it is DEFAULT the listener is not told
     * anything.
     */
    private void applyScrollState(int alpha)
    {
        applyAlpha(alpha);
        applyTextColor(alpha);
        applyLeftIcon(alpha);
        applyRightIcon(alpha);

        switch (state)
        {
            case SCROLL:
                if(stateListener != null)
                {
                    stateListener.onScroll(alpha);
                }
                break;
            case OPAQUE:
                if(stateListener != null)
                {
                    stateListener.onOpaque();
                }
                break;
            case TRANSPARENT:
                if(stateListener != null)
                {
                    stateListener.onTransparent();
                }
                break;
            default:
                break;
        }
    }

    public void setOnStateChangeListener(StateListener listener)
    {
        stateListener = listener;
    }

    /**
     * Tells the listener the state each time a new alpha is applied; onScroll receives that alpha,
     * 1 to 254 when the offset is inside the fade range.
     */
    public interface StateListener{
        void onTransparent();

        void onScroll(int alpha);

        void onOpaque();
    }

    enum State {
        DEFAULT,    // 默认

        SCROLL,     // 渐变过程

        TRANSPARENT,// 透明

        OPAQUE      // 不透明
    }
}
