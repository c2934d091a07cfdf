/*
 * Formats a second count as zero-padded minutes:seconds with no cap on minutes, e.g. 3725 gives
 * "62:05". Negative counts give "".
 */
package com.zenretec.capsule.common;

import java.util.Locale;

public class TimeFormatter {
	public static String formatDuration(long seconds) {
		if (seconds < 0) {
			return "";
		}
		long min = seconds/60;
		long sec = seconds%60;
		return String.format(Locale.US, "%02d:%02d", min, sec);
	}
}
