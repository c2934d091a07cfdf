/*
 * A startup hook that Skeleton.initModules runs with the application and whether the current
 * process is the main one.
 */
package com.evrira.doyao.skeleton;

import android.app.Application;

public interface Initializer {

    void initialize(Application application, boolean isMainProcess);
}
