package com.zenronex.ikk.util.prefs;

/** 同一份应用设置，见utils.preference.PreferenceUtils */
public class SettingsStore extends com.zenronex.ikk.utils.preference.PreferenceUtils {
}
