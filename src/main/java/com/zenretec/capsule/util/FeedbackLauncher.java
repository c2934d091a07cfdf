/*
 * Starts the FAQ screen using the intent UfoSDK.getStartFaqIntent builds for the given context.
 */
package com.zenretec.capsule.util;

import android.content.Context;
import android.content.Intent;

import com.baidu.ufosdk.UfoSDK;

public class FeedbackLauncher {

    public static void openFaq(Context context) {
        Intent intent = UfoSDK.getStartFaqIntent(context);
        context.startActivity(intent);
    }
}
