package com.zenronex.ikk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenronex.ikk.R;

/** 不同意隐私政策后的说明：需要同意后才能使用，点"查看协议"再看一次 */
public class TipStartDialog extends Dialog {

	public interface TipStartListener {
		void onGet();
	}

	private TipStartListener listener;

	public TipStartDialog(Context context) {
		super(context, R.style.dialog_common);
		setCancelable(false);
	}

	public static TipStartDialog create(Context context) {
		return new TipStartDialog(context);
	}

	public void setListener(TipStartListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip_start);
		findViewById(R.id.tv_tip_get).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) listener.onGet();
			}
		});
	}
}
