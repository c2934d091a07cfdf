/*
 * Wraps a subclass body view with a bottom bar holding a select-all button and an action button
 * that deletes by default. The right toolbar button switches edit mode through applyEditMode,
 * which shows or hides the bar, resets the button texts, calls setEditMode and registers this
 * fragment as the selection listener. Selection changes come back through notifySelectionChanged
 * and onSelectionChanged to updateButtons, which enables the action button and appends the
 * selected count. Clicks on the bar's buttons go to toggleSelectAll and deleteSelected.
 */
package com.zenronex.ikk.activity.abase.selectable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;

/**
 * 
 * 嵌入子Fragment：列表实现EditableList
 */
public abstract class ToolBarFragmentEditableBottom extends ToolBarFragment
		implements SelectionListener, EditableList {

	protected Button selectAllButton;
	private Button handleButton;
	private View bottomBar;
	private String editText;
	private String cancelText;
	private String handleText;
	protected boolean editMode = false;
	private SelectionListener selectionListener = null;

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The toolbar texts are resolved once when the view is built, so overrides of
		// getEditTextRes or getCancelTextRes must be ready by then.
		editText = getString(getEditTextRes());
		cancelText = getString(getCancelTextRes());
		handleText = getString(R.string.delete);
		View view = inflater.inflate(R.layout.v2_view_toolbar_base_fragment_bottom,
				null);
		bottomBar = view.findViewById(R.id.bottombar_fragment_toolbar_container);

		selectAllButton = (Button) view.findViewById(R.id.editable_all_select);
		handleButton = (Button) view.findViewById(R.id.editable_handle_select);
		selectAllButton.setOnClickListener(this);
		handleButton.setOnClickListener(this);
		// Starts disabled because nothing is selected yet. updateButtons enables it once the count
		// is above 0.
		handleButton.setEnabled(false);
		if (!shouldShowBottomBar()) {
			bottomBar.setVisibility(View.GONE);
		}

		FrameLayout contentContainer = (FrameLayout) view
				.findViewById(R.id.bottombar_fragment_content_container);
		// The body view from the subclass is placed inside the content container, above the bottom
		// bar.
		View contentView = createBodyView(inflater, container,
				savedInstanceState);
		if (contentView != null) {
			contentContainer.addView(contentView);
		}
		return view;
	}

	/**
	 * 底部bar是否显示
	 */
	protected boolean shouldShowBottomBar() {
		// 默认不显示
		return false;
	}

	protected void setBottomBarVisible(boolean visible) {
		if (visible) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}

	protected void setSelectAllText(int textRes) {
		selectAllButton.setText(textRes);
	}

	/**
	 * 设置控制面板按钮文字
	 * 
	 */
	protected void setHandleText(String handletext) {
		handleText = handletext;
		handleButton.setText(handletext);
	}

	/**
	 * Reads the resolved text back from the button so that handleText, the base for the "(count)"
	 * suffix, matches what is shown.
	 */
	protected void setHandleText(int handletext) {
		handleButton.setText(handletext);
		handleText = (String) handleButton.getText();
	}

	protected Button getHandleButton() {
		return handleButton;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.editable_all_select) {
			onSelectAllClick(view);
		} else if (view.getId() == R.id.editable_handle_select) {
			onHandleClick(view);
		}
		// Handles the bar's own buttons first and then passes every click on to the superclass.
		super.onClick(view);
	}

	public int getEditTextRes() {
		return R.string.edit;
	}

	public int getCancelTextRes() {
		return R.string.cancle;
	}

	@Override
	protected int getRightRightBtnText() {
		return R.string.edit;
	}

	@Override
	protected void onRightRightBtnClick() {
		// 交换状态
		editMode = !editMode;
		// Each tap flips the mode, so the same button both enters and leaves editing.
		applyEditMode(editMode);
	}

	@Override
	public void onEditModeExit() {
		editMode = false;
		applyEditMode(editMode);
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Resets the bar to its unselected look, which is select-all text and the plain action label,
	 * disabled on entry. Then it informs the subclass through setEditMode and points selection
	 * callbacks back at this fragment.
	 */
	protected void applyEditMode(boolean editmode) {
		setBottomBarVisible(editmode);
		if (editmode) {
			handleButton.setEnabled(false);
			setRightRightBtnText(cancelText);
		} else {
			setRightRightBtnText(editText);
		}
		setSelectAllText(R.string.select_all);
		setHandleText(handleText);
		this.editMode = editmode;
		setEditMode(editmode);
		setSelectionListener(this);
	}

	@Override
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public SelectionListener getSelectionListener() {
		return selectionListener;
	}

	/**
	 * 通知选择状态改变
	 */
	public void notifySelectionChanged() {
		if (selectionListener != null) {
			selectionListener.onSelectionChanged();
		}
	}

	@Override
	public void onSelectionChanged() {
		updateButtons(isAllSelected(), getSelectedCount());
	}

	protected void updateButtons(boolean allSelected, int selectedCount) {
		// For example, selecting 3 of 5 rows keeps the select-all text and enables the action
		// button as the label plus "(3)". Selecting all 5 switches to the unselect-all text. A
		// count of 0 disables the button and restores the plain label.
		if ((allSelected) && (selectedCount > 0)) {
			setSelectAllText(R.string.unselect_all);
		} else {
			setSelectAllText(R.string.select_all);
		}

		if (selectedCount == 0) {
			handleButton.setEnabled(false);
			handleButton.setText(handleText);
		} else {
			handleButton.setEnabled(true);
			handleButton.setText(handleText + "(" + selectedCount + ")");
		}
	}

	/****** Select ******/

	public void onSelectAllClick(View view) {
		// Uses the count returned by the toggle and asks again whether all rows are selected, so
		// the texts reflect the state after the toggle.
		int selectedCount = toggleSelectAll();
		updateButtons(isAllSelected(), selectedCount);
	}

	/****** Handle ******/

	public void onHandleClick(View view) {
		deleteSelected();
	}

	public abstract View createBodyView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	protected boolean hasActionBar() {
		return false;
	}
}
