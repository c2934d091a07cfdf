// Stand-in for the Weibo open API's user request (com.sina.weibo.sdk.openapi.UsersAPI): show()
// answers on the main thread with the user JSON (users/show, e.g. {"screen_name":…}) that a run or
// a test queued with answerNext(), else with a WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.LinkedList;

public class UsersAPI {
    private static final LinkedList<String> answers = new LinkedList<String>();

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public static synchronized void answerNext(String user) {
        answers.add(user);
    }

    private static synchronized String take() {
        return answers.poll();
    }

    public void show(long uid, final RequestListener listener) {
        final String user = take();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    listener.onComplete(user);
                } else {
                    listener.onWeiboException(new WeiboException("no user"));
                }
            }
        });
    }
}
