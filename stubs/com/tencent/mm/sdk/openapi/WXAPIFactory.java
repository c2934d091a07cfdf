// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory) and the API it
// makes. WeChat is not on the device: isWXAppInstalled() answers false until a run or a test
// calls setWeChatInstalled(true). A request sent then is answered as WeChat answers, by starting
// the app's <package>.wxapi.WXEntryActivity (WXPayEntryActivity for a payment) whose
// handleIntent() hands the response to the page: the response a test queued with answerNext(),
// else a cancel (for a payment: unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class WXAPIFactory {
    static final String EXTRA_RESPONSE = "_wxapi_stand_in_response";

    private static boolean weChatInstalled;
    private static final LinkedList<BaseResp> answers = new LinkedList<BaseResp>();
    private static final Map<String, BaseResp> delivered = new HashMap<String, BaseResp>();
    private static int nextId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    public static synchronized void setWeChatInstalled(boolean installed) {
        weChatInstalled = installed;
    }

    /** The response that the next request gets instead of a cancel. */
    public static synchronized void answerNext(BaseResp resp) {
        answers.add(resp);
    }

    private static synchronized boolean installed() {
        return weChatInstalled;
    }

    private static synchronized String deliver(BaseReq req) {
        BaseResp resp = answers.poll();
        if (resp == null) {
            if (req.getType() == PayReq.TYPE) {
                resp = new PayResp();
            } else if (req.getType() == SendAuth.TYPE) {
                resp = new SendAuth.Resp();
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        }
        String id = String.valueOf(++nextId);
        delivered.put(id, resp);
        return id;
    }

    private static synchronized BaseResp take(String id) {
        return delivered.remove(id);
    }

    static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return installed();
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed();
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed() || req == null) {
                return false;
            }
            String page = req.getType() == PayReq.TYPE ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Intent intent = new Intent().setClassName(context, context.getPackageName() + page)
                    .putExtra(EXTRA_RESPONSE, deliver(req))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String id = intent == null ? null : intent.getStringExtra(EXTRA_RESPONSE);
            BaseResp resp = id == null ? null : take(id);
            if (resp == null || handler == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
