// Stand-in for the Baidu aggregated-pay SDK (com.baidu.android.lbspay.BaiduLBSPay). No payment can
// be made: doPolymerPay answers unpaid (PAY_CANCEL) on the main thread, unless a test's own call to
// answerNext() set the next code.
package com.baidu.android.lbspay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Map;

public class BaiduLBSPay {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_PAYING = 1;
    public static final int PAY_CANCEL = 2;

    private static final BaiduLBSPay INSTANCE = new BaiduLBSPay();
    private final LinkedList<Integer> answers = new LinkedList<Integer>();

    public static BaiduLBSPay getInstance() {
        return INSTANCE;
    }

    /** The code the next payment answers with. */
    public synchronized void answerNext(int retCode) {
        answers.add(retCode);
    }

    public void doPolymerPay(Context context, final LBSPayBack callback, Map<String, String> params) {
        final Integer answer;
        synchronized (this) {
            answer = answers.poll();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (answer == null || answer == PAY_CANCEL) {
                    callback.onPayResult(PAY_CANCEL, "unpaid");
                } else {
                    callback.onPayResult(answer, "");
                }
            }
        });
    }
}
