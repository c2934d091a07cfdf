/*
 * Shows a static about screen: init inflates the ikk_about layout as the middle content, with no
 * listeners and a fixed view id of 80.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.manager.BaseView;

public class IKK_about extends BaseView {

	public IKK_about(Context mainActivityContext, Bundle param) {
		super(mainActivityContext, param);
	}

	@Override
	public int getMyId() {
		return 80;
	}



	@Override
	protected void init() {
		showMiddle  = (ViewGroup) View.inflate(context, R.layout.ikk_about, null);
	}

	@Override
	protected void setListener() {

	}

}
