package com.zenronex.ikk;

/**
 * 旧版主界面（MainActivity）的运行状态
 */
public class AppState {
    public static MainActivity mainActivity;
    /* 后台任务、下载服务是否在运行，退出时等待它们结束 */
    public static boolean backgroundTaskRunning;
    public static boolean serviceRunning;
    /* 当前页面可分享的内容，为空时不显示分享菜单 */
    public static String shareContent;
}
