/*
 * Builds a root view for an activity from an optional top view and a content view. The arrangement
 * depends on the ViewHost interface, which the activity may or may not implement. Each view is
 * wrapped in its own frame before it is added, and a null view is simply left out.
 */
package com.zenretec.capsule.base.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ActivityLayouts {

    public static boolean isHostActivity(Activity activity) {
        return activity instanceof ViewHost;
    }

    @SuppressWarnings("unchecked")
    public static View getHostView(Activity activity) {
        if (activity instanceof ViewHost) {
            // The cast is unchecked, so at run time the host view must actually be a View or the
            // return cast throws.
            Object hostView = ((ViewHost<View>) activity).getHostView();
            return hostView != null ? (View) hostView : null;
        }
        return null;
    }

    private static boolean isTopAttached(Activity activity) {
        // Activities that do not implement ViewHost get the stacked vertical arrangement.
        return activity instanceof ViewHost && ((ViewHost<View>) activity).isTopLayout();
    }

    public static ViewGroup buildLayout(Activity activity, View topView, View contentView) {
        if (isTopAttached(activity)) {
            // Content fills the frame and the top view is laid over it
            ViewGroup frame = createMatchFrame(activity);
            // Content is added before the top view because a FrameLayout draws later children over
            // earlier ones.
            addBottomView(activity, frame, contentView);
            addTopView(activity, frame, topView);
            return frame;
        } else {
            // The top wrapper is added first so it sits above the content in the vertical stack.
            ViewGroup linear = createVerticalLayout(activity);
            addTopView(activity, linear, topView);
            addBottomView(activity, linear, contentView);
            return linear;
        }
    }

    private static void addTopView(Context context, ViewGroup parent, View topView) {
        if (topView != null) {
            ViewGroup wrapFrame = createWrapFrame(context);
            // Width matches the parent, while height follows the top view's own content.
            wrapFrame.addView(topView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(wrapFrame);
        }
    }

    private static void addBottomView(Context context, ViewGroup parent, View contentView) {
        if (contentView != null) {
            // Fills the parent in both directions, so in the vertical stack it takes the space
            // below the top view.
            ViewGroup fillFrame = createFillFrame(context);
            fillFrame.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(fillFrame);
        }
    }

    private static ViewGroup createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Root for the overlay case, matching the parent in both directions.
     */
    private static ViewGroup createMatchFrame(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    private static ViewGroup createWrapFrame(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private static ViewGroup createFillFrame(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
