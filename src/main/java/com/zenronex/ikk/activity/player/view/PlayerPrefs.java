package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放器设置：是否还要显示引导、画面比例、亮度
 */
public class PlayerPrefs {
	private static final String NAME = "player_settings";

	private SharedPreferences prefs;

	public PlayerPrefs(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 引导还没看过时为true */
	public boolean isGuideShown() {
		return prefs.getBoolean("guide", true);
	}

	public void setGuideShown(boolean shown) {
		prefs.edit().putBoolean("guide", shown).apply();
	}

	public int getAspectRatio() {
		return prefs.getInt("aspect_ratio", 0);
	}

	public void setAspectRatio(int ratio) {
		prefs.edit().putInt("aspect_ratio", ratio).apply();
	}

	public int getBrightnessLevel() {
		return prefs.getInt("brightness", 128);
	}

	public void setBrightnessLevel(int level) {
		prefs.edit().putInt("brightness", level).apply();
	}
}
