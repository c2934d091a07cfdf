/*
 * Static entry points that forward activity lifecycle calls and act events to the StatSession
 * singleton, with act events always tagged with an "act_id" field.
 */
package com.zenretec.capsule.stat2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatFacade {

	public static void init(Activity activity) {
		StatSession.getInstance().init(activity);
	}

	public static void onResume(Activity activity) {
		StatSession.getInstance().onActivityResume(activity);
	}

	public static void onPause(Activity activity) {
		StatSession.getInstance().onActivityPause(activity);
	}
	
	public static void release() {
		StatSession.getInstance().release();
	}
	
	public static void sendActEvent(String event, int actId) {
		StatSession.getInstance().sendEvent(event, "act_id", actId);
	}
	
	/**
	 * Flattens actId and each JSON field into one alternating key/value array, e.g. actId 5 with
	 * {"pos":2} gives ["act_id",5,"pos",2]. A key whose value cannot be read is skipped with its
	 * trace printed, and params must not be null.
	 */
	public static void sendActEventWithParams(String event, int actId,
			JSONObject params) {
		List<Object> p = new ArrayList<Object>();
		p.add("act_id");
		p.add(actId);
		
		Iterator<?> iterator = null;
		iterator = params.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Object val;
			try {
				val = params.get(key);
				p.add(key);
				p.add(val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		StatSession.getInstance().sendEvent(event, p.toArray());
	}
}
