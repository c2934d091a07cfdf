package com.baidu.magihands.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.magihands.push.common.ModelConfig;

/**
 * Receives what MagiHandsHandler sends (action MagiHandsHandler.ACTION_RECEIVE) and calls the
 * matching method. The app registers its subclass in the manifest.
 */
public abstract class MagiHandsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MagiHandsHandler.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String method = intent.getStringExtra(MagiHandsHandler.EXTRA_METHOD);
        String provider = intent.getStringExtra(MagiHandsHandler.EXTRA_PROVIDER);
        if (MagiHandsHandler.METHOD_BIND.equals(method)) {
            onBindDevice(context, provider, intent.getStringExtra(MagiHandsHandler.EXTRA_TOKEN));
        } else if (MagiHandsHandler.METHOD_MESSAGE.equals(method)) {
            onMessage(context, intent.getStringExtra(MagiHandsHandler.EXTRA_MESSAGE));
        } else if (MagiHandsHandler.METHOD_STATISTIC.equals(method)) {
            String style = intent.getStringExtra(MagiHandsHandler.EXTRA_STYLE);
            String result = intent.getStringExtra(MagiHandsHandler.EXTRA_RESULT);
            if (ModelConfig.MethodType.NOTIFICATION_ARRIVED.equals(style)) {
                setNotificationArrived(context, result);
            } else if (ModelConfig.MethodType.NOTIFICATION_CLICKED.equals(style)) {
                onNotificationClick(context, result);
            }
            onStatistics(context, provider, style, result);
        }
    }

    public abstract void onBindDevice(Context context, String provider, String token);

    public abstract void onUnBindDevice(Context context, String provider, String token);

    public abstract void onMessage(Context context, String message);

    public abstract void setNotificationArrived(Context context, String messagePayload);

    public abstract void onNotificationClick(Context context, String messagePayload);

    public abstract void onStatistics(Context context, String type, String style, String result);
}
