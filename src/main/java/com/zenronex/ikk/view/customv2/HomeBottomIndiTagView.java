/*
 * A home-screen prompt with a description and an open button. Clicking the button records a click
 * event and opens GeneIndiFragment through SimpleBackActivity. setIndiState shows both views with
 * their default texts for state 0 and hides both for any other state.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.other.GeneIndiFragment;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DimensionUtil;

/**
 * 个性主题 首页提示
 */
public class HomeBottomIndiTagView extends LinearLayout {

    private TextView indiDesc;
    private TextView setIndi;

    public HomeBottomIndiTagView(Context context) {
        super(context);
        setupView();
    }

    public HomeBottomIndiTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    /**
     * Inflates into this layout and sets the default prompt text and button label; the padding
     * values are 26 dp horizontal and 7 dp vertical, converted to pixels.
     */
    private void setupView() {
        View view = View.inflate(getContext(), R.layout.v2_view_home_bottom_bar, this);
        indiDesc = (TextView) view.findViewById(R.id.individuation_desc);
        indiDesc.setText(R.string.app_gene_open_not);

        setIndi = (TextView) view.findViewById(R.id.set_individuation);
        setIndi.setPadding(DimensionUtil.dpToPx(26.0F), DimensionUtil.dpToPx(7.0F), DimensionUtil.dpToPx(26.0F), DimensionUtil.dpToPx(7.0F));
        setIndi.setText("开启");
        setIndi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded before navigation starts.
                SkeletonHelper.noopT(getContext(), "首页-底部开启按钮的点击");
                SimpleBackActivity.start(getContext(), null, null, GeneIndiFragment.class);
            }
        });
    }

    /**
     * State 0 resets both texts as well as visibility, so a view that was hidden by any non-zero
     * state returns with the default prompt.
     */
    public void setIndiState(int state) {
        if (state == 0) {
            setIndi.setVisibility(View.VISIBLE);
            indiDesc.setVisibility(View.VISIBLE);
            setIndi.setText("开启");
            indiDesc.setText(R.string.app_gene_open_not);
        } else {
            setIndi.setVisibility(View.GONE);
            indiDesc.setVisibility(View.GONE);
        }
    }
}
