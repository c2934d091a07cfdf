/*
 * Receives callbacks from the push library and acts on them. onBindDevice forwards a device token
 * to the server through ApiClient, but only for the "getui" provider. onMessage parses the payload
 * as JSON and dispatches on action_type: 0 opens a route, 1 shows a notification through
 * PushNotificationHelper, 2 opens a URI. The route and notification handlers require
 * action.route_message to start with the app's scheme prefix, while the URI handler reads a
 * top-level uri field. Each handler parses the raw message string again, and the remaining
 * callbacks only log.
 */
package com.zenretec.capsule.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.util.CommonParam;
import com.baidu.magihands.push.MagiHandsReceiver;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.AppConfig;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.api.ApiClient;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MagihandsPushReceiver extends MagiHandsReceiver {

    private final static String logTag = "MagihandsPushReceiver";

    @Override
    public void onBindDevice(Context context, String provider, String token) {
        Log.d(logTag, String.format("onBindDevice:%s=%s", provider, token));
        // Binding is delegated; bindGetuiDevice drops tokens from every other provider.
        bindGetuiDevice(context, provider, token);
    }

    @Override
    public void onUnBindDevice(Context context, String provider, String token) {
        Log.d(logTag, String.format("onUnBindDevice:%s=%s", provider, token));
    }

    @Override
    public void onMessage(Context context, String message) {
        Log.d(logTag, "onMessage:" + message);

        try {
            JSONObject jsonMessage = new JSONObject(message);

            // Messages without action_type are ignored. When the key exists but its value is not a
            // number, optInt returns 0, so the message takes the route branch.
            if (!jsonMessage.has("action_type")) {
                return;
            }

            switch (jsonMessage.optInt("action_type")) {
                case 0:
                    // 将给出的路由消息信息转化为Route操作
                    openRouteAction(context, message);
                    break;

                case 1:
                    // 连带服务端返回消息信息一同展示
                    showNotification(context, message);
                    break;

                case 2:
                    // 根据消息主体中的Uri转化为Intent对象并开启Activity
                    openUriAction(context, message);
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged, and nothing is shown or opened.
            Log.e(logTag, e.getMessage());
        }
    }

    @Override
    public void setNotificationArrived(Context context, String messagePayload) {
        Log.d(logTag, "setNotificationArrived" + messagePayload);
    }

    @Override
    public void onNotificationClick(Context context, String messagePayload) {
        Log.d(logTag, "onNotificationClick" + messagePayload);
    }

    @Override
    public void onStatistics(Context context, String type, String style, String result) {
        Log.d(logTag, String.format("onStatistics:%s=%s=%s", type, style, result));
    }

    private void bindGetuiDevice(Context context, String provider, String clientId) {
        if (!"getui".equals(provider)) {
            return;
        }

        // When AppConfig.accessToken is empty, the CUID from CommonParam is sent as the id
        // instead.
        String uid = AppConfig.accessToken;
        if (TextUtils.isEmpty(uid)) {
            uid = CommonParam.getCUID(context);
        }

        // The request both runs and is observed on the IO scheduler, so the callbacks below run
        // off the main thread; an error is only printed, and nothing retries.
        ApiClient.getInstance().bindDevice(uid, "4", clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object response) {
                        // The raw Observer delivers Object, so the response is cast to
                        // XKApiResponse here.
                        handleResponse((XKApiResponse) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(XKApiResponse response) {
                        Object data = response.data;
                    }
                });
    }

    /**
     * 根据推送内容执行Action跳转
     */
    private void openRouteAction(Context context, String message) {

        try {
            // The message is parsed again from the string instead of reusing the object from
            // onMessage.
            JSONObject jsonMessage = new JSONObject(message);

            JSONObject jsonAction = jsonMessage.optJSONObject("action");
            if (jsonAction == null) {
                return;
            }

            String routeMessage = jsonAction.optString("route_message");
            if (TextUtils.isEmpty(routeMessage) || !routeMessage.startsWith("chuankekk://")) {
                return;
            }

            // With flags 0, parseUri turns a plain URI into a VIEW intent that carries it as data.
            // The class is then forced to MainActivity_v2, and setFlags replaces any parsed flags
            // with NEW_TASK, which is needed because a receiver context has no task.
            Intent intent = Intent.parseUri(routeMessage, 0);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClass(context, MainActivity_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        } catch (URISyntaxException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    private void showNotification(Context context, String message) {
        try {
            JSONObject jsonMessage = new JSONObject(message);

            // The id defaults to 2000 when the message has none, so all such notifications share
            // one id.
            int id = jsonMessage.optInt("id", 2000);
            String title = jsonMessage.optString("title");
            String content = jsonMessage.optString("content");
            // Nothing is shown unless title, content, the action object and a prefixed route are
            // all present; the route check is the same as in openRouteAction.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                return;
            }

            JSONObject jsonAction = jsonMessage.optJSONObject("action");
            if (jsonAction == null) {
                return;
            }

            String routeMessage = jsonAction.optString("route_message");
            if (TextUtils.isEmpty(routeMessage) || !routeMessage.startsWith("chuankekk://")) {
                return;
            }

            PushNotificationHelper.showNotification(context, id, title, content, routeMessage);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * 根据推送内容中的URI执行
     */
    private void openUriAction(Context context, String message) {

        try {
            JSONObject jsonMessage = new JSONObject(message);
            // This path reads a top-level uri field rather than action.route_message, and it
            // accepts the value when the prefix appears anywhere in the string, not only at its
            // start.
            if (jsonMessage.has("uri")) {
                String uri = jsonMessage.optString("uri");
                if (!TextUtils.isEmpty(uri) && uri.contains("chuankekk://")) {
                    try {
                        // The intent is set up as in openRouteAction; a URI that cannot be parsed
                        // is logged and dropped.
                        Intent intent = Intent.parseUri(uri, 0);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClass(context, MainActivity_v2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (URISyntaxException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(logTag, e.getMessage());
        }
    }
}
