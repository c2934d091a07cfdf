/*
 * Runs the Alipay step of the payment flow driven by ZenronexPayBase. fetchPayData supplies the
 * order string that OrderCreateTask stores as the request's result URL. launchPay hands that
 * string to the Alipay PayTask on a background thread. The returned status code then decides
 * between polling the order status and reporting a failure.
 */
package com.zenronex.ikk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.zenronex.ikk.bean.pay.PayRequest;
import com.zenronex.ikk.bean.pay.PayResult;

public class AliPayProvider extends ZenronexPayBase {

	private AliPayTask aliPayTask;

	public AliPayProvider(Context context, long uid) {
		super(context, uid);
	}

	@Override
	public void launchPay(PayRequest request) {
		aliPayTask = new AliPayTask();
		aliPayTask.execute(request);
	}

	@Override
	public PayPlatform getPlatform() {
		return PayPlatform.ALI_PAY;
	}

	@Override
	public String fetchPayData(PayRequest request) {
		return PayEngine.fetchAliPayData(request);
	}

	class AliPayTask extends AsyncTask<PayRequest, Void, PayRequest> {

		private PayResult payResult;

		public AliPayTask() {

			// Building a task cancels a still-running predecessor and records itself as current,
			// so only one Alipay task is tracked at a time.
			if (aliPayTask != null) {
				if (aliPayTask.getStatus() != Status.FINISHED) {
					aliPayTask.cancel(true);
					aliPayTask = null;
				}
			}

			aliPayTask = this;
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected PayRequest doInBackground(PayRequest... params) {

			// launch AliPay platform UI
			PayRequest request = params[0];
			// PayTask.pay waits for the Alipay UI to return, so it runs in doInBackground; the
			// context must be an Activity or the cast fails.
			String result = new PayTask((Activity) context).pay(request.getResultUrl(), true);
			payResult = new PayResult(result);

			return request;
		}

		@Override
		protected void onPostExecute(PayRequest request) {

			dismissProgress();
			// Status 9000 and status 8000 both start polling; any other status, such as 6001, goes
			// to notifyPayFailed with that code and the memo.
			if (payResult.getResultStatus().equals("9000") || payResult.getResultStatus().equals("8000")) {

				// 支付宝支付成功或者确认中
				startPolling(request);

			} else {

				// 其他错误
				notifyPayFailed(payResult.getResultStatus(), payResult.getMemo());
			}

			super.onPostExecute(request);
		}
	}
}
