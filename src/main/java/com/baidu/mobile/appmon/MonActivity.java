/*
 * Reads an "sk" value from the data URI that launched this activity and, when it is new or was
 * never confirmed as sent, stores it with the sent flag cleared. It then builds a signed parameter
 * list and hands the report URL to SdkReportThread, which sets the flag on success. The activity
 * finishes at once in every case.
 */
package com.baidu.mobile.appmon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MonActivity extends Activity {
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			Uri  u = this.getIntent().getData();
			
			String sk =  u.getQueryParameter("sk");
			
			if (sk != null && !sk.equals("")){
				
				SharedPreferences prefs = this.getSharedPreferences(
						"__appmon_sdk", 0);
				String old_sk = prefs.getString("sk", "");
				boolean is_send = prefs.getBoolean("is", false);
	
				// Nothing is sent only when sk matches the stored value and the flag is set; a
				// matching sk with the flag still false is reported again.
				if (!(!sk.equals(old_sk) || !is_send)) {
	
				} else {
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("sk", sk);
					editor.putBoolean("is", false);
					// The flag is cleared before sending, so a failed report leaves it false and
					// the next launch retries.
					editor.commit();
	
					List<NameValuePair> lParams =   SignUtil.buildParams(this);
					lParams.add(new BasicNameValuePair("sk",sk));
					// The signature covers sk, so sk has to be added before signing and vk
					// appended after.
					String vk = SignUtil.sign(lParams);
					lParams.add(new BasicNameValuePair("vk", vk));
					
					String param = URLEncodedUtils.format(lParams,"utf-8");
					String url = "http://logs.appmon.example/dz.zb?type=350&" + param;
					new SdkReportThread(this,getApplicationContext(),url).start();
				
				}
			}
        }catch(Exception e ) {}
		// A missing URI or any thrown exception is swallowed by the empty catch, so this still
		// runs.
		finish();
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
