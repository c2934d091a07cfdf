package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.baidu.matt.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 控制台下发的方法 hook：每项 {"class": 类名, "method": 方法名}，调用时记录方法与参数。
 */
class DynamicHook {

    static void apply(JSONArray cases, final IParameterSerializer serializer) {
        for (int i = 0; i < cases.length(); i++) {
            JSONObject item = cases.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                Class<?> klass = Class.forName(item.optString("class"));
                String name = item.optString("method");
                for (final Method m : klass.getDeclaredMethods()) {
                    if (!m.getName().equals(name)) {
                        continue;
                    }
                    DexposedBridge.hookMethod(m, new XC_MethodHook() {
                        @Override
                        protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                            Reporter.report("dynamic", new JSONObject().put("method", m.toString())
                                    .put("args", serializer.serialize(param.args)));
                        }
                    });
                }
            } catch (ClassNotFoundException e) {
                Logger.error("DynamicHook " + item, e);
            }
        }
    }
}
