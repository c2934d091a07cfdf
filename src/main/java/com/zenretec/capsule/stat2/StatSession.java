/*
 * Holds one statistics session. init gathers config, the login uid and device details into a
 * user-agent string, then configures StatAgent with rule settings and session callbacks and starts
 * the "wenku" tracker. Activity resume and pause, and sendEvent, call init lazily when it has not
 * yet run, so callers need not call it first. sendEvent turns alternating key/value arguments into
 * a map, adds the action name and sends it through StatAgent. release shuts StatAgent down and
 * clears the flag so a later call can initialise again.
 */
package com.zenretec.capsule.stat2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.stat.session.agent.StatAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 记录会话，封装统计类
 */  
public class StatSession {
	
	private String userId;// 登陆用户ID
	private String channel;
	private String deviceId;
	private String userAgent;
	public static int appId;
	
	public static int sessionId = -1;
	public static Boolean enabled = false;
	
	private static StatSession instance;
	
	/**
	 * Set at the very start of init, so init does its work at most once until release clears it,
	 * even if a later step throws.
	 */
	private boolean initialized = false; 
	private Context appContext; 
	
	private StatSession() {
		
	}
	
	public static StatSession getInstance() {
		if (instance == null) {
			instance = new StatSession();
		} 
		return instance; 
	}
	
	/**
	 * A null activity is ignored here before any initialisation happens.
	 */
	public void onActivityResume(Activity activity) { 
		if (activity == null) {
			return;
		} 
    	if (!initialized) { 
    		init(activity);
    	}
    	StatAgent.trackActivity(activity);
	}

	/**
	 * Resume and pause both initialise lazily and report through the same trackActivity call.
	 */
	public void onActivityPause(Activity activity) {
    	if (!initialized) { 
    		init(activity);
    	}
    	StatAgent.trackActivity(activity);
	}

	public void release() {
		if (!initialized) {
    		return;
    	}   
    	StatAgent.release();
    	initialized = false;
	}

