package com.evrira.doyao.skeleton.account;

/**
 * 登录账户，由 AccountUtil 以 Gson 存入本地缓存文件
 */
public class Account {

    private String user_id;
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    /**
     * AccountNavigator.getAccount 的结果回调
     */
    public interface LoginCallback {
        /**
         * 已登录，且本地有缓存账户
         */
        void onLoggedIn();

        /**
         * 未登录
         */
        void onNotLoggedIn();
    }
}
