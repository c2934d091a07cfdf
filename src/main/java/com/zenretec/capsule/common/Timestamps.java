/*
 * Two static holders, each with one long time field shared by the whole process.
 */
package com.zenretec.capsule.common;

public class Timestamps {
	public static class ResumeTime {
		public static long time;
	}
	public static class ClickTime {
		public static long time;
	}
}