	// 初始化统计组件，只执行一次
	public void init(Context context) {
    	if (initialized) {
    		return;
    	} 
    	initialized = true;
    	
		// sendEvent calls init(null), so a null context falls back to the application context from
		// IkkApp.
		if (context == null) {
			context = IkkApp.appContext;
		} 
    	appContext = context.getApplicationContext();
    	 
		String versionName = AppConfig.appVersion; 
		int screenWidth =  AppConfig.screenWidth;  
		int screenHeight = AppConfig.screenHeight;
		String imei =  AppConfig.deviceId;
		userId = XkLoginHelper.getUid();
		
		// Empty model, device id or system version are left out so no empty segments appear; width
		// 1080, height 1920, model "Mi 9", no device id and release "10" give
		// "bd_1080_1920_Mi9_10".
		List<String> uaItems = new ArrayList<String>();
		uaItems.add("bd");
		uaItems.add(String.valueOf(screenWidth));
		uaItems.add(String.valueOf(screenHeight));
		String model = android.os.Build.MODEL;// 手机型号
		if (!TextUtils.isEmpty(model)) { 
			uaItems.add(model.replace(" ", "").replace("&", ""));
		}
		if (!TextUtils.isEmpty(imei)) { 
			uaItems.add(imei);
		}
		String sysVer = android.os.Build.VERSION.RELEASE;// system version
		if (!TextUtils.isEmpty(sysVer)) { 
			uaItems.add(sysVer);
		}
		userAgent = ListJoiner.join(uaItems, "_");

		// deviceId is later attached to every report as "cuid" by the onReport callback.
		channel = AppConfig.appId;
		deviceId = AppConfig.accessToken;
		
       	DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
    	// The fields above are refreshed on every init, but StatAgent itself is configured only
    	// while it reports itself uninitialised.
    	if (!StatAgent.isInitialized()) {
    		// 初始化组件
        	String applicationVersion = "http://stat-rules.example/rule/wenku.rule";
        	// If the package lookup fails, the default assigned above is kept and used for the
        	// rule URL below.
        	try {
        	    applicationVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        	} catch (Exception e) {
        	    e.printStackTrace();
        	}
    		try {    			
    			Object[] params = null;
    			// Options are "name=" and value pairs; the rule URL's placeholder is replaced with
    			// the version, so "3.2.0" gives a path ending in wenku_android_3.2.0.rule.
    			params = new Object[]{"ruleUrl=", "http://stat-rules.example/rule/wenku_android_#{applicationVersion}.rule".replace("#{applicationVersion}", applicationVersion)
        				,"ruleExpires=", 5,"sessionTimeout=", 30,"sendMaxLength=", 100,"childPackages=","cn.wps.moffice_eng,com.alipay.android.app"
        				,"onCreateSession=", new StatAgent.Callback() {
							public void onEvent(Map<String, Object> data) {
								// 发送启动事件
								StatAgent.command("wenku.send", new Object[]{
										"appview", "act", "start"
								});
								StatAgent.command("wenkuad.send", new Object[]{});
							}
        				},"onDestorySession=", new StatAgent.Callback() {
							// A deferred event is flushed before the shutdown event so it still
							// belongs to the ending session; a missing duration is sent as 0.
							public void onEvent(Map<String, Object> data) {
								if (data == null) {
									data = new HashMap<String, Object>();									
								}
								//将延迟发送的事件发出
								if(pendingFollow != null){
									sendEvent(pendingFollow.event,pendingFollow.args);
									pendingFollow = null;
								}
								// 发送退出事件
								StatAgent.command("wenku.send", new Object[]{
										"timing","syncSave=",false,"time=",data.get("time"),"act","shutdown",
										"duration",StatAgent.valueOrDefault(data.get("duration"), 0)
								});
								StatAgent.command("wenkuad.send", new Object[]{});
							}
        				},"onReport=", new StatAgent.Callback() {
							// Edits the report in place: creates the nested "data" map if absent,
							// marks act events with passiveSend, and adds the current uid and
							// cuid.
							public void onEvent(Map<String, Object> data) {
								if (data == null) {
									data = new HashMap<String, Object>();									
								}
								Map<String, Object> paramsDetail = (Map<String, Object>) data.get("data");
								if (paramsDetail == null) {
									paramsDetail = new HashMap<String, Object>();									
									data.put("data", paramsDetail);
								}
								
								if (paramsDetail.containsKey("act_id")) {
									paramsDetail.put("passiveSend", true);
								}
								paramsDetail.put("paid", XkLoginHelper.getUid());
								paramsDetail.put("cuid", deviceId);
							}
        				},"onFollow=", new StatAgent.Callback() {
							public void onEvent(Map<String, Object> data) {
								if(pendingFollow == null){
									return;
								}
								if (data == null) {
									data = new HashMap<String, Object>();									
								}
								
								// The target check uses reference inequality, so the deferred
								// event is sent on the first resume of any other object.
								if("onResume".equals(data.get("method")) && pendingFollow.target != data.get("target")){
									sendEvent(pendingFollow.event,pendingFollow.args);
									pendingFollow = null;
								}
							}
        				}, "onUpgrade=", new StatAgent.Callback() {
							public void onEvent(Map<String, Object> data) {
								if (data == null) {
									data = new HashMap<String, Object>();									
								}
								StatAgent.command("wenku.send", new Object[]{
										"event","act","upgrade","pav", data.get("oldVersion")
								});
								StatAgent.command("wenkuad.send", new Object[]{});
							}
						}
        			};  
        			StatAgent.init(context, params);
        			// Starts the tracker with its post URL, a mapping from field names to short
        			// protocol keys, and fixed header fields including uid, ua, channel and cuid.
        			StatAgent.command("wenku.start", new Object[]{
        					"postUrl=","https://click-stat.example/click.gif"
        					,"protocolParameter=", StatAgent.toMap(new Object[]{
        						"ht=",null,"time=", "t","eventAction=", "act","operator=", "op","appVer=", "av","sysVer=", "sv","display=", "s","model=", "mc","network=", "l"
        					})
        					,"aid",88,"v",1,"uid",userId,"ua", userAgent, "fr", "3", "c", channel, "imei", versionName, "cuid", deviceId, "pid", "1", "bid",19,"enter_type",1
        			});
        			System.out.println("--------------imei:"+versionName);
    		} catch (Exception e) {  
    			e.printStackTrace();
    		}
    	}    
	}
	
	
	/**
	 * An event held back until onFollow sees a different target resume or the session is
	 * destroyed.
	 */
	private class PendingEvent{
		public Object[] args;
		public String event;
		public Object target;
	}
	private PendingEvent pendingFollow = null;

	/**
	 * Args are alternating key/value pairs; for example sendEvent("share","act_id",5) merges
	 * {act_id:5} with {act:"share"} and sends the result as an "event".
	 */
	public void sendEvent(String key, Object... args) {
		if(!initialized){
			init(null);
		}

		Object params = StatAgent.merge(new Map[] {
				StatAgent.toMap(args),
				StatAgent.toMap(new Object[]{"act", key})
		});
		StatAgent.command("wenku.send", 
				new Object[]{"event", params
		});
	}
	
}
