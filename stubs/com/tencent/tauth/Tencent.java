// Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent). QQ is not on the device:
// isSupportSSOLogin() answers false until a run or a test calls setQQInstalled(true). Sign-in,
// shares and profile requests answer through the listener on the main thread, in order, with
// the answers a run or a test queued with answerNext() (a JSONObject completes, a UiError fails);
// with none queued they are cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.LinkedList;

public class Tencent {
    private static boolean qqInstalled;
    private static final LinkedList<Object> answers = new LinkedList<Object>();

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static synchronized void setQQInstalled(boolean installed) {
        qqInstalled = installed;
    }

    /** What the next request answers: a JSONObject for onComplete, a UiError for onError. */
    public static synchronized void answerNext(Object answer) {
        answers.add(answer);
    }

    /** Hands the listener the next answer, on the main thread. */
    public static void answer(final IUiListener listener) {
        final Object answer;
        synchronized (Tencent.class) {
            answer = answers.poll();
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof UiError) {
                    listener.onError((UiError) answer);
                } else if (answer != null) {
                    listener.onComplete(answer);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    public boolean isSupportSSOLogin(Activity activity) {
        synchronized (Tencent.class) {
            return qqInstalled;
        }
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        answer(listener);
        return 0;
    }

    public void logout(Context context) {
        token.clear();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    /** The QQ client's result comes back through the listener; the stand-in client gives none. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void releaseResource() {
    }
}
