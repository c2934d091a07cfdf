// Stand-in for the Gensee live SDK's room lookup (com.gensee.net.RtComp). Gensee's web service
// can't be reached, so the stand-in answers from the entry parameters alone: onInited with a room
// parameter string (read back by RtSdk.initWithParam) when domain, number and nickname are given,
// else onErr(ERR_PARAM). It answers on a thread of its own, as the SDK does.
package com.gensee.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.gensee.entity.InitParam;

public class RtComp {
    public static final int ERR_PARAM = -108;

    private final Context context;
    private volatile Callback callback;

    public RtComp(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** null detaches the callback: a later answer goes nowhere. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void initWithGensee(final InitParam param) {
        new Thread("RtComp") {
            @Override
            public void run() {
                Callback callback = RtComp.this.callback;
                if (callback == null) {
                    return;
                }
                if (param == null || TextUtils.isEmpty(param.getDomain()) || TextUtils.isEmpty(param.getNumber())
                        || TextUtils.isEmpty(param.getNickName())) {
                    callback.onErr(ERR_PARAM);
                    return;
                }
                String rtParam = new Uri.Builder()
                        .appendQueryParameter("domain", param.getDomain())
                        .appendQueryParameter("number", param.getNumber())
                        .appendQueryParameter("nickname", param.getNickName())
                        .appendQueryParameter("uid", String.valueOf(param.getUserId()))
                        .build().getEncodedQuery();
                callback.onInited(rtParam);
            }
        }.start();
    }

    public interface Callback {
        void onInited(String rtParam);

        void onErr(int errCode);
    }
}
