package com.evrira.doyao.skeleton;

import android.app.Application;

/**
 * 模块生命周期回调：initialize 随 Skeleton.initModules 运行，shutdown 在模块关闭时调用。
 */
public interface LifecycleCallback extends Initializer {

    void shutdown(Application application, boolean isMainProcess);
}
