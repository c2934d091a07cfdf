/*
 * A process-wide access point to the app's dependency component. init stores one
 * SkeletonComponent, and the static getters then hand it out, cast to whichever provider interface
 * a caller needs. The getters throw IllegalStateException until init has run, and a second init is
 * rejected. initModules runs every Initializer from the component's set at startup, and
 * onAccountChanged forwards account changes to every registered AccountObserver.
 */
package com.evrira.doyao.skeleton;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.evrira.doyao.common.util.ProcessUtils;
import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.app.AppManager;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.evrira.doyao.skeleton.http.ApiService;
import com.evrira.doyao.skeleton.http.InteractorModule;
import com.evrira.doyao.skeleton.image.ImageLoader;
import com.evrira.doyao.skeleton.navigation.Navigator;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoSet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Set;

import javax.inject.Qualifier;
import javax.inject.Singleton;

public class Skeleton {

    private final SkeletonComponent component;

    private Skeleton(SkeletonComponent component) {
        this.component = component;
    }

    /**
     * Set once by init; no method here clears it.
     */
    private static Skeleton instance;

    public static void init(SkeletonComponent skeletonComponent) {
        if (instance != null) {
            throw new IllegalStateException("has initialized");
        }
        instance = new Skeleton(skeletonComponent);
    }

    private static Skeleton getInstance() {
        if (instance == null) {
            throw new IllegalStateException("skeleton not initialized");
        }
        return instance;
    }

    public static SkeletonComponent getComponent() {
        return getInstance().component;
    }

    public static <C> C get(Class<C> type) {
        // The component must also implement C; otherwise Class.cast throws ClassCastException.
        return type.cast(getComponent());
    }

    public static Application getApplication() {
        return getComponent().getApplication();
    }

    public static void initModules(Application application) {
        // Computed once and passed to every initializer.
        boolean isMainProcess = ProcessUtils.isMainProcess(application);

        // The component must implement InitializerProvider. The set's iteration order decides the
        // order in which the initializers run.
        Set<Initializer> initializers = get(InitializerProvider.class).getInitializers();
        for (Initializer initializer : initializers) {
            initializer.initialize(application, isMainProcess);
        }
    }

    public interface SkeletonComponent {

        Application getApplication();

        ApiService getApiService();

        ShareApi getShareApi();

        Navigator getStatistics();

        ImageLoader getImageLoader();
    }

    public interface InitializerProvider {
        Set<Initializer> getInitializers();
    }

    /**
     * 通知所有账户观察者账户变更。需先 init，且组件须实现 AccountObserverProvider。
     */
    public static void onAccountChanged(String accountId, String token, AccountObserver.FireType fireType) {
        for (AccountObserver observer : get(AccountObserverProvider.class).getAccountObservers()) {
            observer.onAccountChanged(accountId, token, fireType);
        }
    }

    public interface AccountObserverProvider {
        Set<AccountObserver> getAccountObservers();
    }

    @Module(includes = InteractorModule.class)
    public static class SkeletonModule {

        private final Application application;

        /**
         * Holds the application given here; every provides method reads from it.
         */
        public SkeletonModule(Application application) {
            this.application = application;
        }

        @Provides
        Application provideApplication(){
            return application;
        }

        @Provides
        @Singleton
        PackageInfo providePackageInfo(){
            return ProcessUtils.getPackageInfo(application);
        }

        @Provides @IntoSet
        Initializer provideInitializer(){
            return new AppManager();
        }

    }

    @Qualifier
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Dispatch {
    }

}
