/*
 * Collects the fields of a payment or transfer request and turns them into sorted parameter maps
 * that carry an MD5 signature. The caller fills fields through setters, then calls buildPayParams
 * or buildTransferParams. Each build signs the field values as they are at that moment, so every
 * setter must run first. The signature is the hex MD5 of a fixed concatenation of fields, the
 * device id and a key chosen by environment. setResultUrl also pulls the out_trade_no value out of
 * a returned URL.
 */
package com.zenronex.ikk.bean.pay;

import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.utils.Md5Util;

import java.util.TreeMap;

public class PayRequest {
    private String recEmail;
    private int payType;
    private String uidCoop;
    private String payEmail;
    private String userName;
    private String money;
    private String retUrl;
    private String info;

    /**
     * These defaults are sent as set. All of them except externToken also feed the typed
     * signature.
     */
    private String itBPay = "1m";
    private String toMoney;
    private String tranType = "1";
    private String externToken = "";
    private String directPay = "0";
    private String cType = "2";
    
    private String resultUrl;
    private String orderInfo;
    private String outTradeNo;
    private String toMktype;
    private String toSharingRatio;

    // 签名用的密钥
    private String getSecretKey() {
        // Chooses the signing key by the AppConfig.isOnline flag.
        if (AppConfig.isOnline) {
            return "TEST_SIGN_KEY_PLACEHOLDER";
        } else {
            return "SIGN_KEY_PLACEHOLDER";
        }
    }

    public String getUidCoop() {
        return uidCoop;
    }

    public void setUidCoop(String uidCoop) {
        this.uidCoop = uidCoop;
    }

    public void setPayEmail(String payEmail) {
        this.payEmail = payEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setRetUrl(String retUrl) {
        this.retUrl = retUrl;
    }

    public void setRecEmail(String recEmail) {
        this.recEmail = recEmail;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setToMoney(String toMoney) {
        this.toMoney = toMoney;
    }

    /**
     * 生成sign
     */
    private String buildSign() {
        // Concatenation order is fixed and must match the verifier. money appears twice, and a
        // null field adds the text null. This signature is used by the transfer map.
        return Md5Util.md5Hex(uidCoop + payEmail + userName + recEmail + money
                + money + info + directPay + retUrl + "1"
                + AppConfig.deviceId + getSecretKey());
    }

    /**
     * 生成sign
     */
    private String buildSignWithType() {
        // Same as buildSign, with cType, itBPay and tranType inserted between directPay and
        // retUrl.
        return Md5Util.md5Hex(uidCoop + payEmail + userName + recEmail + money
                + money + info + directPay + cType + itBPay + tranType + retUrl
                + "1" + AppConfig.deviceId + getSecretKey());
    }

    /**
     * 支付参数(含sig)
     */
    public TreeMap<String, String> buildPayParams() {
        // TreeMap keeps the keys in sorted order. toMoney, externToken, toMktype and
        // toSharingRatio are sent but are not part of the signature.
        TreeMap<String, String> map = new TreeMap<String, String>();

        map.put("uidCoop", uidCoop);
        map.put("payEmail", payEmail);
        map.put("userName", userName);
        map.put("money", money);
        map.put("recEmail", recEmail);
        map.put("info", info);
        map.put("directPay", directPay);
        map.put("cType", cType);
        map.put("toMoney", toMoney);
        map.put("itBPay", itBPay);
        map.put("externToken", externToken);
        map.put("tranType", tranType);
        map.put("toMktype", toMktype);
        map.put("toSharingRatio", toSharingRatio);
        map.put("retUrl", retUrl);
        map.put("from", "1");
        // client_version carries the device id, the same value that goes into the signature.
        map.put("client_version", AppConfig.deviceId);
        map.put("sig", buildSignWithType());

        return map;
    }

    /**
     * 转账参数(含sig)
     */
    public TreeMap<String, String> buildTransferParams() {
        TreeMap<String, String> map = new TreeMap<String, String>();

        // The transfer map uses different key names for the same fields than the pay map, for
        // example uid_coop, email and toEmail.
        map.put("uid_coop", uidCoop);
        map.put("username", userName);
        map.put("email", payEmail);
        map.put("money", money);
        map.put("toEmail", recEmail);
        map.put("toMoney", toMoney);
        map.put("toInfo", info);
        map.put("directPay", directPay);
        map.put("cType", cType);
        map.put("retUrl", retUrl);
        map.put("from", "1");
        map.put("client_version", AppConfig.deviceId);
        // Signed with buildSign, which leaves out the type fields.
        map.put("sig", buildSign());

        return map;
    }

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public String getResultUrl() {
		return resultUrl;
	}
	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
		
		// Example: for ...&out_trade_no="A1"&x=1, startIndex lands on the opening quote and
		// lastIndex on the next &. The substring then drops one character at each end, giving A1.
		if(!TextUtils.isEmpty(resultUrl)){
			if(resultUrl.contains("out_trade_no")){
				// 取出out_trade_no的值，去掉两侧的引号
				String findStr = "&out_trade_no=";
	    		int startIndex = resultUrl.indexOf(findStr) + findStr.length();
	    		int lastIndex = resultUrl.indexOf("&",startIndex);
	    		setOutTradeNo(resultUrl.substring(startIndex + 1, lastIndex -1));
			}
		}
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setToMktype(String toMktype) {
		this.toMktype = toMktype;
	}

	public void setToSharingRatio(String toSharingRatio) {
		this.toSharingRatio = toSharingRatio;
	}
}
