/*
 * Inflates the app_home_favors_bar layout into this LinearLayout from both constructors and adds
 * no behaviour of its own.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenronex.ikk.R;

/**
 * 猜你喜欢
 */
public class HomeFavorsCourseBar extends LinearLayout {


    public HomeFavorsCourseBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public HomeFavorsCourseBar(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        View.inflate(getContext(), R.layout.app_home_favors_bar, this);
    }


}
