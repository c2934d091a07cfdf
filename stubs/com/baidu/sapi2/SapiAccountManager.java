// Stand-in for the Baidu passport SDK's session holder (com.baidu.sapi2.SapiAccountManager).
// No passport server is reachable, so nobody is signed in until a run or a test hands in an
// account: setSession() signs in at once, setLoginAnswer() makes the next login page or
// PassportSDK.startLogin() answer with a sign-in instead of a failure.
package com.baidu.sapi2;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private SapiAccount session;
    private SapiAccount loginAnswer;
    private final SapiAccountService accountService = new SapiAccountService(this);

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    public synchronized SapiAccount getSession() {
        return session;
    }

    public String getSession(String key) {
        return getSession(key, null);
    }

    public synchronized String getSession(String key, String defaultValue) {
        String value = session == null ? null : session.getSapiAccountInfo(key);
        return value == null ? defaultValue : value;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public synchronized void logout() {
        session = null;
    }

    /** Signs the given account in (null signs out). */
    public synchronized void setSession(SapiAccount account) {
        session = account;
    }

    /** The account that the next login answers with; null makes logins fail. */
    public synchronized void setLoginAnswer(SapiAccount account) {
        loginAnswer = account;
    }

    /** Ends a login: signs the answer in and returns it, or returns null when none was set. */
    synchronized SapiAccount takeLoginAnswer() {
        SapiAccount account = loginAnswer;
        loginAnswer = null;
        if (account != null) {
            session = account;
        }
        return account;
    }
}
