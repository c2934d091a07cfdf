package com.zenronex.ikk.utils;

import java.util.regex.Pattern;

/** 字符串的校验与模板替换 */
public class ValidationUtils {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	public static boolean isDigitsOnly(String str) {
		return str != null && str.length() > 0 && str.matches("\\d+");
	}

	/** 11位、以1开头的手机号 */
	public static boolean isMobileNumber(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/** 5到11位、不以0开头的QQ号 */
	public static boolean isQqNumber(String str) {
		return str != null && QQ.matcher(str).matches();
	}

	/** 模板中的每个key替换成value */
	public static String replaceAllPair(String template, String key, String value) {
		return template.replace(key, value);
	}

	/** keys与values按位置对应，依次替换 */
	public static String replaceAllInOrder(String template, String[] keys, String[] values) {
		String result = template;
		for (int i = 0; i < keys.length; i++) {
			result = result.replace(keys[i], values[i]);
		}
		return result;
	}

	/** 0到99的中文数字，如11为"十一"、20为"二十"；其余按阿拉伯数字 */
	public static String toChineseNumber(int n) {
		if (n < 0 || n > 99) {
			return String.valueOf(n);
		}
		if (n < 10) {
			return DIGITS[n];
		}
		int tens = n / 10;
		int ones = n % 10;
		return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
	}
}
