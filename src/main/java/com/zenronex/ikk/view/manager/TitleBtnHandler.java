/*
 * Two no-argument callbacks, one for each title-bar button.
 */
package com.zenronex.ikk.view.manager;

/**
 * 标题栏的两个按钮处理接口
 */
public interface TitleBtnHandler {
	void handler1();

	void handler2();
}
