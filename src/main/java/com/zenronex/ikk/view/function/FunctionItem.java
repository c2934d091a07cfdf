/*
 * A user-center menu row that inflates its layout, then fills its label, icon and top divider from
 * the FunctionItem styleable. Afterwards, callers change the label with setFunctionHint and a
 * badge count with either setMsgCount overload, both of which hide the badge for zero or empty
 * input.
 */
package com.zenronex.ikk.view.function;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class FunctionItem extends LinearLayout {

    private View mContainer;
    private TextView mFunctionHint;
    private TextView mMsgCount;

    public FunctionItem(Context context) {
        super(context);
        setupView(context, null);
    }

    public FunctionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs);
    }

    /**
     * With null attrs, as from the one-argument constructor, no XML attributes are read, so values
     * come only from the theme or the getter defaults.
     */
    private void setupView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.v2_item_function_item_user_center, this);
        View topDivider = findViewById(R.id.item_function_top_divider);
        mContainer = findViewById(R.id.item_function_container);
        mFunctionHint = (TextView) findViewById(R.id.item_function_hint);
        mMsgCount = (TextView) findViewById(R.id.function_hint_msg_count);
        ImageView functionHintImg = (ImageView) findViewById(R.id.item_function_hint_icon);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FunctionItem);
        // Indexes follow the styleable's attribute order: 2 is the first-row flag (default false),
        // 0 the hint and 1 the icon.
        boolean isFirst = ta.getBoolean(2, false);

        if (isFirst) {
            topDivider.setVisibility(View.VISIBLE);
        } else {
            topDivider.setVisibility(View.GONE);
        }
        String hint = ta.getString(0);
        Drawable drawable = ta.getDrawable(1);
        // A missing icon or empty hint leaves what the inflated layout already shows.
        if (drawable != null) {
            functionHintImg.setImageDrawable(drawable);
        }
        if (!TextUtils.isEmpty(hint)) {
            mFunctionHint.setText(hint);
        }
        // Recycled after the last read; the array must not be used afterwards.
        ta.recycle();

    }

    public void setFunctionHint(String hint) {
        mFunctionHint.setText(hint);
    }

    public void setMsgCount(int msgCount) {
        // Zero or negative counts hide the badge, and counts above 99 are capped, so 150 shows
        // "99+" and 7 shows "7".
        if (msgCount > 0) {
            mMsgCount.setVisibility(View.VISIBLE);
            String txt = msgCount > 99 ? "99+" : "" + msgCount;
            mMsgCount.setText(txt);
        } else {
            mMsgCount.setVisibility(View.GONE);
        }
    }

    public void setMsgCount(String msgCount) {
        // Null, empty or exactly "0" hides the badge; any other string is shown as given and
        // uncapped, so "150" stays "150" and "00" is shown.
        if ("0".equals(msgCount) || TextUtils.isEmpty(msgCount)) {
            mMsgCount.setVisibility(View.GONE);
        } else {
            mMsgCount.setVisibility(View.VISIBLE);
            mMsgCount.setText(msgCount);
        }
    }
}
