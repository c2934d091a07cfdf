/*
 * Reads device and package details through Android system services: the installed version label,
 * the telephony device id, and the full physical screen size. getNavigationBarHeight compares that
 * screen size with the usable display size.
 */
package com.zenronex.ikk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class DeviceInfo {		
		
		public static String versionInfo;
		
		/**
		 * Returns "versionName(versionCode)", for example "2.1(21)", for the package of the given
		 * Context's class. A null context or a failed lookup gives null.
		 */
		public static String getVersionInfo(Context context)
		{
			if(context == null) return null;
								
		    // get package name        
		    ComponentName theComponent   = new ComponentName( context, context.getClass() );         
		    String strPackageName = theComponent.getPackageName();                       		    
		    try
		    {
		    	PackageInfo info = context.getPackageManager().getPackageInfo(strPackageName, 0);		    	
		    	return info.versionName + "(" + info.versionCode + ")";
		    } catch (Exception e)
		    {
		    	return null;
		    }		    
		}		

		public static String getImei(Context context) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		}

		/**
		 * Calls Display.getRealMetrics by reflection. If that throws, the trace is printed and
		 * both entries stay 0.
		 */
		public static int[] getRealScreenSize(Activity act) {
			int[] result = new int[2];
			
			Display d = act.getWindowManager().getDefaultDisplay();
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			try {
				Class c = Class.forName("android.view.Display");
				Method method = c.getMethod("getRealMetrics" , DisplayMetrics.class);
				method.invoke(d, realDisplayMetrics);
				
				result[0] = realDisplayMetrics.widthPixels;
				result[1] = realDisplayMetrics.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * Returns the real height minus the height the display reports as usable: a real height of
		 * 1920 with 1794 usable gives 126. If the real size could not be read, rs[1] is 0 and the
		 * result is the negative usable height.
		 */
		public static int getNavigationBarHeight(Activity act){
			int[] rs = getRealScreenSize(act);
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(
							metrics);

			int navigationBarHeight = rs[1]
					- metrics.heightPixels;
			return navigationBarHeight;
		}
}
