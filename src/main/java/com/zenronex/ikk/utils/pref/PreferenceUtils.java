package com.zenronex.ikk.utils.pref;

/** 同一份应用设置，见utils.preference.PreferenceUtils */
public class PreferenceUtils extends com.zenronex.ikk.utils.preference.PreferenceUtils {
}
