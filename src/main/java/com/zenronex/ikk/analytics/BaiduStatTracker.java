/*
 * Implements Navigator by forwarding every callback unchanged to the matching static StatService
 * call, and it keeps no state of its own. Named page starts and ends pass the page name straight
 * through. Session start and end on a Context become onResume and onPause. The Fragment page
 * overloads make the same two calls for a fragment, and onEvent passes the id and name as given.
 */
package com.zenronex.ikk.analytics;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;
import com.evrira.doyao.skeleton.navigation.Navigator;

/**
 * 百度统计代码封装
 */
public class BaiduStatTracker implements Navigator {
    
    @Override
    public void onPageStart(Context context, String name) {
        StatService.onPageStart(context, name);
    }

    @Override
    public void onPageEnd(Context context, String name) {
        StatService.onPageEnd(context, name);
    }
    
    @Override
    public void startSession(Context context) {
        StatService.onResume(context);
    }

    @Override
    public void endSession(Context context) {
        StatService.onPause(context);
    }

    @Override
    public void startPage(Fragment fragment) {
        StatService.onResume(fragment);
    }

    @Override
    public void endPage(Fragment fragment) {
        StatService.onPause(fragment);
    }

    
    @Override
    public void onEvent(Context context, String id, String name) {
        StatService.onEvent(context, id, name);
    }
}
