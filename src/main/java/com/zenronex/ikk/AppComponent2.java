/*
 * Wires the application's object graph: each Builder module is turned into a
 * javax.inject.Provider, and the AppComponent getters hand out objects from those providers.
 * initialize assigns the providers in dependency order, because each factory is given the provider
 * fields as they are at that moment. For example, launchComponentProvider takes
 * applicationProvider, and the ApiService provider takes retrofitProvider. Providers wrapped in
 * dagger.internal.DoubleCheck create their object on the first get() and return that same object
 * afterwards. Set-valued getters combine single providers through dagger.internal.SetFactory.
 */
package com.zenronex.ikk;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.baidu.bdck.usercenter.UserModule;
import com.baidu.bdck.usercenter.UserModule_ProvidesLifecycleCallbackFactory;

import com.evrira.doyao.skeleton.ApplicationFactory;
import com.evrira.doyao.skeleton.ComponentFactory;
import com.evrira.doyao.skeleton.Initializer;
import com.evrira.doyao.skeleton.LifecycleCallback;
import com.evrira.doyao.skeleton.PackageInfoFactory;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.app.Marker;
import com.evrira.doyao.skeleton.http.ApiService;
import com.evrira.doyao.skeleton.http.ApiServiceFactory;
import com.evrira.doyao.skeleton.http.InteractorModule;
import com.evrira.doyao.skeleton.http.RetrofitFactory;
import com.evrira.doyao.skeleton.navigation.Navigator;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.analytics.AnalyticsModule;
import com.zenronex.ikk.analytics.AnalyticsModuleProvideFactory;
import com.zenronex.ikk.ext.image.ImageModule;
import com.zenronex.ikk.ext.image.ProvideGlideLoaderFactory;
import com.zenronex.ikk.ext.image.ProvideImageServiceFactory;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadManager;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadStrategy;
import com.zenronex.ikk.share.ShareModule;
import com.zenronex.ikk.share.ShareModuleProvideFactory;

import java.util.Set;

public final class AppComponent2 implements AppComponent {
    /**
     * One of the two contributions to the Initializer set returned by getInitializers. It comes
     * from the skeleton config.
     */
    private javax.inject.Provider<Initializer> skeletonInterceptorProvider;
    private javax.inject.Provider<LifecycleCallback> userLifecycleProvider;
    private javax.inject.Provider<Set<Initializer>> interceptorSetProvider;
    /**
     * Wrapped in DoubleCheck, so the application, the Marker provider and the account-observer
     * provider all share one LaunchComponent.
     */
    private javax.inject.Provider<LaunchComponent> launchComponentProvider;
    // 应用实例级对象（实现了Application类）
    private javax.inject.Provider<Application> applicationProvider;
    // 应用实例Info
    private javax.inject.Provider<PackageInfo> packageInfoProvider;
    private javax.inject.Provider<Marker> appCallbacksProvider;
    // --------------
    // interactorModule
    // --------------
    // 网络连接组件
    private javax.inject.Provider<retrofit2.Retrofit> retrofitProvider;
    // 接口事务处理类
    private javax.inject.Provider<ApiService> interactorProvider;
    // --------------
    // 其它Module
    // --------------
    // 用户账户管理相关
    private javax.inject.Provider<AccountObserver> accountObserverProvider;
    // 汇总了所有的账户管理回调接口
    private javax.inject.Provider<Set<AccountObserver>> accountObserverSetProvider;
    private javax.inject.Provider<ShareApi> shareProvider;
    /**
     * Typed as Navigator even though it comes from AnalyticsModule. getStatistics returns its
     * value.
     */
    private javax.inject.Provider<Navigator> analyticsProvider;

    /**
     * First link of the image chain: the Glide-based strategy feeds the ImageLoadManager, which
     * feeds the skeleton ImageLoader. All three are memoized.
     */
    private javax.inject.Provider<ImageLoadStrategy> imageLoaderBaseProvider;
    private javax.inject.Provider<ImageLoadManager> imageLoaderProvider;
    private javax.inject.Provider<com.evrira.doyao.skeleton.image.ImageLoader> imageHelperProvider;

    /**
     * Set to true in the static block, so the constructor skips its null check on the builder.
     */
    private static final boolean assertionsOff;
    static {
        assertionsOff = true;
    }

