/*
 * Turns a second count into a clock string: 3725 gives 1:02:05, 125 gives 02:05, and a negative
 * count gives an empty string.
 */
package com.zenronex.ikk.activity.player.view;

import java.util.Locale;

public class TimeFormatter {
	
	public static String formatDuration(int totalSeconds) {
		if (totalSeconds < 0)
			return "";
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;

		String timeText = "";
		if (hours != 0) {
			String format = "";
			// Hours under 10 print without a leading zero, and 10 or more print at least two
			// digits.
			if (hours < 10)
				format = "%01d:%02d:%02d";
			else
				format = "%02d:%02d:%02d";
			timeText = String.format(Locale.US, format, hours, minutes, seconds);
		} else {
			timeText = String.format(Locale.US, "%02d:%02d", minutes, seconds);
		}
		return timeText;
	}
}
