// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). No payment can be
// made: pay() answers unpaid, as a payment the user left ("resultStatus={6001}").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    /** The result string of the payment: always unpaid. */
    public String pay(String orderInfo, boolean showLoading) {
        return UNPAID;
    }
}
