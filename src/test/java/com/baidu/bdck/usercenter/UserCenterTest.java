package com.baidu.bdck.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.bdck.usercenter.util.AccountCache;
import com.baidu.bdck.usercenter.util.AccountUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.evrira.doyao.skeleton.LifecycleCallback;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user centre module (a skeleton initializer): at start it loads the account cached on disk
 * when the passport session is that account's,
 * its navigator answers from the passport session, and shutdown in the main process clears the
 * cache.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The account notices go to the skeleton's observers. Until the app's own component starts the
     * skeleton, a component with no observers stands in.
     */
    @Before
    public void startSkeleton() {
        try {
            Skeleton.getComponent();
        } catch (IllegalStateException notStarted) {
            Skeleton.init((Skeleton.SkeletonComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{Skeleton.SkeletonComponent.class, Skeleton.AccountObserverProvider.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getName().equals("getApplication")) {
                                return app;
                            }
                            return method.getName().equals("getAccountObservers") ? Collections.emptySet() : null;
                        }
                    }));
        }
    }

    @After
    public void signOut() {
        SapiAccountManager.getInstance().setSession(null);
    }

    @Test
    public void startLoadsTheCachedAccountAndMainProcessShutdownClearsIt() {
        Account cached = new Gson().fromJson("{\"user_id\":\"42\",\"token\":\"tk\"}", Account.class);
        AccountUtil.saveUserInfoToLocal(app, cached);
        LifecycleCallback module = new UserModule();

        module.initialize(app, true);
        assertNull(AccountCache.getInstance().getAccount());

        SapiAccountManager.getInstance().setSession(new SapiAccount("42", "bduss", "kk"));
        module.initialize(app, true);
        assertEquals("42", AccountCache.getInstance().getAccount().getUser_id());
        assertTrue(AccountCache.getInstance().hasAccountLogin());

        module.shutdown(app, false);
        assertNotNull(AccountUtil.getUserInfoFromLocal(app));
        module.shutdown(app, true);
        assertNull(AccountUtil.getUserInfoFromLocal(app));
    }

    @Test
    public void navigatorAnswersFromThePassportSession() {
        final List<String> answers = new ArrayList<String>();
        Account.LoginCallback callback = new Account.LoginCallback() {
            @Override
            public void onLoggedIn() {
                answers.add("cached");
            }

            @Override
            public void onNotLoggedIn() {
                answers.add("signed out");
            }
        };
        UserCenterNavigator navigator = new UserCenterNavigator();
        AccountCache.getInstance().loadAccount(new Gson().fromJson("{\"user_id\":\"7\"}", Account.class));

        assertFalse(navigator.checkHasLogin(app));
        navigator.getAccount(callback);

        SapiAccountManager.getInstance().setSession(new SapiAccount("7", "bduss", "kk"));
        assertTrue(navigator.checkHasLogin(app));
        navigator.getAccount(callback);
        assertEquals("[signed out, cached]", answers.toString());
    }
}
