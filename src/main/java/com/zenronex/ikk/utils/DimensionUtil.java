/*
 * Converts density-independent and scaled sizes to whole pixels, using either a Resources object
 * or densities cached in AppConfig.
 */
package com.zenronex.ikk.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import com.zenronex.ikk.AppConfig;

public class DimensionUtil {		
	public static int dipToPx(Resources resources, int dip) {		
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
	}        
         
         
    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest whole number: 3 dp at
     * density 1.5 gives 4.5 + 0.5, so 5 px. dipToPx above truncates instead.
     */
    public static int dpToPx(float dp) {
    	return (int) (dp * AppConfig.density + 0.5f); 
    }
    
    public static int spToPx(Resources resource,float sp){
    	final float scale = resource.getDisplayMetrics().scaledDensity;
    	return (int) (sp * scale + 0.5f);
    }
    public static int dpToPxScaled(float dp)
    {
    	return (int) (dp * AppConfig.scaledDensity + 0.5f); 
    }    
}
