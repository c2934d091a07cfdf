package com.zenretec.capsule.api;

/**
 * 小课后台接口与H5页面的地址
 */
public class ApiConstants {

    public static final boolean DEBUG = false;

    /** 后台接口（Retrofit的baseUrl） */
    public static final String API_HOST = "https://xk.example/";

    /** H5页面 */
    public static final String H5_HOST = "https://xk.example/h5/";

    public static final String HOME_PAGE_URL = H5_HOST + "home";
    public static final String DEFAULT_COOKIE_URL = ".xk.example";
    public static final String USER_AGREEMENT_URL = H5_HOST + "agreement";
    public static final String PRIVACY_POLICY_URL = H5_HOST + "privacy";
    public static final String CONTACT_US_URL = H5_HOST + "contact";
    public static final String VIP_CENTER_URL = H5_HOST + "vip";
    public static final String VIP_PAGE_URL = VIP_CENTER_URL;
    public static final String VIP_PURCHASE_URL = H5_HOST + "vip/goods";
    public static final String PLAY_HISTORY = H5_HOST + "history";
    public static final String LISTEN_HISTORY_URL = PLAY_HISTORY;
    public static final String MY_COURSE_URL = H5_HOST + "bought";
    public static final String BOUGHT_COURSE_URL = MY_COURSE_URL;

    /** 已购课程：小课 */
    public static final String BOUGHT_XIAOKE_URL = MY_COURSE_URL + "?type=xiaoke";
    /** 已购课程：公开课 */
    public static final String BOUGHT_OPEN_CLASS_URL = MY_COURSE_URL + "?type=openclass";
    /** 课程下单页，%s为课程ID */
    public static final String COURSE_ORDER_URL = H5_HOST + "order?courseId=%s";
    /** VIP会员页 */
    public static final String VIP_MEMBER_URL = VIP_CENTER_URL;
}
