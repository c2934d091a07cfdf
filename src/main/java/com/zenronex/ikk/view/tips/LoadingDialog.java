package com.zenronex.ikk.view.tips;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 等待对话框：转圈加一行提示，提示为空时只转圈。setMessage在show前后都可调用。
 */
public class LoadingDialog extends Dialog {
	private TextView messageView;
	private String message;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		messageView = (TextView) findViewById(R.id.tv_loading_msg);
		showMessage();
	}

	public void setMessage(String message) {
		this.message = message;
		showMessage();
	}

	private void showMessage() {
		if (messageView != null) {
			messageView.setText(message);
			messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		}
	}
}
