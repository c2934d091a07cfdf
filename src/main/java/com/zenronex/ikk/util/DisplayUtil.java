package com.zenronex.ikk.util;

import android.content.res.Resources;
import android.util.TypedValue;

/** dp换算像素 */
public class DisplayUtil extends com.zenronex.ikk.utils.DensityUtil {

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	public static int dpToPx(Resources resources, int dp) {
		return dipToPx(resources, dp);
	}

	public static float toPixels(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
