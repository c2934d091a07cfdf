package com.zenronex.ikk.fragment;

/**
 * 处理选项选中的情况
 */
public interface SelectionCallback {
    /**
     * Reports that the option at selectionIndex was chosen for a question of questionType.
     */
    public void onSelectionChanged(int questionType, int selectionIndex);
}
