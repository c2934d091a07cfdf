// Stand-in for the dexposed method-hook callback (com.baidu.matt.dexposed.XC_MethodHook): what a
// hook does before and after the method it hooks.
package com.baidu.matt.dexposed;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        public Object thisObject;
        public Object[] args;
    }
}
