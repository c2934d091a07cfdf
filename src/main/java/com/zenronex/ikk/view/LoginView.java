/*
 * Provides the login screen, restores saved credentials from shared preferences on each resume,
 * and submits the entered name and password through CourseApi on a background task. Focus and text
 * watchers toggle each field's clear button and keep the password in step with username edits. The
 * login click validates input before calling login. On success, login writes the credentials back
 * to preferences, navigates back and removes this view from UIManager. isOnPause suppresses every
 * toast while the view is paused.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;

import org.apache.commons.lang3.StringUtils;

public class LoginView extends BaseView {

	private Button login;
	EditText userName, password;
	/**
	 * Set only when the user types a non-blank password while the password field has focus, and
	 * reset on every resume. While it is false, editing the username clears the password, so a
	 * restored password is not kept for a different name.
	 */
	boolean isPwdChanged;
	Button clear_pwd, clear_User_name;

	/**
	 * Guards every toast in this view so that no message appears while it is paused; onPause sets
	 * it and onResume clears it.
	 */
	boolean isOnPause = false;

	public LoginView(Context context, Bundle data) {
		super(context, data);
	}

	@Override
	public int getMyId() {
		return 45;
	}

	@Override
	protected void init() {
		showMiddle = (ViewGroup) View.inflate(context, R.layout.login, null);
		userName = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.password);
		clear_pwd = (Button) findViewById(R.id.clear_pwd);
		clear_User_name = (Button) findViewById(R.id.clear_user);
		login = (Button) findViewById(R.id.login);
	}

	@Override
	public void onPause() {
		isOnPause = true;
		hideKeyBroad();
		TitleManager.getInstance().set_send_btn_visibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onResume(int resumeType) {
		isOnPause = false;
		isPwdChanged = false;
		TitleManager.getInstance().set_send_btn_visibility(View.VISIBLE);

		// When saving is enabled, both fields are refilled from preferences. Otherwise only
		// resumeType 1 refills the name and empties the password, and any other type leaves the
		// fields as they were.
		if (shared.getBoolean("is_save_password", false)) {
			userName.setText(shared.getString("user_name", ""));
			password.setText(shared.getString("password", ""));
		} else {
			if (resumeType == 1) {
				userName.setText(shared.getString("user_name", ""));
				password.getText().clear();
			}
		}

		super.onResume(resumeType);
	}

	@Override
	protected void setListener() {

		userName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (StringUtils.isNotBlank(userName.getText().toString()
							.trim())) {
						clear_User_name.setVisibility(View.VISIBLE);
					}
				} else {
					clear_User_name.setVisibility(View.GONE);
				}
			}
		});

		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (StringUtils.isNotBlank(password.getText().toString()
							.trim())) {
						clear_pwd.setVisibility(View.VISIBLE);
					}
				} else {
					clear_pwd.setVisibility(View.GONE);
				}
			}
		});

		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-blank name typed with focus clears the password unless the user has typed
				// one since resume. For example, a name restored together with its saved password
				// loses that password on the first keystroke. A blank name clears the password
				// regardless of focus.
				if (StringUtils.isNotBlank(s.toString().trim())) {
					if (userName.isFocused()) {
						if (!isPwdChanged) {
							password.setText("");
						}
						clear_User_name.setVisibility(View.VISIBLE);
					}
				} else {
					password.setText("");// 用户名为空 密码也置空
					clear_User_name.setVisibility(View.GONE);
				}
			}
		});

		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only typing with focus marks the password as user-entered, so the text set in
				// onResume does not count as a change.
				if (StringUtils.isNotBlank(s.toString().trim())) {
					if (password.isFocused()) {
						isPwdChanged = true;
						clear_pwd.setVisibility(View.VISIBLE);
					}
				} else {
					clear_pwd.setVisibility(View.GONE);
				}
			}
		});

		clear_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});

		clear_User_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userName.setText("");
			}
		});

		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String user_name = userName.getText().toString();
				String user_pwd = password.getText().toString();
				// Blank includes whitespace-only input; each failed check returns without sending
				// anything.
				if (StringUtils.isBlank(user_name)) {
					if(!isOnPause){
					myToast.showToast(R.string.enter_username);
					}
					return;
				}
				if (StringUtils.isBlank(user_pwd)) {
					if(!isOnPause){
					myToast.showToast(R.string.enter_password);
					}
					return;
				}
				login(user_name, user_pwd);
			}
		});

	}

	/**
	 * 登录
	 */
	final void login(final String name, final String pwd) {

		// Runs CourseApi.login off the UI thread and keeps the result code in loginCode for
		// onPostExecute. The loading dialog is shown in onPreExecute and dismissed either in
		// noNetwork or at the end of onPostExecute.
		MyHttpTask<Void, Void, Void> task = new MyHttpTask<Void, Void, Void>() {

			Dialog loadingDialog;
			
			int loginCode = 0;

			@Override
			public void noNetwork() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			protected void onPreExecute() {
				loadingDialog = LoadingDialogs.showLoggingIn(context);
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				
				loginCode = new CourseApi().login(name, pwd);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// A code of 200 is treated as success. The name is always stored so the next
				// resume can refill it. The password is stored only when is_save_password is set;
				// otherwise it is overwritten with an empty string. commit writes synchronously
				// before navigation.
				if (loginCode == 200) {

					

					boolean is_save_password = shared.getBoolean(
							"is_save_password", false);

					SharedPreferences.Editor editor = shared.edit();
					if (is_save_password) {

						editor.putString("user_name", name);
						editor.putString("password", pwd);

					} else {

						editor.putString("user_name", name);
						editor.putString("password", "");

					}
					editor.commit();

					if (!isOnPause) {
						myToast.showToast(R.string.login_success);
					}
					UIManager.getInstance().goBack();
					UIManager.getInstance().removeView(
							LoginView.class.getSimpleName());

				} else {
					// -320 shows the wrong-password toast and -1 the connection-failure toast. Any
					// other non-200 code ends with only the dialog dismissed and no message.
					if (loginCode == -320) {
						if (!isOnPause) {
							myToast.showToast(R.string.password_wrong);
						}
					} else {
						if (loginCode == -1) {
							if (!isOnPause) {
								myToast.showToast(R.string.conn_net_failed);
							}
						}
					}
				}
				loadingDialog.dismiss();
			}

		};

		task.executeProxy();
	}

}
