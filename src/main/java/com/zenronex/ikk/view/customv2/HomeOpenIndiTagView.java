/*
 * A header view that invites the user to enable or customize personalization. setIndiState chooses
 * which of two containers is shown and sets the button's label and padding. The click handler logs
 * one of two stats, chosen by the label that setIndiState last set, and opens GeneIndiFragment in
 * either case.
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

public class HomeOpenIndiTagView extends LinearLayout{

	private View openIndiTag, setIndiTag;
	private TextView mSetIndiTag;

	public HomeOpenIndiTagView(Context context) {
		super(context);
		setupView();
	}

	public HomeOpenIndiTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	private void setupView() {
		View.inflate(getContext(), R.layout.v2_view_home_open_indi_tag, this);

		openIndiTag = findViewById(R.id.open_indi_tag_big_container);
		setIndiTag = findViewById(R.id.open_indi_tag_small_container);

		mSetIndiTag = (TextView)findViewById(R.id.set_individuation);

		mSetIndiTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch depends on the label text that setIndiState sets, so any change to
				// those strings must match here; state 2's "订制" falls into the customize branch.
				if("开启".equals(mSetIndiTag.getText().toString())){
					String indiData = "首页-头部开启按钮的点击";
					SkeletonHelper.noopT(getContext(), indiData);
				}else {
					String indiData = "首页-头部定制按钮的点击";
					SkeletonHelper.noopT(getContext(), indiData);
				}
				
				SimpleBackActivity.start(getContext(), null, null, GeneIndiFragment.class);
			}
		});
	}

	/**
	 * Both containers are hidden first, so a state other than 0 or 2 hides both and leaves the
	 * label and padding unchanged.
	 */
	public void setIndiState(int state){
		openIndiTag.setVisibility(View.GONE);
		setIndiTag.setVisibility(View.GONE);
		if(state == 2){
			setIndiTag.setVisibility(View.VISIBLE);
			mSetIndiTag.setText("订制");
			// The padding is the same in both states: 12dp horizontally and 1.5dp vertically,
			// converted to pixels.
			mSetIndiTag.setPadding(DimensionUtil.dpToPx(12f), DimensionUtil.dpToPx(1.5f), DimensionUtil.dpToPx(12f), DimensionUtil.dpToPx(1.5f));
		}else if(state == 0){
			openIndiTag.setVisibility(View.VISIBLE);
			mSetIndiTag.setText("开启");
			mSetIndiTag.setPadding(DimensionUtil.dpToPx(12f), DimensionUtil.dpToPx(1.5f), DimensionUtil.dpToPx(12f), DimensionUtil.dpToPx(1.5f));
		}
	}

}
