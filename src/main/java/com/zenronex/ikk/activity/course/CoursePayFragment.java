/*
 * Shows a web cart page for one course in a WebView and turns the page's JavaScript pay requests
 * into Alipay or WeChat payments. On the first resume it sends a NetCommand whose log calls it the
 * cross-domain login token request. If ansnet gets the token, it wraps the cart URL in a
 * login-redirect URL; otherwise a 3-second timer loads the plain cart URL. The page calls the
 * coursePay bridge, and newPay first re-checks the price through CourseInfoCallback before
 * coursePay starts a payment provider. The activity result starts as failure and becomes success
 * only in onPaySuccessFinish, which then closes the activity.
 */
package com.zenronex.ikk.activity.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.CourseApi;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.PaserException;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bus.LongHolder;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.pay.AliPayProvider;
import com.zenronex.ikk.pay.ZenronexPayBase;
import com.zenronex.ikk.pay.PayEngine;
import com.zenronex.ikk.pay.WxPayProvider;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenronex.ikk.view.widget.WebViewCK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * 支付页面, 负责跳转到支付宝或微信支付
 */
public class CoursePayFragment extends ToolBarFragment implements NetCallback {

	private static final String TAG = "CoursePayFragment";

	/**
	 * 支付成功
	 */
	public static final int RESULT_CODE_PAY_SUCCESS = 65537;

	/**
	 * 支付失败
	 */
	public static final int RESULT_CODE_PAY_FAILURE = 65536;

	/**
	 * 来源页面的bundleKey
	 */
	public static final String BUNDLE_KEY_FORM = "BUNDLE_KEY_FORM";

	private WebViewCK mWebView;
	private long mSid;
	private long mCourseid;
	private long mUid;
	/**
	 * Cart URL built in createContentView; ansnet replaces it with its URL-encoded form before
	 * embedding it in the login URL.
	 */
	private String mGoUrl;
	/**
	 * Source page code read from BUNDLE_KEY_FORM; the value 2 triggers the trial purchase
	 * statistic in onPaySuccessFinish.
	 */
	private int form;
	private Handler handler = new Handler();
	/**
	 * Set by ansnet once the token arrives, so the 3-second fallback in loadPayUrl does not load
	 * the plain cart URL over the login URL.
	 */
	private boolean isAnsnet = false;
	/**
	 * True only between view creation and the first onResume, so the page is loaded once and not
	 * reloaded on later resumes, such as returning from a payment app.
	 */
	private boolean isFirstResume = false;
	/**
	 * 上次点击时间
	 */
	private long lastClickTime = 0;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The failure result is set first, so leaving by any path other than onPaySuccessFinish
		// reports RESULT_CODE_PAY_FAILURE to the caller.
		getActivity().setResult(RESULT_CODE_PAY_FAILURE);
		Bundle bundle = getArguments();
		if (bundle == null) {
			throw new RuntimeException("课程支付需要：School id 和 Course id");
		}

		View contentView = inflater.inflate(R.layout.activity_pay, null);
		// init only wires up the WebView; nothing is loaded until onResume calls loadPayUrl.
		init(contentView);

		mSid = bundle.getLong("BUNDLE_KEY_SID");
		mCourseid = bundle.getLong("BUNDLE_KEY_COURSEID");
		form = bundle.getInt(BUNDLE_KEY_FORM);
		mUid = IkkApp.initCache().getSessionId();
		mGoUrl = PayEngine.buildCartUrl(mUid, mCourseid, mSid);

