// Stand-in for the Weibo SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK) and the
// share API it makes. The Weibo client is not on the device until a run or a test calls
// setWeiboInstalled(true). Authorizations (the sign-in, the web share) answer on the main thread
// with the values a run or a test queued with answerNext(), else with a cancel. A client share
// answers as the client does, with an intent of action WBConstants.ACTIVITY_REQ_SDK to the app,
// whose handleWeiboResponse() hands the page ERR_OK when an answer was queued, else ERR_CANCEL.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.LinkedList;

public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    private static boolean weiboInstalled;
    private static final LinkedList<Bundle> answers = new LinkedList<Bundle>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context);
    }

    public static synchronized void setWeiboInstalled(boolean installed) {
        weiboInstalled = installed;
    }

    /** The values ("uid", "access_token", "expires_in") that the next authorization answers with. */
    public static synchronized void answerNext(Bundle values) {
        answers.add(values);
    }

    private static synchronized boolean installed() {
        return weiboInstalled;
    }

    private static synchronized Bundle take() {
        return answers.poll();
    }

    /** Answers an authorization on the main thread. */
    public static void answerAuth(final WeiboAuthListener listener) {
        final Bundle values = take();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (values != null) {
                    listener.onComplete(values);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    static class Api implements IWeiboShareAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            return installed();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return installed();
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return installed();
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            if (!installed()) {
                return false;
            }
            int code = take() != null ? WBConstants.ErrorCode.ERR_OK : WBConstants.ErrorCode.ERR_CANCEL;
            Intent intent = new Intent(WBConstants.ACTIVITY_REQ_SDK).setPackage(activity.getPackageName())
                    .putExtra(EXTRA_ERR_CODE, code);
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                   WeiboAuthListener listener) {
            answerAuth(listener);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            handler.onResponse(response);
            return true;
        }
    }
}
