/*
 * Operations a list fragment offers to an editing container: toggling edit mode, selecting,
 * counting and deleting, plus registering a selection listener.
 */
package com.zenronex.ikk.activity.abase.selectable;

public abstract interface EditableList {
	/**
	 * 设置选择状态回调监听
	 */
	public abstract void setSelectionListener(SelectionListener listener);

	/**
	 * 设置编辑状态
	 */
	public abstract void setEditMode(boolean editMode);

	/**
	 * 删除选中
	 */
	public abstract void deleteSelected();

	/**
	 * 切换全选状态
	 * 
	 * @return 返回选中个数
	 */
	public abstract int toggleSelectAll();

	/**
	 * 是否全选
	 */
	public abstract boolean isAllSelected();

	/**
	 * 返回选中个数
	 */
	public abstract int getSelectedCount();
}
