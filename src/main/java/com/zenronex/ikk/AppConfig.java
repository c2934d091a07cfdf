/*
 * Keeps app-wide mutable settings and caches as public static fields. These include screen
 * metrics, storage paths, login tokens, version and update flags, plus lookup maps for course
 * metadata and chat identities. Any class can read or overwrite the fields directly, with no
 * accessors. The chat identity maps use concurrent collections, and the search history is a
 * synchronized list.
 */
package com.zenronex.ikk;

import android.graphics.drawable.Drawable;

import com.evrira.doyao.skeleton.bean.course.SchoolInfo;
import com.zenronex.ikk.bean.AppEntry;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.net.message.ScheduleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一管理APP的全局配置信息
 */
public class AppConfig {
    /* 是否加载 app配置 信息 */
    public static boolean isLoaded;
    /* 是否处于在线状态 */
    public static boolean isOnline;

    /**
     * Filled in at runtime. The value stays 0 until some code assigns it.
     */
    public static int screenWidth;

    public static int screenHeight;

    public static int densityDpi;

    public static float density;

    public static float scaledDensity;

    public static String deviceId;
    /**
     * 应用级 具体配置
     */
    /* 根路径名 */
    public static String rootPath = "/exampleapp";
    /* 缓存路径 */
    public static String cacheDir = "";
    /* 图片缓存路径 */
    public static String imageDir = "";
    /* 用户缓存路径  用于存放用户信息*/
    public static String userDir = "";
    /* 状态栏高度 */
    public static int statusBarHeight;
    /* 自动登录开关 */
    public static boolean autoLogin = true;
    /* 是否显示引导页界面 */
    public static boolean showGuide;
    /* push开关 */
    public static boolean pushEnabled = true;
    //----------程序版本控制-------------
    /* 是否需要强制更新 */
    public static boolean forceUpdate;
    /* 最新版本更新路径 */
    public static String updateUrl;


    /**
     * 程序级全局配置
     */
    /* 平台名称 */
    public static String platformName = "Android_ikk";
    /* 当前用户的版本 */
    public static String appVersion = "0";
    /* 用户登录的token */
    public static String accessToken = "";
    /* 刷新用户信息的token */
    public static String refreshToken = "";
    /* 调用应用接口的权限 */
    public static String appId = "YOUR_APP_ID";
    /* 渠道名称 */
    public static String channelName = "示例官方";
    /* imei信息 */
    public static String imei = "";
    /* 应用具体版本号 */
    public static int versionCode = 1;

    /**
     * 课程类型
     */
    public static HashMap<String, Integer> courseTypeIds = new HashMap<>();

    /**
     * 科目
     */
    public static HashMap<String, Integer> subjectIds = new HashMap<>();

    /**
     * 课程级别id
     */
    public static HashMap<String, Integer> gradeIds = new HashMap<>();

    /**
     * 课程教程分类  icon  工程级
     */
    public static HashMap<Integer, AppEntry> courseIcons = new HashMap<>();

    /**
     * 保存已经加载过的图片，避免重复加载
     */
    public static HashMap<Integer, Drawable> drawableCache = new HashMap<>();

    /**
     * A ConcurrentHashMap, so single get and put calls can come from several threads without an
     * outside lock.
     */
    public static Map<Long, CourseInfo> chatIdentities = new ConcurrentHashMap<>();

    /**
     * A TreeSet, so user ids stay sorted in ascending order and duplicates are dropped. It is not
     * synchronized.
     */
    public static TreeSet<Long> pendingUserIds = new TreeSet<>();

    /**
     * Another ConcurrentHashMap keyed by id, this one holding ScheduleItem values.
     */
    public static Map<Long, ScheduleItem> chatIdentityInfos = new ConcurrentHashMap<>();

    /**
     * 保存最近搜索历史
     */
    public static List<String> recentSearches = Collections.synchronizedList(new ArrayList<String>());
    /**
     * 当前学校
     */
    public static SchoolInfo currentSchool = new SchoolInfo();
}
