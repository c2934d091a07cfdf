/*
 * Runs the WeChat step of the payment flow. launchPay subscribes to the WXRespEvents bus, parses
 * the pay data JSON held in the request's result URL into a PayReq, and sends it through the
 * WeChat API. The reply arrives later as a WXResponse event on wxRespons, which unsubscribes and
 * then either starts polling or reports a failure message. pendingOrder carries the request across
 * that gap, so it is set before anything is sent.
 */
package com.zenronex.ikk.pay;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.bean.pay.PayRequest;
import com.zenronex.ikk.wxapi.WXRespEvents;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;

public class WxPayProvider extends ZenronexPayBase {

	private IWXAPI wxApi = null;
	private PayRequest pendingOrder = null;
	private int resumeFlag = 0;

	public WxPayProvider(Context context, long uid) {
		super(context, uid);
		wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WX_APP_ID");

		if (resumeFlag == 1) {
			wxRespons(new WXRespEvents.WXResponse(null));
		}
	}

	@Override
	public void launchPay(PayRequest request) {

		// Subscribing before sending lets the reply event be received; both failure exits below
		// unsubscribe so the provider is not left registered.
		WXRespEvents.getBus().register(this);

		pendingOrder = request;
		PayReq req = null;
		try {

			if (!wxApi.isWXAppInstalled()) {
				WXRespEvents.getBus().unregister(this);
				Toast.makeText(context, "请安装微信", Toast.LENGTH_LONG).show();
				notifyPayFailed("", "请安装微信");
				return;
			}

			req = new PayReq();
			// The JSON must hold appid, partnerid, prepayid, package, noncestr, timestamp and
			// sign; text that does not parse lands in the catch block.
			JSONObject json = JSONObject.parseObject(request.getResultUrl());

			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.packageValue = json.getString("package");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			wxApi.registerApp("YOUR_WX_APP_ID");
			wxApi.sendReq(req);

		} catch (Exception e) {

			WXRespEvents.getBus().unregister(this);
			Toast.makeText(context, "解析失败：" + request.getResultUrl(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			notifyPayFailed("", "解析失败");
		}
	}

	@Override
	public PayPlatform getPlatform() {
		return PayPlatform.WX_PAY;
	}

	@Override
	public String fetchPayData(PayRequest request) {
		return PayEngine.fetchWxPayData(request);
	}

	// 接收微信返回的消息，处理业务逻辑
	@Subscribe
	public void wxRespons(WXRespEvents.WXResponse respons) {

		// The cast expects the event to carry a PayResp; unsubscribing at once means later events
		// no longer reach this provider.
		PayResp resp = (PayResp) respons.resp;
		WXRespEvents.getBus().unregister(this);

		// 微信支付请求的时候, 返回Type为5
		if (resp.getType() == 5) {

			if (resp.errCode == 0) {

				// 支付成功进入轮训
				startPolling(pendingOrder);

			} else {

				// 微信支付失败
				String error = "";
				// Codes -1 to -5 get a message, and any other nonzero code passes an empty one;
				// the code itself is sent as text, so -2 reports "-2". A response whose type is
				// not 5 unsubscribes but reports nothing.
				switch (resp.errCode) {
					case -5:
						error = "不支持该类型";
						break;
					case -4:
						error = "授权失败";
						break;
					case -3:
						error = "发送失败";
						break;
					case -2:
						error = "用户取消";
						break;
					case -1:
						error = "指令错误";
						break;
				}

				notifyPayFailed(resp.errCode + "", error);
			}
		}
	}
}
