package com.baidu.matt.APPMonitor;

import android.view.View;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;

import org.json.JSONObject;

/**
 * 点击：hook View.performClick，记录被点击的 View 类与 id 名
 */
class ClickMonitor implements Monitor {

    private boolean active;
    private boolean hooked;

    @Override
    public void start() {
        active = true;
        if (hooked) {
            return;
        }
        hooked = true;
        DexposedBridge.findAndHookMethod(View.class, "performClick", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                if (!active) {
                    return;
                }
                View view = (View) param.thisObject;
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                Reporter.report("click", new JSONObject().put("view", view.getClass().getName()).put("id", id));
            }
        });
    }

    @Override
    public void pause() {
        active = false;
    }

    @Override
    public void resume() {
        active = true;
    }
}
