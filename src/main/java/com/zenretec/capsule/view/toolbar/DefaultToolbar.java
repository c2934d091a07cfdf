/*
 * A fixed toolbar with a title and left and right image buttons, inflated from a layout and added
 * as this LinearLayout's only child. Button clicks arrive at onClick and are forwarded to
 * whichever listener the caller set for that side. The toolbar ignores scrolling, and color
 * changes go to the inflated root's background rather than this view's own.
 */
package com.zenretec.capsule.view.toolbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
 * 默认工具栏
 */
public class DefaultToolbar extends LinearLayout implements View.OnClickListener, ToolbarControl {
    /**
     * These fields are filled in initView, which every constructor calls, so they are set before
     * any public method can run.
     */
    ImageView leftButton;
    ImageView rightButton;
    TextView titleView;

    View root;
    Drawable background;
    View topPadding;

    private View.OnClickListener leftClickListener;

    private View.OnClickListener rightClickListener;

    public DefaultToolbar(Context context)
    {
        super(context);
        initView(context);
    }

    public DefaultToolbar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public DefaultToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {

        // The layout is inflated with no parent, which drops its root layout params, so addView
        // supplies full-width, wrap-content params instead.
        root = LayoutInflater.from(context).inflate(R.layout.xk_view_toolbar_default, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(root, lp);

        leftButton = (ImageView) root.findViewById(R.id.xk_toolbar_left_btn);
        rightButton = (ImageView) root.findViewById(R.id.xk_toolbar_right_btn);
        titleView = (TextView) root.findViewById(R.id.xk_toolbar_title);

        // 顶部padding（状态栏）
        topPadding = root.findViewById(R.id.xk_toolbar_top_padding);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Kept so setBackgroundColor can recolor the root's drawable in place.
        background = root.getBackground();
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

    /**
     * Recolors only a GradientDrawable or a ColorDrawable background, calling mutate first so
     * drawables loaded from the same resource elsewhere keep their color. Any other background
     * type is left unchanged.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        if(background instanceof GradientDrawable)
        {
            ((GradientDrawable)background.mutate()).setColor(color);
        }
        else if(background instanceof ColorDrawable)
        {
            ((ColorDrawable)background.mutate()).setColor(color);
        }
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
        // performClick goes through onClick, so the right-side listener runs just as it would for
        // a real tap.
        rightButton.performClick();
    }

    public void setRightButtonIcon(int defaultIcon, int alternateIcon) {
        // Shows alternateIcon straight away, because this toolbar has no scroll state to switch
        // icons on.
        rightButton.setImageResource(alternateIcon);
    }

    public void hideRightButton()
    {
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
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

    }

    public void setTopPadding(int height)
    {
        // Sets the height of the spacer view at the top, which the layout's comment names as the
        // status-bar padding.
        ViewGroup.LayoutParams params = topPadding.getLayoutParams();
        params.height = height;
        topPadding.setLayoutParams(params);
    }
}