		// Registers this NetCallback so ansnet receives command responses; onDestroy removes it
		// again.
		CkppManager.getInstance().addListener(this);
		isFirstResume = true;
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPayUrl();
	}

	private void loadPayUrl() {
		if (isFirstResume) {
			isFirstResume = false;
			showWaitDialog();
			isAnsnet = false;
			// The reply to this command comes back through ansnet with the same code.
			int code = NetCommand.getInstance().sendCommand(33619972);
			Logger.debug(TAG, "获取跨域登录令牌的code=" + code);

			// 未及时拿到跨域登录令牌时直接加载支付页
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isAnsnet) {
						mWebView.loadUrl(mGoUrl);
					}
				}
			}, 3 * 1000);
		}
	}

	@SuppressLint("JavascriptInterface")
	protected void init(View contentView) {
		setActionBarTitle(R.string.course_pay);

		mWebView = (WebViewCK) contentView.findViewById(R.id.wv_course_pay);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mWebView.setWebChromeClientEx(new WebViewCK.WebChromeClientEx() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the wait dialog shown by loadPayUrl once a page reaches full progress.
				if (newProgress >= 100) {
					hideWaitDialog();
				}
			}
		});

		mWebView.setWebViewClientEx(new WebViewCK.WebViewClientEx() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// Exposes CoursePayJsBridge to page scripts as the global object coursePay.
		mWebView.addJavascriptInterface(new CoursePayJsBridge(), "coursePay");
	}


	/**
	 * Shown when the server price is lower than the one the page sent; confirm reloads the plain
	 * cart URL, and the other answer finishes the activity.
	 */
	private void showOrderChangedDialog(long oldCost, long newCost) {
		final CommonDialog dialog = new CommonDialog(getActivity());
		dialog.showCancelBtn(false);
		dialog.setConfirmText("刷新订单");
		dialog.setTitleText(Html.fromHtml("价格变动，新价格更优惠！请在刷新后购买课程"));
		dialog.setCancelable(true);
		dialog.setDialogCallback(new CommonDialog.DialogCallback() {
			@Override
			public void callback(boolean isConfirm) {
				dialog.dismiss();
				if (isConfirm) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(PayEngine.buildCartUrl(mUid, mCourseid, mSid));
						}
					});
				} else {
					getActivity().finish();
				}
			}
		});
		dialog.show();
	}


	/**
	 * Requests made without a network, or within 5000 ms of the last accepted request, are
	 * dropped. For example, a request accepted at t=0 blocks one at t=4000, and one at t=5001 is
	 * accepted. A failed network check does not update lastClickTime.
	 */
	public void coursePay(final long courseId, final long sid, final long couponId, final long courseCost, final int payType) {
		if (!NetworkUtils.isConnected(getActivity())) {
			Toast.makeText(getActivity(), "当前无网络连接，请连接网络后重试。", Toast.LENGTH_SHORT).show();
			return;
		}
		if (System.currentTimeMillis() - lastClickTime <= 5000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		String type = payType == 0 ? "支付宝" : "微信";
		SkeletonHelper.trackPayEvent(getActivity(), "支付按钮点击(" + type + ")");

		ZenronexPayBase pay;
		// payType 0 uses Alipay, 1 uses WeChat, and any other value falls back to Alipay.
		if (payType == 0) {
			pay = new AliPayProvider(getActivity(), IkkApp.initCache().getSessionId());
		} else if (payType == 1) {
			pay = new WxPayProvider(getActivity(), IkkApp.initCache().getSessionId());
		} else {
			pay = new AliPayProvider(getActivity(), IkkApp.initCache().getSessionId());
		}
		pay.setPayCallback(new ZenronexPayBase.PayCallback() {
			@Override
			public void onStatusChanged(int orderStatus) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "购买成功", Toast.LENGTH_LONG).show();
				}
				onPaySuccessFinish();
			}

			@Override
			public void onPayError(int reason, String status, String message) {
				// Reason 4130 wraps the message in a failure prefix; other reasons show the
				// provider's message as it is.
				if (reason == 4130) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "支付失败（" + message + ")", Toast.LENGTH_LONG).show();
					}
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		try {
			// If startPay rejects its data with InvalidAlgorithmParameterException, the only
			// response is a toast, and the page stays open.
			pay.startPay(sid, courseId, couponId);
		} catch (InvalidAlgorithmParameterException e) {
			Toast.makeText(getActivity(), "支付数据不合法", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public int ansnet(byte[] data, int code, Map<String, Object> returnData) {
		if (code == 33619972) {
			Object result = returnData.get("resultData");
			if (result != null && result instanceof String[]) {
				final String[] results = (String[]) result;
				isAnsnet = true;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PlayRecord record_user = IkkApp.initCache().getSession2();
						long uid = record_user.getId();
						String uname = record_user.getUserName();
						try {
							// The cart URL is encoded so it can travel as a parameter of the login
							// URL; if encoding fails, the unencoded URL is used.
							mGoUrl = URLEncoder.encode(mGoUrl, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String url = ServiceApi.buildLoginLocationUrl(uid, results[1], results[0], uname, mGoUrl);
						mWebView.loadUrl(url);
					}
				});
			}
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		CkppManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * 支付成功回调
	 */
	private void onPaySuccessFinish() {

		//从试听页面进入时做统计
		if (form == 2) {
			SkeletonHelper.trackTrialEvent(getActivity(), "试听_购买成功次数");
		}

		Intent intent = new Intent();
		// 传值用EventBus
		EventBus.getDefault().post(new LongHolder(0L));

		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		// 设置为成功
		getActivity().setResult(RESULT_CODE_PAY_SUCCESS);

		// onBackPressed finishes the activity.
		this.onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		getActivity().finish();
		return super.onBackPressed();
	}

	/**
	 * 供js调用的插件
	 */
	public class CoursePayJsBridge {

		/**
		 * 购买课程回调接口
		 * @param couponid 使用的优惠券id
		 */
		@JavascriptInterface
		public void pay(final long courseId, final long sid, final long couponid) {
			Logger.debug(TAG, "pay courseId=" + courseId + " sid=" + sid + " couponId=" + couponid);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The older entry point carries no price or type: it always pays through
					// Alipay and skips the price check.
					coursePay(courseId, sid, couponid, 0, 0);
				}
			});
		}

		/**
		 * 新版支付接口
		 */
		@JavascriptInterface
		public void newPay(final long courseId, final long sid, final long couponid, final long courseCost, final long payType) {
			Logger.debug(TAG, "newPay courseId=" + courseId + " sid=" + sid + " couponId=" + couponid + " courseCost=" + courseCost + " payType=" + payType);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A non-positive cost skips the server check and pays at once; otherwise the
					// course info reply decides through CourseInfoCallback.
					if (courseCost <= 0) {
						coursePay(courseId, sid, couponid, 0, (int) payType);
					} else {
						showWaitDialog();
						// The lookup uses this fragment's mSid, while the page's sid travels in
						// the callback to the payment.
						CourseApi.getCourseInfo(IkkApp.initCache().getSessionId(), mSid, courseId, new CourseInfoCallback(CoursePayFragment.this, courseId, sid, couponid, courseCost, (int) payType));
					}
				}
			});
		}
	}

	/**
	 * Holds the page's payment arguments across the getCourseInfo request so the payment can
	 * resume when the reply arrives; the fragment passed to the base class comes back as
	 * retainObj.
	 */
	class CourseInfoCallback extends WeakResponseHandler {

		private long courseId;
		private long sid;
		private long couponId;
		private long courseCost;
		private int payType;

		public CourseInfoCallback(CoursePayFragment object, long courseId, long sid, long couponid, long courseCost, int payType) {
			super(object);
			this.payType = payType;
			this.courseId = courseId;
			this.sid = sid;
			this.couponId = couponid;
			this.courseCost = courseCost;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error, Object retainObj) {
			onCourseInfoFailure(statusCode, headers, responseString, error, (CoursePayFragment) retainObj);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, Object retainObj) {
			onCourseInfoSuccess(statusCode, headers, responseString, (CoursePayFragment) retainObj);
		}

		/**
		 * A failed lookup does not block the purchase: the payment proceeds at the page's price.
		 */
		public void onCourseInfoFailure(int statusCode, Header[] headers, String responseString, Throwable error, CoursePayFragment retainObj) {
			Logger.error(TAG, "课程详情：获取course info信息：" + error.toString());
			hideWaitDialog();
			coursePay(courseId, sid, couponId, courseCost, payType);
		}

		public void onCourseInfoSuccess(int statusCode, Header[] headers, String responseString, CoursePayFragment retainObj) {
			hideWaitDialog();
			try {
				JSONObject ret = JSONObject.parseObject(responseString);
				int result = ret.getIntValue("result");
				// Any result other than 10000 is thrown and lands in the catch below, which also
				// goes on to pay.
				if (result != 10000) {
					Logger.debug(TAG, "返回状态错误:" + responseString);
					throw new PaserException("状态错误：" + responseString);
				}

				//价格不对，重新刷新网页
				long cost = ret.getJSONObject("data").getIntValue("cost");
				// Example: with a page cost of 100, a server cost of 100 or 120 pays with the
				// page's values; a server cost of 80 shows the price-changed dialog instead.
				if (cost >= courseCost) {
					coursePay(courseId, sid, couponId, courseCost, payType);
				} else {
					showOrderChangedDialog(courseCost, cost);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "解析失败：" + responseString);
				coursePay(courseId, sid, couponId, courseCost, payType);
			}


		}
	}
}
