package com.zenronex.ikk.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口。Android 7.0起，高度为MATCH_PARENT的窗口用showAsDropDown时会盖住锚点，
 * 这里先把高度改为锚点下方剩余的高度。
 */
public class FixShowPopWindow extends PopupWindow {

	public FixShowPopWindow(Context context) {
		super(context);
	}

	public FixShowPopWindow(int width, int height) {
		super(width, height);
	}

	public FixShowPopWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getHeight() == android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
			setHeight(h);
		}
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}
}
