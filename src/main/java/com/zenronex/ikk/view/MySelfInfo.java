/*
 * Edits the user's profile. On resume it fills the gender radio group and the nickname field from
 * ViewGlobals, and a text watcher caps the nickname length as the user types. handler1, a
 * title-button callback, validates the input and sends it through CourseApi.updateProfile on a
 * worker thread. A zero result code copies the new values into ViewGlobals and mySign. The server
 * message is then posted to handler and shown unless the view is paused.
 */
package com.zenronex.ikk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人资料
 * 
 */
public class MySelfInfo extends BaseView implements TitleBtnHandler {

	private RadioGroup gender;
	private EditText userName, my_sign;
	String mySign;

	public MySelfInfo(Context context, Bundle data) {
		super(context, data);
	}

	@Override
	public int getMyId() {
		return 75;
	}

	@Override
	protected void init() {
		showMiddle = (ViewGroup) View
				.inflate(context, R.layout.userinfo_layout, null);
		gender = (RadioGroup) findViewById(R.id.gender);
		userName = (EditText) findViewById(R.id.userName);
		my_sign = (EditText) findViewById(R.id.my_sign);
	}

	boolean isOnPause = false;

	@Override
	public void onPause() {
		isOnPause = true;
		TitleManager.getInstance().set_send_btn_visibility(View.GONE);
		// The keyboard is hidden only when the input manager exists and a focused view with a
		// window token is present; getCurrentFocus returns null when nothing has focus.
		if (manager != null
				&& ((Activity) context).getCurrentFocus() != null
				&& ((Activity) context).getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(((Activity) context)
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onPause();
	}

	@Override
	public void onResume(int resumeType) {
		isOnPause = false;
		TitleManager.getInstance().set_send_btn_visibility(View.VISIBLE);

		// Any gender value other than "1", including null, checks the female button.
		if ("1".equals(ViewGlobals.gender)) {
			gender.check(R.id.male);
		} else {
			gender.check(R.id.female);
		}

		if (StringUtils.isNotBlank(mySign)) {
			my_sign.setHint(R.string.my_sign);
		}
		userName.setText(ViewGlobals.nickname);

		super.onResume(resumeType);
	}

	@Override
	protected void setListener() {
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts a weighted length in which characters whose default-charset encoding
				// takes two or more bytes count 2 and all others count 1. For example, "ab" plus
				// one CJK character gives 1+1+2 = 4 under UTF-8.
				length = 0;
				String temp = s.toString();
				for (int i = 0; i < temp.length(); i++) {
					if (String.valueOf(temp.charAt(i)).getBytes().length >= 2) {
						length += 2;
					} else {
						length += 1;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each delete re-enters the watcher, and onTextChanged recounts length, so
				// trailing characters are removed until the weighted length is at most 16.
				while (length > 16) {
					s.delete(s.length() - 1, s.length());
				}
			}
		});
	}

	int length = 0;

	@Override
	public void handler1() {
		// Anything other than the male button maps to "2", including no selection.
		String selectsex = "1";
		int selectid = gender.getCheckedRadioButtonId();
		if (selectid == R.id.male) {
			selectsex = "1";
		} else {
			selectsex = "2";
		}

		final String name = userName.getText().toString().trim();
		final String sign = my_sign.getText().toString().trim();
		final String genderCode = selectsex;

		// Unlike the watcher, this check counts plain characters rather than the weighted length.
		if (StringUtils.isBlank(name) || name.length() > 16) {
			myToast.showToast("昵称必须为1-16个字符");
			return;
		}

		if (StringUtils.isNotBlank(sign) && sign.length() > 200) {
			myToast.showToast("签名必须为0-200个字符");
			return;
		}

		final Dialog dialog = LoadingDialogs.showLoading(context);

		new Thread() {
			public void run() {
				final com.zenronex.ikk.a.ApiResult state = new CourseApi().updateProfile(StringUtils
						.isBlank(name) ? ViewGlobals.nickname : name,
						genderCode, sign);

				// Only code 0 updates the globals. The toast shows the server message for success
				// and failure alike, and it is posted to handler so that it runs on the UI thread.
				if (state.getCode() == 0) {
					ViewGlobals.nickname = name;
					ViewGlobals.gender = genderCode;
					mySign = sign;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (!isOnPause) {
							myToast.showToast(state.getMessage());
						}
					}
				});
			};
		}.start();
	}

	@Override
	public void handler2() {
	}
}
