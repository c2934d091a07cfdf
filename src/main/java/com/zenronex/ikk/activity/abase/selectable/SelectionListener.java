/*
 * Callbacks from a list back to its container when the selection changes or edit mode ends.
 */
package com.zenronex.ikk.activity.abase.selectable;

public abstract interface SelectionListener {

	public abstract void onSelectionChanged();

	public abstract void onEditModeExit();
}
