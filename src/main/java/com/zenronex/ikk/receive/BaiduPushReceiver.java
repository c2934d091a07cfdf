/*
 * Receives push-service callbacks. On a successful bind it registers the returned user id with the
 * server, together with the stored do-not-disturb flag and notice time. Pass-through messages that
 * carry the app's marker are handled in one of three ways: they are shown, they make local
 * listeners refresh, or they are recorded and then shown. Recorded messages go to pushlist.xml as
 * a JSON array of at most ten entries, newest first, and PushContent reads that file back. A shown
 * message is parsed as a JSON object with title, description and pkg_content.
 */
package com.zenronex.ikk.receive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.evrira.doyao.skeleton.bean.notice.Notice;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.abase.ActivityHolder;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.pref.PreferenceUtils;
import com.zenretec.capsule.stat2.StatFacade;

import java.util.ArrayList;
import java.util.List;

public class BaiduPushReceiver extends PushMessageReceiver {

    ArrayList<Notice> notices;

    /**
     * 绑定请求的结果回调。绑定成功时把userId和推送设置注册到服务端。
     *
     * @param context context
     * @param errorCode 错误码。0表示成功。
     * @param appid 应用id
     * @param userId 应用user id
     * @param channelId 应用channel id
     * @param requestId 请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        Log.d("BaiduPushReceiver", "onBind" + " errorCode=" + errorCode
                + " appid=" + appid + " userId=" + userId + " channelId="
                + channelId + " requestId=" + requestId);

        // Only errorCode 0 counts as success. Any other code leaves the token and the server
        // registration untouched.
        if(errorCode==0){


            // The user id is kept as the push token in a shared static field, and registerPush
            // reads that same field on the next line.
            AppConfig.refreshToken=userId;


            // The stored do-not-disturb flag is sent to the server as 1 when set and 0 otherwise;
            // a preference that was never saved gives 0.
            boolean isDisturb=PreferenceUtils.getBoolean(IkkApp.getInstance(),"IFDISTURB",false);
            int ifDisturb=0;
            if(isDisturb){
                ifDisturb=1;
            }
            // The notice time falls back to 600 when it was never saved.
            int noticeTime=PreferenceUtils.getInt(IkkApp.getInstance(),"NOTICETIME",600);


            // The server's reply goes to the application-wide response handler, not to this
            // receiver.
            ServiceApi.registerPush(IkkApp.getInstance().getSessionId(),AppConfig.refreshToken,ifDisturb,noticeTime,IkkApp.getInstance().responseHandler);

        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        if(notices==null){
            notices= new ArrayList<>();
        }
        // Null messages and messages without the marker substring are ignored. The type is chosen
        // by substring tests on the raw text in this order, so a message containing both type
        // markers is treated as online.
        if(message!=null&&message.contains("chuankekk")){
            if (message.contains("ktype=online")) {
                // An online message opens a dialog only when the network check reports no
                // connection; otherwise it becomes a notification.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showNoticeDialog(message);
                } else {
                    showNotification(context, message);
                }
            } else if (message.contains("ktype=new_notice")) {
                // A new-notice message is neither stored nor shown; it only tells local listeners
                // to refresh, with isRefresh 0.
                Intent intent = new Intent("INTENT_ACTION_NOTICE_ZENRONEX");
                intent.putExtra("isRefresh", 0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {

                // Any other marked message is put at the front of the stored history.
                // getPushContentList returns an empty list, not null, when the file is missing or
                // empty.
                List<PushContent> pushContentList = PushContent.getPushContentList(context);

                PushContent pushContent = new PushContent(System.currentTimeMillis(), message);
                if (pushContentList == null) {
                    pushContentList = new ArrayList<PushContent>();
                }

                // 最新的消息放在最前，只保存最近10条
                pushContentList.add(0, pushContent);
                JSONArray pushContentJListson = new JSONArray();
                // Only the first ten entries are written back. With ten already stored, the new
                // one makes eleven, and index 10, the oldest, is dropped. A null entry still uses
                // up one of the ten slots but is not written.
                for (int i = 0; i < 10 && i < pushContentList.size(); i++) {
                    JSONObject node = new JSONObject();
                    PushContent pushContentItem = pushContentList.get(i);
                    if (pushContentItem != null) {
                        node.put("messageInfo", pushContentItem.messageInfo);
                        node.put("receiveTime", pushContentItem.receiveTime);

                        pushContentJListson.add(node);
                    }
                }
                // The whole file is rewritten on each message.
                FileUtil.writeTextFile(context, "pushlist.xml", pushContentJListson.toJSONString());


                // Listeners are told to refresh only after the file is written, so a refresh reads
                // the new entry.
                Intent intent = new Intent("INTENT_ACTION_NOTICE_ZENRONEX");
                intent.putExtra("isRefresh", 0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                //显示通知栏
                showNotification(context, message);
            }

        }

    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // Every click is counted, whether or not custom content is present.
        SkeletonHelper.onEvent(context,"点击推送内容次数");
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                org.json.JSONObject msgJson = new org.json.JSONObject(customContentString);
                // Only custom content that parses as a JSON object with a notify key is reported.
                // A parse error is printed, and the click is otherwise ignored.
                if (msgJson.has("notify")) {

                    StatFacade.sendActEventWithParams("PushNotificationClick",1036, msgJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The tag, unbind and arrival callbacks must be overridden for the base receiver but do
     * nothing here.
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    @Override
    public void onNotificationArrived(Context arg0, String arg1, String arg2,
                                      String arg3) {


    }
    @SuppressLint("NewApi")
    public void showNoticeDialog(String message){

        // The message must parse as a JSON object; title, description and pkg_content are read
        // from it.
        final JSONObject json = JSONObject.parseObject(message);
        Activity activity=ActivityHolder.getInstance().getActivity();
        ContextWrapper contextWrapper;
        // Without a current activity, or when it is finishing, the message goes to the
        // notification bar through the application context instead.
        if(activity==null ||activity.isFinishing()){
            contextWrapper=IkkApp.getInstance();
            showNotification(contextWrapper, message);
            return;
        }else{
            contextWrapper= ActivityHolder.getInstance().getActivity();
        }
        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            //低版本默认使用主题5
            builder = new AlertDialog.Builder(contextWrapper,5);
        }else{
            builder = new AlertDialog.Builder(contextWrapper);
        }

        // The negative button only dismisses the dialog. The positive one opens pkg_content as a
        // VIEW URI from whichever activity ActivityHolder holds at the moment of the click.
        AlertDialog dialog = builder.setTitle(json.getString("title"))
                .setMessage(json.getString("description"))
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityHolder.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("pkg_content"))));
                    }
                })
                .create();
        // Because the dialog is not cancelable, back or a tap outside cannot close it, and one of
        // the two buttons must be pressed.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Builds and posts the notification for a message. It is called directly from onMessage and as
     * the fallback in showNoticeDialog.
     */
    private void showNotification(Context context, String message) {
        JSONObject json = JSONObject.parseObject(message);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.notice_icon)
                .setContentTitle(json.getString("title"))
                .setContentText(json.getString("description"));

        // Tapping the notification opens MainActivity_v2 with action VIEW and pkg_content as data,
        // so that activity decides where to go.
        Intent resultIntent = new Intent(context, MainActivity_v2.class);
        resultIntent.setAction(Intent.ACTION_VIEW);
        resultIntent.setData(Uri.parse(json.getString("pkg_content")));

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. Creating the same channel id again on
            // each call still leaves a single channel.
            NotificationChannel channel = new NotificationChannel("notice", "直播", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(channel);

            builder.setChannelId("notice");
        }
        // Posting with the fixed id 0 replaces this receiver's earlier notification, so only the
        // latest message stays in the bar.
        notificationManager.notify(0, builder.build());
    }

}
