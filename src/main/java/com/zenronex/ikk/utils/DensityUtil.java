package com.zenronex.ikk.utils;

/** dp换算像素，按AppConfig.density */
public class DensityUtil extends DimensionUtil {

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}
}
