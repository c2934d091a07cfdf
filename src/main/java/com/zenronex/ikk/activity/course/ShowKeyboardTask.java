package com.zenronex.ikk.activity.course;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 延迟弹出投票输入框的软键盘（Timer 线程上运行，回到输入框所在的UI线程执行）
 */
class ShowKeyboardTask extends TimerTask {

	private final VoteActionFragment fragment;

	ShowKeyboardTask(VoteActionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.contentEdit.post(new Runnable() {
			@Override
			public void run() {
				fragment.contentEdit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) fragment.contentEdit
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(fragment.contentEdit, 0);
			}
		});
	}
}
