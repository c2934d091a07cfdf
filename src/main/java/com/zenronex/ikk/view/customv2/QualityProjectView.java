/*
 * A RelativeLayout that inflates its own layout into itself in every constructor. It exposes one
 * method that hands an image address to ImageLoader for display in the inner ImageView.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.util.ImageLoader;

/**
 * 精品项目的自定义view
 */
public class QualityProjectView extends RelativeLayout{
	private ImageView projectPic;//项目图片
	
	public QualityProjectView(Context context) {
		super(context);
		setpuView();
	}

	public QualityProjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setpuView();
	}

	public QualityProjectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setpuView();
	}

	/**
	 * Each constructor calls this, so projectPic is set before setImage can be used.
	 */
	private void setpuView(){
		View.inflate(getContext(), R.layout.custom_quality_project_layout, this);
		projectPic = (ImageView) findViewById(R.id.custom_quality_project_pic);
	}
	
	/**
	 * 设置图片
	 */
	public void setImage(String pic){
		ImageLoader.getInstance().displayImage(pic, projectPic);
	}
}
