package com.evrira.doyao.skeleton.account;

public interface AccountObserver {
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
