package com.zenronex.ikk;

import android.content.Context;

import com.zenronex.ikk.a.b;

import java.util.List;

/**
 * 旧版界面（view包）共享的全局状态：当前用户和各页面之间传递的数据、标记
 */
public class a_2 {
    /* 网络监听所用的上下文，为null时不注册 */
    public static Context f;

    /* 当前用户：j uid，k 昵称，l 头像地址，n、o 个人页显示的两项信息，q 性别（"1"为男） */
    public static String j;
    public static String k;
    public static String l;
    public static String n;
    public static String o;
    public static String q;

    /* 正在查看或下载的课时，及课程的课时列表 */
    public static b r;
    public static List i;
    public static List y;

    /* 页面间的刷新与状态标记 */
    public static boolean b;
    public static boolean s;
    public static boolean t;
    public static boolean u;
    public static boolean v;
    public static boolean w;
    public static boolean x;

    /**
     * 退出登录：清除当前用户
     */
    public static void a() {
        j = null;
        k = null;
        l = null;
        n = null;
        o = null;
        q = null;
    }
}
