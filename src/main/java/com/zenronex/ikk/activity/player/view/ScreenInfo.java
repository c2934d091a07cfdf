package com.zenronex.ikk.activity.player.view;

/**
 * 播放画面的大小和屏幕密度，由PlayerRootView在尺寸变化时更新，手势控制据此换算滑动距离
 */
public class ScreenInfo {
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity = 1f;
}
