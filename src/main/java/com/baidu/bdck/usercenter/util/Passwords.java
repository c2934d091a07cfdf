/*
 * Two helpers: one hashes a plain password to MD5 hex through PasswordCodec, and one binds a
 * CheckBox to switch an EditText between shown and masked text.
 */
package com.baidu.bdck.usercenter.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evrira.doyao.common.util.PasswordCodec;

public class Passwords {

    public static String password(String cleanPwd){
        // MD5 is deterministic, so equal inputs give equal strings, which lets the result be
        // compared with another hash of the same password.
        return PasswordCodec.md5Hex(false, cleanPwd);
    }

    public static void bindPasswordVisible(CheckBox checkBox, final EditText editText){
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the password is shown.
                if (isChecked) {
                    // 设置为可见的密码
                    editText.setTransformationMethod(new HideReturnsTransformationMethod());
                    // Moving the selection to the text length puts the cursor after the last
                    // character, so typing continues at the end after the switch.
                    editText.setSelection(editText.getText().length());
                } else {
                    // 设置密码为隐藏的
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }
}
