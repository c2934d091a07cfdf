/*
 * Gives screens one shared entry point for loading images. Each method picks a default drawable
 * and a display call on the image loader, which is fetched from Skeleton.getComponent() on every
 * call. Every call passes the same drawable for both resource arguments. loadCourseThumb also
 * rewrites course image URLs according to screen density before loading them.
 */
package com.zenronex.ikk.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;

public class ImageLoaderHelper {
	private static ImageLoaderHelper instance;
	/**
	 * Double-checked locking: the outer check skips the lock once the object exists, and the inner
	 * check stops two threads that both saw null from each creating one.
	 */
	public static ImageLoaderHelper getInstance(){
		if(instance == null){
			synchronized(ImageLoaderHelper.class){
				if(instance == null){
					instance = new ImageLoaderHelper();
				}
			}
		}
		return instance;
	}	

	public void loadHomeImage(String url,ImageView imgView){
		Skeleton.getComponent().getImageLoader().displayImageWithPlaceholders(url, imgView, R.drawable.defualt_home_ac, R.drawable.defualt_home_ac);
	}
	
	/**
	 * Uses the same drawable as loadHomeImage, but goes through the flag-taking call with false.
	 */
	public void loadHomeImageNoAnim(String url,ImageView imgView){
		Skeleton.getComponent().getImageLoader().displayImageWithFlag(url, imgView, R.drawable.defualt_home_ac, R.drawable.defualt_home_ac,false);
	}
	
	public void loadUserIcon(String url,ImageView imgView){
		Skeleton.getComponent().getImageLoader().displayRoundedImage(url, imgView, R.drawable.default_user_icon_circle, R.drawable.default_user_icon_circle);
	}
	
	public void loadUserIconCircle(String url,ImageView imgView){		
		Skeleton.getComponent().getImageLoader().displayCircleImage(url, imgView, R.drawable.default_user_icon_circle, R.drawable.default_user_icon_circle);
	}
	
	public void loadSchoolIcon(String url,ImageView imgView){
		Skeleton.getComponent().getImageLoader().displayRoundedImage(url, imgView, R.drawable.defualt_school_rounded_icon, R.drawable.defualt_school_rounded_icon);
	}
	
	public void loadRoundedCourseIcon(String url,ImageView imgView){
		// The corner radius is a fixed 6 dp, converted to pixels through the density cached in
		// AppConfig.
		Skeleton.getComponent().getImageLoader().displayRoundedCornerImage(url, imgView, R.drawable.defualt_course_icon, R.drawable.defualt_course_icon,DimensionUtil.dpToPx(6.0f));
	}
	
	public void loadCourseIconWithRadius(String url,ImageView imgView,int radius){		
		Skeleton.getComponent().getImageLoader().displayRoundedCornerImage(url, imgView, R.drawable.defualt_course_icon, R.drawable.defualt_course_icon,radius);
	}
	
	public void loadCourseIconPlain(String url,ImageView imgView){
		Skeleton.getComponent().getImageLoader().displayPlainImage(url, imgView, R.drawable.defualt_course_icon, R.drawable.defualt_course_icon);
	}
	
	public void loadSchoolImage(String url,ImageView imgView){
		Skeleton.getComponent().getImageLoader().displayPlainImage(url, imgView, R.drawable.defualt_school_icon, R.drawable.defualt_school_icon);
	}
	
	public void loadCourseIconWithFlag(String url,ImageView imgView,boolean followFlag){
		Skeleton.getComponent().getImageLoader().displayImageWithFlag(url, imgView, R.drawable.defualt_course_icon, R.drawable.defualt_course_icon,followFlag);
	}
	
	public void loadCourseThumb(String url,ImageView imgView){
		// URLs containing "fragment" or "dxt" load as given, skipping the suffix rewrite below.
		if(!TextUtils.isEmpty(url) && (url.contains("fragment") || url.contains("dxt"))){
			Skeleton.getComponent().getImageLoader().displayImageWithFlag(url, imgView, R.drawable.defualt_course_icon, R.drawable.defualt_course_icon,true);
			return;
		}
		// Screens of 720 dpi and up, a null URL, and a URL with no dot all load unchanged. The
		// null test matters because the check above lets null through to this point.
		if(AppConfig.densityDpi >= 720 || url == null || url.lastIndexOf(".") < 0){
			Skeleton.getComponent().getImageLoader().displayImageWithFlag(url, imgView, R.drawable.defualt_course_icon, R.drawable.defualt_course_icon,true);
		}else{
			// 按屏幕规格在扩展名前插入缩略图后缀
			StringBuffer sb = new StringBuffer(url);
			// The suffix goes before the last dot: "a/b.jpg" becomes "a/b.thumb.jpg" at 320–719
			// dpi and "a/b.small.jpg" below 320.
			int index = sb.lastIndexOf(".");
			if(AppConfig.densityDpi >= 320){				
				sb = sb.insert(index, ".thumb");
			}else{
				sb = sb.insert(index, ".small");			
			}
			String newUrl = sb.toString();
			Skeleton.getComponent().getImageLoader().displayImageWithFlag(newUrl, imgView, R.drawable.defualt_course_icon, R.drawable.defualt_course_icon,true);
		}
	}
	
	public void loadImage(String url,ImageView imgView){
		Skeleton.getComponent().getImageLoader().displayImage(url, imgView);
	}
}
