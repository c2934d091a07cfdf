/*
 * Text response handler that holds its target weakly. It forwards success and failure to the
 * target-aware abstract overloads only while that target can still take them. An Activity must be
 * neither finishing nor destroyed, and the destroyed check applies only on API 17 and later. A
 * support Fragment must be added and not being removed, and any other target type is always
 * served. When the target is gone or fails these checks, the response is silently dropped.
 */
package com.zenronex.ikk.api;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public abstract class WeakResponseHandler<WeakTarget> extends TextHttpResponseHandler {

    protected WeakReference<WeakTarget> weakReference;

    public WeakResponseHandler(WeakTarget target) {
        weakReference = new WeakReference<WeakTarget>(target);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        if (weakReference != null && weakReference.get() != null) {
            WeakTarget target = weakReference.get();
            if (target instanceof Activity) {
                Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    // isDestroyed exists only from API 17, so older versions rely on the
                    // isFinishing check alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                        if (!activity.isDestroyed()) {
                            onFailure(statusCode, headers, content, error, weakReference.get());
                        }
                    } else {
                        onFailure(statusCode, headers, content, error, weakReference.get());
                    }

                }
            } else if (target instanceof android.support.v4.app.Fragment) {
                Fragment fragment = (Fragment) target;
                if (fragment.isAdded() && !fragment.isRemoving())
                    onFailure(statusCode, headers, content, error, weakReference.get());
            } else
                onFailure(statusCode, headers, content, error, weakReference.get());
        }
    }

    /**
     * This is an overload, not an override. It takes the live target as its last argument and runs
     * only after the checks above pass.
     */
    public abstract void onFailure(int statusCode, Header[] headers, String content, Throwable error, WeakTarget target);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String body) {
        if (weakReference != null && weakReference.get() != null) {
            WeakTarget target = weakReference.get();
            if (target instanceof Activity) {
                Activity activity = (Activity) target;
                // These are the same checks as in onFailure. The two sets must stay in step so
                // that success and failure reach the target under the same conditions.
                if (!activity.isFinishing())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                        if (!activity.isDestroyed()) {
                            onSuccess(statusCode, headers, body, target);
                        }
                    } else {
                        onSuccess(statusCode, headers, body, target);
                    }

            } else if (target instanceof Fragment) {
                Fragment fragment = (Fragment) target;
                if (fragment.isAdded() && !fragment.isRemoving())
                    onSuccess(statusCode, headers, body, target);
            } else
                onSuccess(statusCode, headers, body, target);
        }
    }
    public abstract void onSuccess(int statusCode, Header[] headers, String body, WeakTarget target);
}
