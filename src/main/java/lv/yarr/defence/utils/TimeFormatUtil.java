/*
 * Formats a second count as compact text such as "1h 0m" or "2m 5s", building it in one shared
 * static StringBuilder.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.math.MathUtils;

public class TimeFormatUtil {

	private static final StringBuilder sb = new StringBuilder();
	
	/**
	 * Seconds are dropped when hours are present, and a zero unit after a larger one is written as
	 * "0m" or "0s". For example, 3605 gives "1h 0m", 125 gives "2m 5s", and 120 gives "2m 0s".
	 * Negative input clamps every part to 0 and gives "0s".
	 */
	public static String formatTime(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds - hours * 3600) / 60;
		seconds = seconds - hours * 3600 - minutes * 60;
		
		hours = MathUtils.clamp(hours, 0, Integer.MAX_VALUE);
		minutes = MathUtils.clamp(minutes, 0, Integer.MAX_VALUE);
		seconds = MathUtils.clamp(seconds, 0, Integer.MAX_VALUE);
		
		sb.setLength(0);
		if(hours > 0) {
			sb.append(hours).append("h ");
		}
		if(minutes > 0) {
			sb.append(minutes).append("m ");
		} else {
			if(hours > 0) {
				sb.append("0m ");
			}
		}
		if(hours == 0) {
			if(seconds > 0) {
				sb.append(seconds).append("s ");
			} else {
				if(minutes > 0) {
					sb.append("0s ");
				}
			}
		}
		// The builder is empty only when every part is zero; otherwise the trailing space is
		// removed.
		if(sb.length() == 0) {
			sb.append("0s");
		} else {
			// delete last whitespace
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
}
