/*
 * Lets the user send feedback text and an email address. The title send button is shown on resume
 * and hidden on pause; pressing it runs handler1, which validates both fields before sendIdea
 * posts them on a background task behind a loading dialog. On success the fields are cleared and a
 * toast is shown. isOnPause holds back toasts while the screen is not visible.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.d.Api;
import com.zenronex.ikk.f.Dialogs;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;

import org.apache.commons.lang3.StringUtils;

public class IdeaFeedback extends BaseView implements TitleBtnHandler{

	public IdeaFeedback(Context context, Bundle param) {
		super(context,param);
	}

	private StringBuilder sb = new StringBuilder();
	EditText et_content;
	EditText et_email;
	/**
	 * These hold the trimmed values captured by handler1 just before sendIdea, and the background
	 * task reads them.
	 */
	String send_content;
	String send_email;
	boolean isOnPause = false;

	@Override
	protected void init() {
		showMiddle = (ViewGroup) View.inflate(context, R.layout.idea_feedback, null);
		et_content = (EditText) findViewById(R.id.et);
		et_email = (EditText) findViewById(R.id.et_email);
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onPause() {
		// Marks the screen hidden and hides the keyboard and the title send button, which onResume
		// shows again.
		isOnPause = true;
		hideKeyBroad();
		TitleManager.getInstance().set_send_btn_visibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onResume(int resumeType) {
		isOnPause = false;
		// Only resumeType == 0 keeps the previously typed text; every other entry starts with empty
		// fields.
		if(resumeType!=0){
			et_content.getText().clear();
			et_email.getText().clear();
		}
		TitleManager.getInstance().set_send_btn_visibility(View.VISIBLE);
		super.onResume(resumeType);
	}

	//网络请求,给服务器发送意见和邮箱
	private void sendIdea() {
		new MyHttpTask<Void, Void, Void>(){
			private Dialog loading;
			@Override
			protected void onPreExecute() {
				loading = Dialogs.createLoading(context);
			}
			@Override
			protected Void doInBackground(Void... params) {
				// Keeps the loading dialog up for at least one second before the request is sent.
				SystemClock.sleep(1000);
				new Api().sendFeedback(send_content, send_email);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Clears both fields after the send, even if the screen was left meanwhile; the
				// toast appears only if it is still visible.
				loading.dismiss();
				et_content.getText().clear();
				et_email.getText().clear();
				if(!isOnPause)
					myToast.showToast(R.string.fb_success);
			}
			// Only the dialog is dismissed here, so the typed text stays and the user can retry.
			@Override
			public void noNetwork() {
				if(loading!= null && loading.isShowing())
					loading.dismiss();
				return;
			}
		}.executeProxy();

	}

	@Override
	public int getMyId() {
		return 65;
	}

	/**
	 * The checks run in order (content blank, email blank, email pattern), and the first failure
	 * shows its toast and stops the send.
	 */
	@Override
	public void handler1() {
		send_content = et_content.getText().toString().trim();
		if(StringUtils.isBlank(send_content)){
			if(!isOnPause)
				myToast.showToast(R.string.pls_input_fb);
			return;
		}

		send_email = et_email.getText().toString().trim();
		if (StringUtils.isBlank(send_email)) {
			if(!isOnPause)
				myToast.showToast(R.string.pls_input_email);
			return;
		}

		// Requires a local part of letters, digits, underscore, hyphen or dot, then @, then either
		// dotted domain labels or a bracketed three-number prefix, ending in 2 to 4 letters or 1
		// to 3 digits.
		String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		if(!send_email.matches(pattern)){
			if(!isOnPause)
				myToast.showToast(R.string.invalid_email);
			return;
		}

		sendIdea();

	}

	@Override
	public void handler2() {

	}

}
