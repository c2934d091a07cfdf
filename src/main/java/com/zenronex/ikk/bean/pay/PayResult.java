package com.zenronex.ikk.bean.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析形如 resultStatus={9000};memo={};result={...} 的字符串
 */
public class PayResult {

	private String resultStatus = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
