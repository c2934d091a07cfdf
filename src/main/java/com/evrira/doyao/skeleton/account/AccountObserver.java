package com.evrira.doyao.skeleton.account;

public interface AccountObserver {

    /**
     * 账户变更时由 Skeleton.onAccountChanged 调用；登出和重置时 accountId 与 token 为 null。
     */
    void onAccountChanged(String accountId, String token, FireType fireType);

    /**
     * Which account change fired; declaration order fixes each constant's ordinal.
     */
    enum FireType {
        ACCOUNT_LOAD,

        ACCOUNT_LOGIN,

        ACCOUNT_LOGOUT,

        ACCOUNT_RESET
    }
}
