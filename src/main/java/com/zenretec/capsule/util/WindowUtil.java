package com.zenretec.capsule.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 对话框窗口的公共设置
 */
public class WindowUtil {

    /**
     * 去掉系统对话框的背景，由布局自己绘制
     */
    public static void setWindowDefaults(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 全屏的对话框：透明背景，铺满窗口
     */
    public static void setupWindow(Window window) {
        setWindowDefaults(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示之后铺满窗口（show之前设置的尺寸会被系统重置）
     */
    public static void setWindowFlags(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
