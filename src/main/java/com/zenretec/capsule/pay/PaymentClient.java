/*
 * Gives callers a pay call based on a listener, built on PayManager. pay passes the parameter map
 * on, and the callback maps result code 0 to onSuccess, 1 to onFailure and 2 to onCancel on the
 * listener set through setListener. ParamParser turns a flat JSON object into the string map that
 * pay expects.
 */
package com.zenretec.capsule.pay;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentClient {
	private static String TAG = "PayClient";
	Context context;
	private PayResultListener listener;
	
	public PaymentClient(Context context){
		this.context = context;
	}
	
	public void pay(Map<String,String> param){
		PayManager.getInstance().pay(context, param, new PayManager.PayCallback() {
			@Override
			public void onPayResult(int retCode, String retMsg) {
				Log.d(TAG, String.format("code=%d,retMsg=%s", retCode,retMsg));
				// The listener is read when the result arrives, so a listener set after pay but
				// before the result still receives it. Any other code is only logged.
				if (0 == retCode) {
					if(listener!=null){
						listener.onSuccess(retMsg);
					}
				} else if (1 == retCode) {
					if(listener!=null){
						listener.onFailure(retMsg);
					}
				} else if (2 == retCode) {
					if(listener!=null){
						listener.onCancel(retMsg);
					}
				}
			}
		});
	}
	
	public void setListener(PayResultListener listener) {
		this.listener = listener;
	}

	public static class ParamParser{
		private String json;
		public ParamParser(String json){
			this.json = json;
		}
		
		/**
		 * Each key is mapped to getString of its value, which turns non-string values into text;
		 * for example, {"amount":5} gives "amount" -> "5". An empty object gives an empty map.
		 * Malformed JSON throws a JSONException, which is passed on unchanged.
		 */
		public Map<String,String> toMap() throws JSONException{
			try {
				Map<String,String> param = new HashMap<String, String>();
				JSONObject object = new JSONObject(json);
				Iterator iterator = object.keys();
				while(iterator.hasNext()){
				     String key = (String) iterator.next();
				     param.put(key, object.getString(key));
				}
				return param;
			} catch (JSONException e) {
				throw e;
			}
		}
	}
	
	public interface PayResultListener{
		public void onSuccess(String infoJson);
		public void onFailure(String infoJson);
		public void onCancel(String infoJson);
	}
}
