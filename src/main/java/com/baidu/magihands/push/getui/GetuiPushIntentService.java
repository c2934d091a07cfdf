/*
 * Receives callbacks from the Getui SDK and forwards them to the MagiHandsHandler singleton. The
 * client id goes on for binding, message payloads go on as text, and both messages and
 * notification arrivals and clicks are reported as statistics tagged with the getui channel. The
 * pid, online-state and command callbacks only log.
 */
package com.baidu.magihands.push.getui;

import android.content.Context;
import android.util.Log;

import com.baidu.magihands.push.MagiHandsHandler;
import com.baidu.magihands.push.common.ModelConfig;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 个推业务Service
 */
public class GetuiPushIntentService extends GTIntentService {
    private static final String TAG = GetuiPushIntentService.class.getSimpleName();

    public GetuiPushIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG,"onReceiveServicePid="+String.valueOf(pid));
    }

    /**
     * 获取client id回调
     * @param context
     * @param clientId
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d(TAG,"onReceiveClientId="+clientId);
        // The client id is handed on together with the getui channel key.
        MagiHandsHandler.getInstance().sendBindReceiver(context,ModelConfig.PushType.GETUI,clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Log.d(TAG,"onReceiveClientId=");
        byte[] payload = gtTransmitMessage.getPayload();

        // With a null payload, nothing is delivered, but the message is still counted in the
        // statistic that follows.
        if (payload!=null){
            //读取消息
            String  content = new String(payload);
            // new String(payload) decodes with the platform default charset, which is UTF-8 on
            // Android.
            MagiHandsHandler.getInstance().sendMessage(context,content);
        }
        //消息统计
        MagiHandsHandler.getInstance().sendStatistic(context,ModelConfig.PushType.GETUI,ModelConfig.MethodType.MESSAGE,null);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Log.d(TAG,"onReceiveOnlineState="+(b?"true":"false"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.d(TAG,"onReceiveCommandResult=");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only the arrival is counted; the notification's contents are not read.
        Log.d(TAG,"onNotificationMessageArrived=");
        //统计通知到达
        MagiHandsHandler.getInstance().sendStatistic(context,ModelConfig.PushType.GETUI,ModelConfig.MethodType.NOTIFICATION_ARRIVED,null);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only the click is counted, with no data from the notification passed on.
        Log.d(TAG,"onNotificationMessageClicked=");
        //统计通知点击
        MagiHandsHandler.getInstance().sendStatistic(context,ModelConfig.PushType.GETUI,ModelConfig.MethodType.NOTIFICATION_CLICKED,null);
    }
}
