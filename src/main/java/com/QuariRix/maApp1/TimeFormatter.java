package com.QuariRix.maApp1;

public class TimeFormatter {
	/** "m:ss" of a position in milliseconds. */
	public static String format(int millis) {
		int seconds = millis / 1000;
		int s = seconds % 60;
		return (seconds / 60) + (s < 10 ? ":0" : ":") + s;
	}
}
