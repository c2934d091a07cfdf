/*
 * Drives one purchase from order creation to confirmation and lets subclasses supply the platform
 * step. startPay checks the ids and runs OrderCreateTask, which creates the order and fetches
 * platform pay data off the main thread. On the main thread it then either reports an immediate
 * result or calls the subclass's launchPay. The subclass later calls startPolling or
 * notifyPayFailed, and OrderStatusPoller queries the order once a second for up to 30 seconds
 * behind a countdown dialog before reporting through PayCallback. The task fields and the progress
 * dialog are shared state, and each new task cancels an unfinished predecessor.
 */
package com.zenronex.ikk.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.pay.PayRequest;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DialogUtils;

import java.security.InvalidAlgorithmParameterException;

public abstract class ZenronexPayBase {

	public enum PayPlatform {
		ALI_PAY, WX_PAY
	}

	public interface PayCallback {
		/**
		 * Receives 4112 when polling ends on status 16, 4113 when the success dialog is confirmed,
		 * and 4114 when the order is created with pay type 1.
		 */
		void onStatusChanged(int code);

		/**
		 * loopCode is 4128 for a server failure code, 4129 for pay type -99, and 4130 for platform
		 * failures through notifyPayFailed; errCode is the code as text.
		 */
		void onPayError(int loopCode, String errCode, String message);
	}

	public abstract void launchPay(PayRequest request);

	public abstract PayPlatform getPlatform();

	/**
	 * Called on the OrderCreateTask background thread; a null or empty result marks the order as
	 * failed with -99.
	 */
	public abstract String fetchPayData(PayRequest request);

	protected Context context;

	private PayCallback payCallback;
	private ProgressDialog progressDialog;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the provider must be built on a
	 * thread that has one.
	 */
	private Handler handler;

	protected long uid;
	protected long courseId;
	protected long sid;
	protected long couponId;

	protected OrderCreateTask orderCreateTask;
	protected OrderStatusPoller orderPollTask;

	public ZenronexPayBase(Context context, long uid) {
		this.context = context;
		this.uid = uid;
		this.handler = new Handler();
	}

	/**
	 * 启动支付
	 * 
	 * @param sid
	 *            必须 > 0 ;
	 * @param courseId
	 *            课程ID, 必须 > 0 ;
	 * @param couponId
	 *            优惠Id, 如果有, 则 > 0 ;
	 */
	public void startPay(long sid, long courseId, long couponId) throws InvalidAlgorithmParameterException {

		// uid comes from the constructor; couponId is not checked, so 0 passes through to the
		// order request.
		if (context == null || uid <= 0 || sid <= 0 || courseId <= 0) {
			throw new InvalidAlgorithmParameterException("Context 为null 或者 uid 不合法 " + "Context=" + context + " uid=" + uid + " sid=" + sid + " courseId=" + courseId);
		}

		this.sid = sid;
		this.courseId = courseId;
		this.couponId = couponId;

		orderCreateTask = new OrderCreateTask();
		// The arguments go in sid, courseId, couponId order, which doInBackground reads by index.
		orderCreateTask.execute(this.sid, this.courseId, this.couponId);
	}

	protected void showLoading() {
		showProgress("请稍候...");
	}

	protected void showProgress(String msg) {
		// Dismissing first keeps a second dialog from stacking over one that is already showing.
		dismissProgress();
		progressDialog = ProgressDialog.show(context, "", msg, false, false);
	}

	private void updateProgress(String msg) {
		if (progressDialog == null) {
			showProgress(msg);
		} else {
			progressDialog.setMessage(msg);
		}
	}

