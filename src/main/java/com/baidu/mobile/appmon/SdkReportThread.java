/*
 * Sends the report off the main thread. Only when SignUtil.report returns true does it set the
 * "is" flag in the preferences file MonActivity reads, marking the stored sk as sent.
 */
package com.baidu.mobile.appmon;

import android.content.Context;
import android.content.SharedPreferences;

class SdkReportThread extends Thread {
	
	final MonActivity activity;
	
	private String url;
	
	private Context context;

	public SdkReportThread(MonActivity activity,Context context ,String url) {
		super();
		this.activity = activity;
		this.url = url;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			
			if (SignUtil.report(url)) {
					
					SharedPreferences.Editor editor = context.getSharedPreferences("__appmon_sdk", Context.MODE_PRIVATE).edit();
					editor.putBoolean("is", true);
					editor.commit();
					
			}
		} catch (Exception e) {
		}
	}
}
