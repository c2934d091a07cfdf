/*
 * Static HTTP helpers for the purchase flow. createOrder signs the user id with an MD5 token, asks
 * the order service to create an order, and maps the JSON reply onto a PayRequest, using pay type
 * -99 for a network or parse failure. fetchAliPayData and fetchWxPayData post the request's
 * parameters to get platform pay data. queryOrderStatus returns the numeric status polled by
 * ZenronexPayBase, and buildCartUrl assembles a signed cart page URL. In the shown callers, each
 * helper except buildCartUrl runs inside an AsyncTask's doInBackground.
 */
package com.zenronex.ikk.pay;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.bean.pay.PayRequest;
import com.zenronex.ikk.net.HttpClientUtil;
import com.zenronex.ikk.utils.Md5Util;

import java.net.URLEncoder;
import java.util.TreeMap;

public class PayEngine {

	public static String buildCartUrl(Long uid, long courseId, long sid) {

		// The signature is the MD5 hex of the uid followed by a salt chosen by AppConfig.isOnline.
		String token = uid + "YOUR_SIGN_SALT";
		if (!AppConfig.isOnline) {
			token = uid + "YOUR_TEST_SIGN_SALT";
		}
		String cartUrl = "https://cart.example/?mod=cart&act=show&";
		StringBuilder sb = new StringBuilder();
		sb.append(cartUrl).append("sign=").append(Md5Util.md5Hex(token)).
				append("&courseid=").append(courseId).
				append("&sid=").append(sid).
				append("&uid=").append(uid).
				append("&from=").append(1).
				append("&version=").append("2.3.0").
				append("&pay_type=").append(1);
		return sb.toString();
	}

	/**
	 * 轮询订单支付状态
	 *
	 * @return 订单状态, 请求或解析失败时返回 -1
	 */
	public static int queryOrderStatus(String oid, String uid) {

		StringBuilder sb = new StringBuilder("https://orders.example/?mod=pay&act=order&do=info&").append("oid=").append(oid).append("&uid=").append(uid);

		// A null or empty response, a nonzero code, or any exception while parsing, such as a
		// missing data object, all yield -1, which the poller treats as a final status.
		String response = new HttpClientUtil().get(sb.toString());
		JSONObject dataObject;

		if (TextUtils.isEmpty(response)) {
			return -1;
		}

		try {
			dataObject = JSON.parseObject(response);

			if (dataObject.getIntValue("code") == 0) {

				JSONObject data = dataObject.getJSONObject("data");
				return data.getIntValue("OrderStatus");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public static String fetchAliPayData(PayRequest request) {

		// Alipay data is built from buildPayParams while WeChat uses buildTransferParams; the
		// TreeMap keeps parameters sorted by key.
		TreeMap<String, String> requestArgs = request.buildPayParams();
		HttpClientUtil httpClient = new HttpClientUtil();
		return httpClient.post("https://payments.example/st/GetAliPayData", requestArgs);
	}

	public static String fetchWxPayData(PayRequest request) {

		TreeMap<String, String> requestArgs = request.buildTransferParams();
		HttpClientUtil httpClient = new HttpClientUtil();
		return httpClient.post("https://payments.example/st/GetWxpayData", requestArgs);
	}

	/**
	 * 创建订单
	 *
	 * @return 订单信息, 请求或解析失败时支付类型为 -99
	 */
	public static PayRequest createOrder(long sid, long courseId, long uid, long couponId) {

		// Unlike buildCartUrl, this token always uses the online salt, whatever AppConfig.isOnline
		// says.
		String token = Md5Util.md5Hex(uid + "YOUR_SIGN_SALT");

		// Only accessToken is URL-encoded; every other value is appended as it is.
		String Info = "https://orders.example/?mod=pay&act=order&do=create&" + "platform=5"
				+ "&uuid=" + AppConfig.appVersion
				+ "&cuid=" + URLEncoder.encode(AppConfig.accessToken)
				+ "&cVersion=" + AppConfig.deviceId
				+ "&from=" + "android" // 客户端类型
				+ "&courseId=" + courseId // 课程编号
				+ "&sid=" + sid
				+ "&uid=" + uid // 用户id
				+ "&scoupon_id=" + couponId
				+ "&token=" + token; // token

		String response = new HttpClientUtil().get(Info);

		// -99 marks a local failure, distinct from the server code that parseOrderInfo copies into
		// the pay type; OrderCreateTask reports it as error 4129.
		if (TextUtils.isEmpty(response)) {
			PayRequest Order = new PayRequest();
			Order.setPayType(-99);
			Order.setOrderInfo("超时");
			return Order;
		}

		PayRequest Order = parseOrderInfo(response);
		if (Order == null) {
			Order = new PayRequest();
			Order.setPayType(-99);
			Order.setOrderInfo("解析数据出错");
		}

		return Order;
	}

	/**
	 * 解析创建订单时的数据
	 *
	 * @param response
	 * @return 解析失败时返回 null
	 */
	private static PayRequest parseOrderInfo(String response) {

		try {

			// The pay type carries the server's result code. OrderCreateTask treats 0 as a payable
			// order and 1 as paid with nothing to charge; any other value is a failure whose data
			// string becomes the order info.
			PayRequest Order = new PayRequest();
			JSONObject dataObject = JSON.parseObject(response);
			int resultCode = dataObject.getIntValue("code");
			Order.setPayType(resultCode);

			if (resultCode != 0) {

				// 异常
				Order.setOrderInfo(dataObject.getString("data"));
				return Order;
			}

			// 正常
			JSONObject data = dataObject.getJSONObject("data");
			Order.setInfo(data.getString("OID"));
			Order.setPayEmail(data.getString("BuyerAccount"));
			Order.setRecEmail(data.getString("SellerAccount"));
			Order.setRetUrl(data.getString("PayBackUrl"));
			Order.setToMktype(data.getString("MarketingMode"));
			Order.setToSharingRatio(data.getString("Rate"));
			String money = data.getString("TradeCost");
			// The same TradeCost string fills both money fields.
			Order.setMoney(money);
			Order.setToMoney(money);

			return Order;

		} catch (Exception e) {
			// Any parse failure, such as non-JSON text or a code 0 reply with no data object, logs
			// the raw response and returns null, so createOrder substitutes the -99 request.
			Log.e("PayEngine", response);
			e.printStackTrace();
			return null;
		}

	}

}
