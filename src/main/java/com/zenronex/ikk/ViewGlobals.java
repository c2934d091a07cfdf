package com.zenronex.ikk;

import android.content.Context;

import com.zenronex.ikk.a.ClassItem;

import java.util.List;

/**
 * 旧版界面（view包）共享的全局状态：当前用户和各页面之间传递的数据、标记
 */
public class ViewGlobals {
    /* 网络监听所用的上下文，为null时不注册 */
    public static Context networkContext;

    /* 当前用户：uid，nickname 昵称，avatarUrl 头像地址，studyCount、studyHour 个人页显示的两项信息，gender 性别（"1"为男） */
    public static String uid;
    public static String nickname;
    public static String avatarUrl;
    public static String studyCount;
    public static String studyHour;
    public static String gender;

    /* 正在查看或下载的课时，及课程的课时列表 */
    public static ClassItem currentClass;
    public static List classList;
    public static List downloadClasses;

    /* 页面间的刷新与状态标记 */
    public static boolean hasDownloading;
    public static boolean reloadMyStudy;
    public static boolean isDeletingHistory;
    public static boolean isDeletingDownloads;
    public static boolean reloadHistory;
    public static boolean reloadOffline;
    public static boolean reloadDownloading;

    /**
     * 退出登录：清除当前用户
     */
    public static void clearUser() {
        uid = null;
        nickname = null;
        avatarUrl = null;
        studyCount = null;
        studyHour = null;
        gender = null;
    }
}
