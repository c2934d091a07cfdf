/*
 * Static front to the statistics object from Skeleton.getComponent(): session start and end, a
 * login event labelled with the login type, and generic events keyed by an event id. Every named
 * event wrapper forwards its id to onEvent with a null label, so they differ only in name.
 * saveFailedHost records a fixed event id with the host as label. Each call fetches the component
 * and its statistics anew, and the class keeps no state of its own.
 */
package com.zenronex.ikk.stat;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;

/**
 * 一些埋点行为
 */

public class SkeletonHelper {

    /**
     * Hands the context to the statistics session start; endSession below hands it to the matching
     * session end.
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
        // Uses the fixed event id "login" with type as the label, so logins of every kind fall
        // under one event and are told apart by label.
        Skeleton.getComponent().getStatistics().onEvent(context, "login", type);
    }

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

    /**
     * 统计事件：经Skeleton的统计服务记下事件名。下面几组名称都记同一种事件。
     */
    public static void onEvent(Context context, String eventId) {
        // The third argument is the label: null here, while login and saveFailedHost pass one.
        Skeleton.getComponent().getStatistics().onEvent(context, eventId, null);
    }

    /**
     * Same effect as onEvent under another name; the wrappers below work the same way.
     */
    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void logEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onUserCenterEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onMessageEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void logHomeNavEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void logSearchEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void logCourseListEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackPayEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackTrialEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackVoteEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    /** 连接失败的服务器，作为事件的标签记下 */
    public static void saveFailedHost(Context context, String host) {
        // The event id is fixed, so all failed hosts gather under one event and differ only in
        // their label.
        Skeleton.getComponent().getStatistics().onEvent(context, "connect_failed_host", host);
    }

    /**
     * The noop hooks below have empty bodies like the click hooks above: they send nothing.
     */
    public static void noopC(Context context, String name) {
    }

    public static void noopD(Context context, String name) {
    }

    public static void noopE(Context context, String name) {
    }

    public static void noopI(Context context, String name) {
    }

    public static void noopJ(Context context, String name) {
    }

    public static void noopK(Context context, String name) {
    }

    public static void noopL(Context context, String name) {
    }

    public static void noopM(Context context, String name) {
    }

    public static void noopN(Context context, String name) {
    }

    public static void noopP(Context context, String name) {
    }

    public static void noopR(Context context, String name) {
    }

    public static void noopS(Context context, String name) {
    }

    public static void noopT(Context context, String name) {
    }

}
