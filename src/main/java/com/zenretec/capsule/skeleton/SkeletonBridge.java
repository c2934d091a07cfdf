package com.zenretec.capsule.skeleton;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;

public class SkeletonBridge {
    /**
     * 将打开请求转交给Skeleton组件处理
     *
     * @param context    context
     * @param sessionId  sessionId
     * @param sessionExt sessionExt
     */
    public static void launch(Context context, String sessionId,
                              String sessionExt) {
        // Static entry point that forwards all three arguments unchanged to the Skeleton router's
        // open call.
        Skeleton.getComponent().getStatistics()
                .onEvent(context, sessionId, sessionExt);
    }
}
