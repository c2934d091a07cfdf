package com.zenronex.ikk;

import com.evrira.doyao.skeleton.Skeleton;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric makes a new Application for every test in the same class loader, while Skeleton
 * keeps the component of the first one and refuses a second init. Before each Application is
 * made, this clears that component, as a new process would start without it.
 */
public class SkeletonReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = Skeleton.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
