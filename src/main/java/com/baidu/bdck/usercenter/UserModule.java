/*
 * Dagger module that supplies itself as a LifecycleCallback in a set binding and supplies a
 * singleton AccountNavigator. On initialize it resets AccountCache and then loads an account, so
 * observers see ACCOUNT_RESET followed by ACCOUNT_LOAD. On shutdown in the main process it deletes
 * the local account file. The static baseUrl is read by UrlCommand.getInstance and must be set
 * before that first call.
 */
package com.baidu.bdck.usercenter;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.bdck.usercenter.util.AccountCache;
import com.baidu.bdck.usercenter.util.AccountUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.evrira.doyao.skeleton.LifecycleCallback;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountNavigator;

import dagger.Provides;
import dagger.multibindings.IntoSet;

import javax.inject.Singleton;

import org.json.JSONObject;

@dagger.Module
public class UserModule implements LifecycleCallback {
    /**
     * Read once, when UrlCommand builds its singleton; later assignments do not change the URLs
     * already built.
     */
    public static String baseUrl;
    public static JSONObject baiduAccountString;

    /**
     * @Provides(type= Provides.Type.SET)
     * 标记该方法为set类型返回，即可被multibinder获取
     */
    @Provides @IntoSet
    @Singleton
    public LifecycleCallback providesLifecycleCallback() {
        // The module object itself is the callback, so the instance Dagger holds receives
        // initialize and shutdown.
        return this;
    }

    /**
     * 模块初始化：重置并加载本地缓存的账号
     */
    @Override
    public void initialize(Application application, boolean mainProcess) {
        // The session is read before the reset, and its uid is compared with the cached user_id
        // below.
        SapiAccount baiduAccount = SapiAccountManager.getInstance().getSession();
        //加载缓存
        AccountCache.getInstance().resetAccount();
        // A matching session loads whatever the local file holds; otherwise null is loaded. A
        // missing or unreadable file loads null, which still fires ACCOUNT_LOAD.
        if (baiduAccount != null && AccountUtil.getUserInfoFromLocal(application) != null
                && TextUtils.equals(AccountUtil.getUserInfoFromLocal(Skeleton.getApplication()).getUser_id(), baiduAccount.uid)) {
            // This reads and decodes the file again; the value loaded comes from this read, not
            // from the reads in the condition.
            AccountCache.getInstance().loadAccount(AccountUtil.getUserInfoFromLocal(application));
        } else {
            // Reached with no session, no readable file, or a different user_id, so a cached
            // account from another user is never loaded.
            AccountCache.getInstance().loadAccount(null);
        }
    }

    /**
     * 模块关闭：主进程内清除本地缓存的账号
     */
    @Override
    public void shutdown(Application application, boolean inMainProcess) {
        // Because the file is deleted only here, the next initialize after a main-process shutdown
        // finds no file and loads null.
        if (inMainProcess) {
            AccountUtil.clearUserInfoFromLocal(application);
        }
    }

    /**
     * 提供单例的账号导航实现
     */
    @Provides
    @Singleton
    AccountNavigator providesUserNavigator() {
        // @Singleton scope makes the component reuse the first navigator instead of calling this
        // again.
        return new UserCenterNavigator();
    }
}
