package com.zenronex.ikk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 隐私政策对话框：同意或不同意。setDisagreeText后"不同意"按钮变为"退出"。
 */
public class TipContentDialog extends Dialog {

	public interface TipContentListener {
		void onDisagree();

		void onAgree();
	}

	private TipContentListener listener;
	private TextView disagreeView;
	private String disagreeText;

	public TipContentDialog(Context context) {
		super(context, R.style.dialog_common);
		disagreeText = context.getString(R.string.tip_privacy_disagree);
		setCancelable(false);
	}

	public static TipContentDialog create(Context context) {
		return new TipContentDialog(context);
	}

	public void setListener(TipContentListener listener) {
		this.listener = listener;
	}

	/** 第二次展示时，不同意即退出 */
	public void setDisagreeText() {
		disagreeText = getContext().getString(R.string.tip_privacy_exit);
		if (disagreeView != null) {
			disagreeView.setText(disagreeText);
		}
	}

	public String getDisagreeText() {
		return disagreeText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip_content);
		disagreeView = (TextView) findViewById(R.id.tv_tip_disagree);
		disagreeView.setText(disagreeText);
		disagreeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) listener.onDisagree();
			}
		});
		findViewById(R.id.tv_tip_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) listener.onAgree();
			}
		});
	}
}
