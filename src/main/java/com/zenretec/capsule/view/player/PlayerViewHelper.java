/*
 * Attaches a player's overlay view to its video container, using the hosting activity only when it
 * implements PlayerHost. The host may supply an overlay and the id of a FrameLayout inside the
 * container. When that id resolves, the overlay goes straight into it; otherwise both views are
 * wrapped in a new FrameLayout.
 */
package com.zenretec.capsule.view.player;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 播放器共用方法
 */
public class PlayerViewHelper {

    private static boolean isHostActivity(Activity activity) {
        return activity instanceof PlayerHost;
    }

    public static View getOverlayView(Activity activity)
    {
        // Anything other than a PlayerHost, or a host whose overlay is not a View, gives null.
        if (isHostActivity(activity))
        {
            Object overlay = ((PlayerHost<?>) activity).getOverlayView();
            if (overlay instanceof View)
            {
                return (View) overlay;
            }
        }
        return null;
    }

    private static int getContainerId(Activity activity)
    {
        // Zero means the activity names no container, and attachOverlay then falls back to
        // wrapping.
        return isHostActivity(activity) ? ((PlayerHost<?>) activity).getContainerId() : 0;
    }

    /**
     * 播放器包裹：将播放器的附属view进行处理和包裹
     */
    public static ViewGroup attachOverlay(Activity activity, View overlay, ViewGroup container)
    {
        // Full width, content height, pinned to the bottom-left, so the overlay sits along the
        // bottom edge of the video.
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        overlayParams.gravity= Gravity.BOTTOM | Gravity.LEFT;

        int containerId = getContainerId(activity);
        if (containerId != 0)
        {
            // findViewById also checks the container itself, so a container whose own id matches,
            // and which is a FrameLayout, receives the overlay directly.
            View target = container.findViewById(containerId);
            if (target instanceof FrameLayout)
            {
                ((FrameLayout) target).addView(overlay, overlayParams);
                return container;
            }
        }

        // In this fallback the container must have no parent yet, since Android throws when a view
        // that already has a parent is added again. The overlay is added second, so it draws above
        // the full-size video.
        FrameLayout frameLayout = new FrameLayout(activity);

        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(container, videoParams);
        frameLayout.addView(overlay, overlayParams);

        return frameLayout;
    }
}
