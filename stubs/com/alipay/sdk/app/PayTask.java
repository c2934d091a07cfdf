// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). No payment can be
// made: pay() answers unpaid, as a payment the user left ("resultStatus={6001}"), unless a test's
// own call to answerNext() set the next result string.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedList;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static final LinkedList<String> answers = new LinkedList<String>();

    public PayTask(Activity activity) {
    }

    /** The result string the next payment returns. */
    public static synchronized void answerNext(String result) {
        answers.add(result);
    }

    /** Blocks like the SDK (call it off the main thread) and returns the result string. */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String answer = answers.poll();
            return answer != null ? answer : UNPAID;
        }
    }
}
