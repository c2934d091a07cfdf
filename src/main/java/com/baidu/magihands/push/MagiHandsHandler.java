package com.baidu.magihands.push;

import android.content.Context;
import android.content.Intent;

/**
 * Hands what a push channel delivers (client id, message, statistics) to the app's
 * MagiHandsReceiver as a broadcast limited to this package.
 */
public class MagiHandsHandler {

    public static final String ACTION_RECEIVE = "com.baidu.magihands.push.action.RECEIVE";

    static final String EXTRA_METHOD = "method";
    static final String EXTRA_PROVIDER = "provider";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_STYLE = "style";
    static final String EXTRA_RESULT = "result";

    static final String METHOD_BIND = "bind";
    static final String METHOD_MESSAGE = "message";
    static final String METHOD_STATISTIC = "statistic";

    private static MagiHandsHandler instance;

    public static synchronized MagiHandsHandler getInstance() {
        if (instance == null) {
            instance = new MagiHandsHandler();
        }
        return instance;
    }

    /**
     * A channel has given this device a client id (token).
     */
    public void sendBindReceiver(Context context, String provider, String token) {
        send(context, newIntent(context, METHOD_BIND).putExtra(EXTRA_PROVIDER, provider).putExtra(EXTRA_TOKEN, token));
    }

    /**
     * A pass-through message has arrived.
     */
    public void sendMessage(Context context, String message) {
        send(context, newIntent(context, METHOD_MESSAGE).putExtra(EXTRA_MESSAGE, message));
    }

    /**
     * @param provider channel key, see ModelConfig.PushType
     * @param style    what happened, see ModelConfig.MethodType
     */
    public void sendStatistic(Context context, String provider, String style, String result) {
        send(context, newIntent(context, METHOD_STATISTIC).putExtra(EXTRA_PROVIDER, provider)
                .putExtra(EXTRA_STYLE, style).putExtra(EXTRA_RESULT, result));
    }

    private Intent newIntent(Context context, String method) {
        return new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra(EXTRA_METHOD, method);
    }

    private void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
