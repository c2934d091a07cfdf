package com.zenronex.ikk.view.manager;

/**
 * 底部按钮处理接口
 */
public interface BottomBtnHandler {
    /** 全选按钮回调 */
    void allSelect();

    /** 操作选中项按钮回调 */
    void handlerSelect();
}
