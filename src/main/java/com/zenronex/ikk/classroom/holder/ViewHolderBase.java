/*
 * Each subclass looks up its views once, through bindView, at construction.
 */
package com.zenronex.ikk.classroom.holder;

import android.view.View;

public abstract class ViewHolderBase {

	public ViewHolderBase(View view) {
		bindView(view);
	}

	public abstract void bindView(View view);

}
