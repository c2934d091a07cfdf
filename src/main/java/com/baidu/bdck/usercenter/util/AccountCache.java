/*
 * Process-wide holder of the current Account. It is also the single path by which account changes
 * are forwarded to Skeleton.onAccountChanged with a FireType. Each mutator sets the field before
 * notifying, so observers calling getAccount see the new state. Only resetAccount(Account) also
 * writes the account to the local file.
 */
package com.baidu.bdck.usercenter.util;

import android.support.annotation.Nullable;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountObserver;

public class AccountCache {

    /**
     * Null means no account, and hasAccountLogin depends on exactly that.
     */
    private Account account;

    private static AccountCache accountCache;

    public static AccountCache getInstance() {
        if (accountCache == null) {
            accountCache = new AccountCache();
        }
        return accountCache;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    /**
     * 加载缓存的账号
     */
    public void loadAccount(Account account) {
        // A null argument still fires ACCOUNT_LOAD, with a null id and token, so observers learn
        // that loading finished even when nothing was cached.
        if (account == null) {
            this.account = null;
            onAccountChanged(null, null, AccountObserver.FireType.ACCOUNT_LOAD);
        } else {
            this.account = account;
            onAccountChanged(account.getUser_id(), account.getToken(), AccountObserver.FireType.ACCOUNT_LOAD);
        }
    }

    /**
     * 账户登录时通知
     *
     * @param account
     */
    public void loginAccount(Account account) {
        // A null argument is ignored: the field keeps its old value and no notification fires.
        if (account != null) {
            this.account = account;
            onAccountChanged(account.getUser_id(), account.getToken(), AccountObserver.FireType.ACCOUNT_LOGIN);
        }
    }

    /**
     * 账户登出时通知
     */
    public void logoutAccount() {
        account = null;
        onAccountChanged(null, null, AccountObserver.FireType.ACCOUNT_LOGOUT);
    }

    /**
     * 账户退出登录时通知
     */
    public void resetAccount() {
        account = null;
        onAccountChanged(null, null, AccountObserver.FireType.ACCOUNT_RESET);
    }

    /**
     * 通知外部账号变更
     *
     * @param accountId
     * @param token
     * @param fireType
     */
    private void onAccountChanged(String accountId, String token, AccountObserver.FireType fireType) {
        // Every notification in this class passes through here, carrying the user_id and token of
        // the new account or nulls.
        Skeleton.onAccountChanged(accountId, token, fireType);
    }

    /**
     * 获取当前是否登录
     */
    public boolean hasAccountLogin() {
        return getAccount() != null;
    }

    /**
     * 重置account并保存到本地，然后使用onAccountChanged通知外部当前变更
     */
    public void resetAccount(Account account) {
        // The account must be non-null, because the notification dereferences it. The file save
        // swallows its own errors, so the notification fires even if the write failed.
        this.account = account;
        AccountUtil.saveUserInfoToLocal(Skeleton.getApplication(), account);
        onAccountChanged(account.getUser_id(), account.getToken(), AccountObserver.FireType.ACCOUNT_RESET);
    }
}
