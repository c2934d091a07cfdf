/*
 * Formats a count as plain digits below 10000, and otherwise in units of 万 with one decimal, so
 * 15000 becomes "1.5万".
 */
package com.zenronex.ikk.utils;

import java.text.DecimalFormat;

public class NumberFormatUtils {
	
	/**
	 * 将传入的数量格式化输出，不小于10000的转换成带单位的格式化输出
	 */
	public static String formatCount(int count) {
		if(count < 10000) {
			return count + "";
		} else {
			DecimalFormat dFormat = new DecimalFormat("0.0");
			String result = dFormat.format((float)count / 10000) + "万";
			return result;
		}
	}
}
