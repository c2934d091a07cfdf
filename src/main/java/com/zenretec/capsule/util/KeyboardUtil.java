/*
 * Hides the soft keyboard from the window that holds a given EditText.
 */
package com.zenretec.capsule.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view not attached to a window has a null token, so nothing is done. HIDE_NOT_ALWAYS
        // leaves a keyboard that was shown with SHOW_FORCED.
        if (imm != null && editText.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(
                    editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
