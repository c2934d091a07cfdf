// Stand-in for the Getui push SDK's service base (com.igexin.sdk.GTIntentService). No push server
// is reachable, so nothing arrives by itself: the service hands to the app's callbacks only the
// intents that a run or a test starts it with, one action for each callback, with the value in
// the extras named below (messages as the Serializable message classes).
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    public static final String ACTION_SERVICE_PID = "com.igexin.sdk.action.SERVICE_PID";
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    public static final String ACTION_MESSAGE_DATA = "com.igexin.sdk.action.MESSAGE_DATA";
    public static final String ACTION_ONLINE_STATE = "com.igexin.sdk.action.ONLINE_STATE";
    public static final String ACTION_COMMAND_RESULT = "com.igexin.sdk.action.COMMAND_RESULT";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.igexin.sdk.action.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.igexin.sdk.action.NOTIFICATION_CLICKED";

    /** An int for the pid, a String for the client id, a boolean for the online state, else a message. */
    public static final String EXTRA_VALUE = "value";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Context context = this;
        if (ACTION_SERVICE_PID.equals(action)) {
            onReceiveServicePid(context, intent.getIntExtra(EXTRA_VALUE, 0));
        } else if (ACTION_CLIENT_ID.equals(action)) {
            onReceiveClientId(context, intent.getStringExtra(EXTRA_VALUE));
        } else if (ACTION_MESSAGE_DATA.equals(action)) {
            onReceiveMessageData(context, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
        } else if (ACTION_ONLINE_STATE.equals(action)) {
            onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_VALUE, false));
        } else if (ACTION_COMMAND_RESULT.equals(action)) {
            onReceiveCommandResult(context, (GTCmdMessage) intent.getSerializableExtra(EXTRA_VALUE));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationMessageClicked(context, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
