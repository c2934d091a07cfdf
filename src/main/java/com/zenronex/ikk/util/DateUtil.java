package com.zenronex.ikk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** 见utils.DateUtil */
public class DateUtil extends com.zenronex.ikk.utils.DateUtil {

	/** 按pattern解析时间，返回毫秒；解析失败为0 */
	public static long parseTime(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
