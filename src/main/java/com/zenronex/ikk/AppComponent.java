package com.zenronex.ikk;

import com.evrira.doyao.skeleton.Skeleton;

/**
 * 应用的依赖图，AppComponent2 为其实现
 */
public interface AppComponent extends Skeleton.SkeletonComponent, Skeleton.InitializerProvider,
        Skeleton.AccountObserverProvider {
}