	protected void dismissProgress() {

		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void dismissProgressDelayed(long delay) {

		Runnable task = new Runnable() {

			@Override
			public void run() {
				dismissProgress();
			}
		};

		// OrderCreateTask passes 2000 ms, keeping the loading dialog up for two seconds after
		// launchPay is called.
		handler.postDelayed(task, delay);
	}

	public void startPolling(PayRequest payRequest) {
		orderPollTask = new OrderStatusPoller();
		orderPollTask.execute(payRequest);
	}

	private void logPayFailure(String errCode, String errStr) {
		if (getPlatform() == PayPlatform.ALI_PAY) {
			SkeletonHelper.onEvent(context, "支付失败(支付宝)");
			// Only the Alipay codes 4000, 6001 and 6002 get specific events; WeChat failures log
			// one generic event whatever the code.
			if ("4000".equals(errCode)) {
				SkeletonHelper.onEvent(context, "订单支付失败:Uid=" + uid + ",Courseid=" + courseId + ",CouponId=" + couponId);
			} else if ("6001".equals(errCode)) {
				SkeletonHelper.onEvent(context, "用户中途取消");
			} else if ("6002".equals(errCode)) {
				SkeletonHelper.onEvent(context, "网络连接错误");
			} else {
				SkeletonHelper.onEvent(context, "支付失败:" + errCode + "-" + errStr);
			}
		} else if (getPlatform() == PayPlatform.WX_PAY) {
			SkeletonHelper.onEvent(context, "支付失败(微信)");
		}
	}

	/**
	 * 处理支付失败的回调
	 * 
	 * @param orderInfo
	 *            支付平台返回的错误码
	 * @param detail
	 *            错误信息的描述
	 */
	public void notifyPayFailed(String orderInfo, String detail) {

		if (payCallback != null) {
			// Platform failures always use loop code 4130, and analytics are recorded whether or
			// not a callback is set.
			payCallback.onPayError(4130, orderInfo, detail);
		}

		logPayFailure(orderInfo, detail);
	}

	private void showPaySuccessDialog() {

		// The callback fires only when the user presses the button, not when the dialog opens.
		DialogUtils.showSingleButtonDialog(context, "支付成功，订单处理中，请登陆示例课堂官网查看订单详情。", "确认", new DialogUtils.ClickAction() {

			@Override
			public void onClick() {
				if (payCallback != null) {
					payCallback.onStatusChanged(4113);
				}
			}
		});
	}

	class OrderCreateTask extends AsyncTask<Long, Void, PayRequest> {

		public OrderCreateTask() {

			// Cancels any unfinished earlier creation task and installs this one in
			// orderCreateTask, so startPay's assignment refers to the same task.
			if (orderCreateTask != null) {
				if (orderCreateTask.getStatus() != AsyncTask.Status.FINISHED) {
					orderCreateTask.cancel(true);
					orderCreateTask = null;
				}
			}

			orderCreateTask = this;
		}

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected PayRequest doInBackground(Long... longs) {

			// Indexes 0, 1 and 2 hold sid, courseId and couponId, in the order startPay passes
			// them.
			PayRequest payRequest = PayEngine.createOrder(longs[0], longs[1], uid, longs[2]);

			// Only pay type 0 goes on to fetch platform data; pay type 1 and failure codes return
			// unchanged.
			if (payRequest.getPayType() == 0) {

				payRequest.setUidCoop(uid + "");
				payRequest.setUserName(IkkApp.getInstance().getSession2().getInfo().getAccount());

				// fetch third-party platform pay data
				String data = fetchPayData(payRequest);

				if (TextUtils.isEmpty(data)) {

					// Reusing -99 makes onPostExecute report this as error 4129, the same as a
					// failed order request.
					payRequest.setPayType(-99);

					if (getPlatform() == PayPlatform.ALI_PAY) {
						payRequest.setOrderInfo("获取支付宝订单数据失败");
					} else if (getPlatform() == PayPlatform.WX_PAY) {
						payRequest.setOrderInfo("获取微信订单数据失败");
					} else {
						payRequest.setOrderInfo("获取未知支付平台订单数据失败");
					}

				} else {
					payRequest.setResultUrl(data);
				}

			}

			return payRequest;
		}

		@Override
		protected void onPostExecute(PayRequest payRequest) {

			// Pay type 1 counts as paid with no platform step. -99 gives error 4129, and any other
			// nonzero server code gives 4128 with that code as text; for example, code 3 reports
			// 4128, "3" and the order info.
			if (payRequest.getPayType() != 0) {
				dismissProgress();

				if (payRequest.getPayType() == 1) {

					SkeletonHelper.onEvent(context, "支付成功(优惠后金额为0)");

					if (payCallback != null) {
						payCallback.onStatusChanged(4114);
					}

				} else {

					// 失败
					if (payCallback != null) {

						int errCode = 4128;
						if (payRequest.getPayType() == -99) {
							errCode = 4129;
						}
						payCallback.onPayError(errCode, payRequest.getPayType() + "", payRequest.getOrderInfo());
					}

					SkeletonHelper.onEvent(context, "创建订单失败(" + payRequest.getOrderInfo() + "):Uid=" + uid + ",Courseid=" + courseId + ",CouponId=" + couponId);
				}

			} else {

				// 正常
				dismissProgressDelayed(2 * 1000);
				// Subclasses show toasts from launchPay, which is valid because onPostExecute runs
				// on the main thread.
				launchPay(payRequest);
			}

			super.onPostExecute(payRequest);
		}

	}

	class OrderStatusPoller extends AsyncTask<PayRequest, Integer, Void> {

		/**
		 * Starts at 0 and keeps the latest polled status, which onPostExecute reads after the loop
		 * ends.
		 */
		private int lastStatus;

		public OrderStatusPoller() {

			if (orderPollTask != null) {
				if (orderPollTask.getStatus() != Status.FINISHED) {
					orderPollTask.cancel(true);
					orderPollTask = null;
				}
			}

			orderPollTask = this;
		}

		@Override
		protected Void doInBackground(PayRequest... params) {

			PayRequest args = params[0];
			long ts = System.currentTimeMillis();

			// poll for at most 30 seconds until a final status arrives
			while (System.currentTimeMillis() - ts < 30000L && lastStatus != -1
			        && lastStatus != 16 // 优惠后的状态
			        && lastStatus != 254
			) {
				// The countdown sent before each query is the remaining whole seconds; for
				// example, 12.4 s elapsed gives 17.
				publishProgress((int) (30000L - (System.currentTimeMillis() - ts)) / 1000);
				lastStatus = PayEngine.queryOrderStatus(args.getInfo(), args.getUidCoop());

				// Statuses -1, 16 and 254 end the loop and skip the one-second sleep. Because -1
				// also covers request and parse failures, a network error stops polling at once.
				if (!(lastStatus == -1 || lastStatus == 16 || lastStatus == 254)) {
					SystemClock.sleep(1 * 1000);
				}
			}

			// -1 tells onProgressUpdate to close the dialog instead of showing a count.
			publishProgress(-1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] >= 0) {
				updateProgress("订单处理中，剩余（" + values[0] + "秒），请稍候...");
			} else {
				dismissProgress();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			dismissProgress();

			// The success event is logged whatever status ended polling, including -1 or a
			// timeout.
			if (getPlatform() == PayPlatform.WX_PAY) {
				SkeletonHelper.onEvent(context, "支付成功(微信)");
			} else if (getPlatform() == PayPlatform.ALI_PAY) {
				SkeletonHelper.onEvent(context, "支付成功(支付宝)");
			}

			// 处理回调
			if (lastStatus == 16) {

				// Only status 16 sends 4112; 254, -1 or a timeout all show the success dialog,
				// which sends 4113 once confirmed.
				if (payCallback != null) {
					payCallback.onStatusChanged(4112);
				}

			} else {

				SkeletonHelper.onEvent(context, "支付成功,订单未及时修改");
				showPaySuccessDialog();
			}

			super.onPostExecute(aVoid);
		}
	}

	/**
	 * The callback may stay unset; each notification checks it for null first.
	 */
	public void setPayCallback(PayCallback payCallback) {
		this.payCallback = payCallback;
	}
}