    /**
     * Private, so instances come only from Builder.build, which fills every unset module before
     * passing itself in.
     */
    private AppComponent2(Builder builder) {
        if (!assertionsOff) {
            if (builder == null) {
                throw new AssertionError();
            }
        }
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    // 初始化组件所有绑定。
    private void initialize(final Builder builder) {
        // Must come before launchComponentProvider, which captures this field's current value.
        this.applicationProvider = ApplicationFactory.create(builder.skeletonConfig);
        // DoubleCheck reads the PackageInfo once and caches it for the life of this component.
        this.packageInfoProvider = dagger.internal.DoubleCheck.provider(PackageInfoFactory.create(builder.skeletonConfig));

        // Needs applicationProvider already assigned. Both appCallbacksProvider and
        // accountObserverProvider read it afterwards, so all three share this single
        // LaunchComponent.
        this.launchComponentProvider = dagger.internal.DoubleCheck.provider(AppBindingsFactory.create(builder.appModule, this.applicationProvider));

        this.appCallbacksProvider = PlatformFactory.create(builder.appModule, this.launchComponentProvider);
        // interactorModule
        this.retrofitProvider = RetrofitFactory.create(builder.interactorModule);
        // Depends on retrofitProvider, so that provider is assigned on the line before.
        this.interactorProvider = ApiServiceFactory.create(builder.interactorModule, this.retrofitProvider);
        // 其它Module


        this.shareProvider = ShareModuleProvideFactory.create(builder.shareModule);
        this.analyticsProvider = AnalyticsModuleProvideFactory.create(builder.analyticsModule);

        // ImageLoader
        this.imageLoaderBaseProvider = dagger.internal.DoubleCheck.provider(ProvideGlideLoaderFactory.create(builder.imageModule));
        // Receives the already-memoized Glide strategy provider, so every ImageLoadManager call
        // goes through the same strategy instance.
        this.imageLoaderProvider = dagger.internal.DoubleCheck.provider(
                com.zenronex.ikk.ext.image.ProvideImageLoaderFactory.create(builder.imageModule, imageLoaderBaseProvider));
        this.imageHelperProvider = dagger.internal.DoubleCheck.provider(
                ProvideImageServiceFactory.create(builder.imageModule, imageLoaderProvider));

        this.skeletonInterceptorProvider = ComponentFactory.create(builder.skeletonConfig);
        // Memoized, so each Initializer set built from interceptorSetProvider holds the same
        // lifecycle callback object.
        this.userLifecycleProvider = dagger.internal.DoubleCheck.provider(UserModule_ProvidesLifecycleCallbackFactory.create(builder.userModule));
        // The set's contributions, skeletonInterceptorProvider and userLifecycleProvider, must
        // already be assigned; getInitializers returns this set.
        this.interceptorSetProvider = dagger.internal.SetFactory.<Initializer>builder(2, 0).addProvider(skeletonInterceptorProvider)
                .addProvider((javax.inject.Provider) userLifecycleProvider).build();
        // 账户观察提供
        this.accountObserverProvider = AccountObserverFactory.create(builder.appModule, launchComponentProvider);
        // A set with one contribution, taken from accountObserverProvider on each get(). It is the
        // value getAccountObservers returns.
        this.accountObserverSetProvider = dagger.internal.SetFactory.<AccountObserver>builder(1, 0).addProvider(accountObserverProvider).build();
    }
    @Override
    public Application getApplication() {
        // Each getter simply calls get() on its provider. Getters backed by DoubleCheck return the
        // same object on every call.
        return this.applicationProvider.get();
    }

    @Override
    public ApiService getApiService() {
        return interactorProvider.get();
    }

    @Override
    public ShareApi getShareApi() {
        return shareProvider.get();
    }

    @Override
    public Navigator getStatistics() {
        return analyticsProvider.get();
    }

    @Override
    public com.evrira.doyao.skeleton.image.ImageLoader getImageLoader() {
        // Goes through the memoized three-step image chain built in initialize.
        return imageHelperProvider.get();
    }

    @Override
    public Set<Initializer> getInitializers() {
        // The SetFactory asks both contributing providers on each call, so the result has at most
        // two elements.
        return interceptorSetProvider.get();
    }

    @Override
    public Set<AccountObserver> getAccountObservers() {
        return accountObserverSetProvider.get();
    }

    /**
     * Holds the module instances that initialize reads. Only skeletonConfig must be supplied by
     * the caller.
     */
    public static final class Builder {
        private Skeleton.SkeletonModule skeletonConfig;
        private AppModule appModule;
        private InteractorModule interactorModule;
        private ShareModule shareModule;
        private AnalyticsModule analyticsModule;

        private ImageModule imageModule;
        private UserModule userModule;
        // 构造器
        private Builder() { }

        /**
         * Throws IllegalStateException when skeletonConfig is unset. Every other null module gets
         * a new default instance before the component is built.
         */
        public AppComponent build() {
            if (skeletonConfig == null) {
                throw new IllegalStateException(Skeleton.SkeletonModule.class.getCanonicalName() + " must be set");
            }
            if (appModule == null) {
                this.appModule = new AppModule();
            }
            if (interactorModule == null) {
                this.interactorModule = new InteractorModule();
            }
            if (shareModule == null) {
                this.shareModule = new ShareModule();
            }
            if (analyticsModule == null) {
                this.analyticsModule = new AnalyticsModule();
            }

            if (imageModule == null) {
                this.imageModule = new ImageModule();
            }
            if (userModule == null) {
                this.userModule = new UserModule();
            }

            return new AppComponent2(this);
        }

        // 设定骨架配置
        public Builder setSkeletonConfig(Skeleton.SkeletonModule skeletonConfig) {
            // Preconditions.checkNotNull throws NullPointerException at once, so a null config
            // fails here rather than later in build.
            this.skeletonConfig = dagger.internal.Preconditions.checkNotNull(skeletonConfig);
            return this;
        }
    }
}
