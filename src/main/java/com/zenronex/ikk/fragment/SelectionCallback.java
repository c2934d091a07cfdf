package com.zenronex.ikk.fragment;

/**
 * 处理选项选中的情况
 */
public interface SelectionCallback {
    /**
     * Reports that the page at position was selected; the paper has questionCount questions.
     */
    public void onSelectionChanged(int position, int questionCount);
}
