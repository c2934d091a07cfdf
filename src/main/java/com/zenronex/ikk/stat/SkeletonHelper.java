package com.zenronex.ikk.stat;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;

/**
 * 一些埋点行为
 */

public class SkeletonHelper {

    /**
     * Opens a stat session through the Skeleton stat service; endSession below closes it for the
     * same context.
     */
    public static void startSession(Context context) {
        Skeleton.getComponent().getStatistics().startSession(context);
    }

    public static void endSession(Context context) {
        Skeleton.getComponent().getStatistics().endSession(context);
    }

    /**
     * 用户登录
     */
    public static void login(Context context, String type) {
        // Records a "login" event whose label is the login type passed by the caller.
        Skeleton.getComponent().getStatistics().onEvent(context, "login", type);
    }

    /**
     * This and every click hook below have empty bodies, so calling them sends no event and has no
     * side effect.
     */
    public static void noopWithExtra(Context context,String name,String extra){
    }

    public static void onAboutUsClick(Context context, String name) {

    }

    public static void onSettingClick(Context context, String name) {

    }

    public static void onNormalClick(Context context, String name) {

    }

    public static void onShareClick(Context context, String name) {

    }

    public static void onSearchClick(Context context, String name) {

    }

    public static void onBannerClick(Context context, String name) {

    }

    public static void onTabClick(Context context, String name) {

    }

    public static void onMenuItemClick(Context context, String name) {

    }

    public static void onCourseCouponClick(Context context, String name) {
    }

    public static void onButtonClick(Context context, String name) {
    }

    public static void onItemClick(Context context, String name) {

    }

    public static void onMessageClick(Context context, String name) {

    }

    public static void onMoreClick(Context context, String name) {

    }

    public static void onMyCouponClick(Context context, String name) {

    }

    public static void onHomeClick(Context context, String name) {

    }

    public static void onMenuClick(Context context, String name) {

    }

    public static void onRedeemCouponClick(Context context, String name) {

    }

    public static void onLoyalCourseClick(Context context, String name) {

    }

    public static void onLoyalVideoClick(Context context, String name) {

    }

}
