/*
 * Opens the listening history as a web page by launching this H5V2Activity subclass with arguments
 * built from the given URL and the title "历史收听".
 */
package com.zenretec.capsule.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.zenretec.capsule.base.H5V2Activity;

/**
 * 收听历史
 */

public class PlayHistoryActivity extends H5V2Activity {

	public static void startHistory(Context context, String URL) {
		// A null context is skipped silently and nothing is launched.
		if (context != null) {
			Intent intent = new Intent(context, PlayHistoryActivity.class);
			intent.putExtras(buildArguments(URL, "历史收听", true, 0));
			context.startActivity(intent);
		}
	}
}
