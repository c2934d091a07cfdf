/*
 * A card holding a thumbnail, a title and an intro, where each setter passes its value straight to
 * the matching child view. All three constructors inflate the same layout and look up the three
 * children, so the setters work whichever constructor the inflater used.
 */
package com.zenronex.ikk.view.customv2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.ImageLoaderHelper;

public class RecomAppriseView extends LinearLayout{

	private ImageView apprisePic;
	private TextView appriseTitle, appriseIntro;

	public RecomAppriseView(Context context) {
		super(context);
		setpuView();
	}
	/**
	 * NewApi is suppressed because the three-argument LinearLayout constructor needs a newer API
	 * level than the others.
	 */
	@SuppressLint("NewApi")
	public RecomAppriseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setpuView();
	}

	public RecomAppriseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setpuView();
	}
	
	private void setpuView(){
		
		View.inflate(getContext(), R.layout.v2_view_rec_apprise, this);
		apprisePic = (ImageView) findViewById(R.id.apprise_pic);
		appriseTitle = (TextView) findViewById(R.id.apprise_title);
		appriseIntro = (TextView) findViewById(R.id.apprise_intro);
		
	}
	
	public  void setTitle (String name) {
		appriseTitle.setText(name);
	}
	
	public void setIntro (String intro) {
		appriseIntro.setText(intro);
	}
	
	public void setImage (String url) {
		// The URL is loaded as a course thumbnail via ImageLoaderHelper.
		ImageLoaderHelper.getInstance().loadCourseThumb(url, apprisePic);
	}
	

}
