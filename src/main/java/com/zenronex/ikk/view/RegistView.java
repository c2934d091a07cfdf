/*
 * Registration screen that checks an email-style user name and a password typed twice, sends them
 * to the server, and on success logs in with the same credentials. The submit click listener
 * checks the fields and calls regist. regist's task calls login when the register result code is
 * not negative. login then saves the name and switches to the main view or back to the login view.
 * isOnPause, set by onPause and cleared by onResume, is read before every toast so none is shown
 * while paused.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.UIManager;

import org.apache.commons.lang3.StringUtils;

public class RegistView extends BaseView {

	EditText user_name;
	EditText password;
	EditText password2;
	Button clear_user_name;
	Button clear_pwd;
	Button clear_pwd2;
	private Button submit;
	/**
	 * 注册加载框
	 */
	Dialog loadingDialog;
	/**
	 * 是否处于暂停状态
	 */
	boolean isOnPause = false;

	public RegistView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	/**
	 * 根据用户的输入执行注册，成功后执行登录操作
	 */
	final void regist(final String userName, final String password,
			final String confirmPassword) {
		// The loading dialog opens before the request. state holds the ApiResult set in the
		// background and is read in onPostExecute.
		new MyHttpTask<Void, Void, Void>() {
			com.zenronex.ikk.a.ApiResult state;

			@Override
			protected void onPreExecute() {
				loadingDialog = LoadingDialogs.showLoading(context);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				CourseApi util = new CourseApi();
				state = util.register(userName, password, confirmPassword);
				return null;
			}

			@Override
			public void noNetwork() {
				// The dialog is closed only if it exists and is still showing. No login is tried
				// when there is no network.
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				loadingDialog.dismiss();
				int resultCode = state.getCode();
				// The server's message is toasted whatever the code, unless the view is paused.
				if ((!isOnPause)) {
					myToast.showToast(state.getMessage());
				}
				// A code of zero or more counts as success and the same name and password go to
				// login. For example, code 0 logs in, while code -1 only shows the message and
				// stays here. super.onPostExecute is reached only on success.
				if (resultCode >= 0) {
					login(userName, password);
					super.onPostExecute(result);
				}
			}

		}.executeProxy();
	}

	/**
	 * 跟根据用户的输入<br>
	 * 执行登录操作,登录成功后切换到主界面
	 */
	final void login(final String userName, final String password) {
		new MyHttpTask<Void, Void, Void>() {
			private Dialog loginDialog;
			int loginCode = 0;
			long lastTime = 0;

			@Override
			protected void onPreExecute() {
				// Sleeps for whatever is left of 2000 ms after the logging-in dialog is shown. For
				// example, if showing it took 30 ms, the sleep is 1970 ms, before the request
				// runs.
				lastTime = System.currentTimeMillis();
				loginDialog = LoadingDialogs.showLoggingIn(context);
				long end = System.currentTimeMillis() - lastTime;
				if (end < 2000) {
					SystemClock.sleep(2000 - end);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				CourseApi util = new CourseApi();
				loginCode = util.login(userName, password);
				return null;
			}

			@Override
			public void noNetwork() {
				// With no network, the registration view is removed and the login view shown
				// before the dialog closes.
				UIManager.getInstance().removeView(
						RegistView.class.getSimpleName());
				UIManager.getInstance().changView(LoginView.class, null);
				if (loginDialog != null) {
					if (loginDialog.isShowing()) {
						loginDialog.dismiss();
					}
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				// Only codes 200, -320 and -1 change view. Any other code just closes the dialog
				// and leaves this screen as it is.
				if (loginCode == 200) {
					SharedPreferences.Editor edit = shared.edit();
					edit.putString("user_name", userName);
					// The password is stored only when is_save_password is already true in the
					// same preferences. Otherwise an empty string overwrites any saved password.
					edit.putString("password", shared.getBoolean("is_save_password", false) ? password : "");
					edit.commit();
					if (!isOnPause) {
						myToast.showToast(R.string.login_success);
					}
					// Both the registration and login views are removed by simple class name
					// before switching to MyZenronex.
					UIManager.getInstance().removeView(
							RegistView.class.getSimpleName());
					UIManager.getInstance().removeView(
							LoginView.class.getSimpleName());
					UIManager.getInstance().changView(MyZenronex.class, null);
				} else if (loginCode == -320) {
					if (!isOnPause) {
						myToast.showToast(R.string.login_cookies_error);
					}
					UIManager.getInstance().removeView(
							RegistView.class.getSimpleName());
					UIManager.getInstance().changView(LoginView.class, null);
				} else if (loginCode == -1) {
					if (!isOnPause) {
						myToast.showToast(R.string.login_failed);
					}
					UIManager.getInstance().removeView(
							RegistView.class.getSimpleName());
					UIManager.getInstance().changView(LoginView.class, null);
				}
				loginDialog.dismiss();
			}
		}.executeProxy();
	}

	@Override
	public int getMyId() {
		return 50;
	}

	@Override
	protected void init() {
		// The layout is inflated into showMiddle before the lookups. The fields set here are
		// dereferenced by setListener and onResume, so init has to run before them.
		showMiddle = (ViewGroup) View.inflate(context, R.layout.regest, null);
		user_name = ((EditText) findViewById(R.id.register_user_name));
		password = ((EditText) findViewById(R.id.register_password));
		password2 = ((EditText) findViewById(R.id.register_password2));
		clear_user_name = ((Button) findViewById(R.id.register_user_name_clear));
		clear_pwd = ((Button) findViewById(R.id.register_password_clear));
		clear_pwd2 = ((Button) findViewById(R.id.register_password2_clear));
		submit = ((Button) findViewById(R.id.register_submit_btn));
	}

	@Override
	public void onPause() {
		// Set first so that toasts raised from here on are suppressed.
		isOnPause = true;
		hideKeyBroad();
		super.onPause();
	}

	@Override
	public void onResume(int resumeType) {
		isOnPause = false;
		// A resumeType of 0 keeps the typed text. Any other value empties all three fields.
		if (resumeType != 0) {
			user_name.getText().clear();
			password.getText().clear();
			password2.getText().clear();
		}
		super.onResume(resumeType);
	}

	@Override
	protected void setListener() {
		// The focus listeners and text watchers together keep each clear button visible only while
		// its field has focus and holds non-blank text.
		user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (StringUtils.isNotBlank(user_name.getText().toString()
							.trim())) {
						clear_user_name.setVisibility(View.VISIBLE);
					}
				} else {
					clear_user_name.setVisibility(View.GONE);
				}

			}
		});
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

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
		password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (StringUtils.isNotBlank(password2.getText().toString()
							.trim())) {
						clear_pwd2.setVisibility(View.VISIBLE);
					}
				} else {
					clear_pwd2.setVisibility(View.GONE);
				}

			}
		});
		user_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Blankness is tested on trimmed text, so a field holding only spaces hides its
				// clear button.
				String string = s.toString().trim();
				if (StringUtils.isBlank(string)) {
					clear_user_name.setVisibility(View.GONE);
				} else {
					// Caps input at 32 characters: when a 33rd arrives, the character at index 32
					// is deleted. For example, 33 characters become 32. The deletion fires this
					// watcher again with 32 characters, which removes nothing.
					if (string.length() >= 33) {
						s.delete(32, 33);
						if (!isOnPause) {
							myToast.showToast(R.string.register_mail_length);
						}
					}
					if (user_name.isFocused()) {
						clear_user_name.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		password.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String string = s.toString().trim();
				if (StringUtils.isBlank(string)) {
					clear_pwd.setVisibility(View.GONE);
				} else {
					// The same cap at 16 for the password: a 17th character at index 16 is
					// removed.
					if (string.length() >= 17) {
						s.delete(16, 17);
						if (!isOnPause) {
							myToast.showToast(R.string.register_password_length);
						}
					}
					if (password.isFocused()) {
						clear_pwd.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		password2.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String string = s.toString().trim();
				if (StringUtils.isBlank(string)) {
					clear_pwd2.setVisibility(View.GONE);
				} else {
					// The same 16-character cap applies to the confirmation field.
					if (string.length() >= 17) {
						s.delete(16, 17);
						if (!isOnPause) {
							myToast.showToast(R.string.register_password_length);
						}
					}
					if (password2.isFocused()) {
						clear_pwd2.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		clear_user_name.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Setting empty text fires the watcher, which hides the clear button.
				user_name.setText("");
			}
		});
		clear_pwd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				password.setText("");
			}
		});
		clear_pwd2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				password2.setText("");
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Values are read untrimmed, so spaces count toward the lengths and must match
				// exactly.
				String userName = user_name.getText().toString();
				String passwordText = password.getText().toString();
				String confirmPassword = password2.getText().toString();
				if (StringUtils.isBlank(userName)) {
					if ((!isOnPause)) {
						myToast.showToast(R.string.register_mail_cant_not_be_empty);
					}
					return;
				} else if ((userName.length() < 4) || (userName.length() > 32)) {
					if ((!isOnPause)) {
						myToast.showToast(R.string.register_mail_length);
					}
					return;
				} else {
					if (!userName
							.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
						if ((!isOnPause)) {
							myToast.showToast(R.string.register_mail_not_right);
						}
						return;
					}
				}
				if (StringUtils.isBlank(passwordText)) {
					if ((!isOnPause)) {
						myToast.showToast(R.string.register_password_cant_not_be_empty);
					}
					return;
				} else if ((passwordText.length() < 6) || (passwordText.length() > 16)) {
					if ((!isOnPause)) {
						myToast.showToast(R.string.register_password_length);
					}
					return;
				}
				if (StringUtils.isBlank(confirmPassword)) {
					if ((!isOnPause)) {
						myToast.showToast(R.string.register_confirm_password_cant_not_be_empty);
					}
					return;
				}
				// Checks stop at the first failure with a single toast. regist runs only when
				// every check passes.
				if (!confirmPassword.equals(passwordText)) {
					if ((!isOnPause)) {
						myToast.showToast(R.string.register_password_not_equal);
					}
					return;
				}
				regist(userName, passwordText, confirmPassword);

			}
		});
	}

}
