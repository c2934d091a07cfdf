// Stand-in for the dexposed runtime hook engine (com.baidu.matt.dexposed.DexposedBridge). Hooking
// methods of a running VM is the engine's native work, which the stand-in doesn't rebuild: it
// says the device can't hook (canDexposed() is false), and only remembers hooks it is given.
package com.baidu.matt.dexposed;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DexposedBridge {
    private static final Map<Member, List<XC_MethodHook>> hooks = new HashMap<Member, List<XC_MethodHook>>();

    private DexposedBridge() {
    }

    public static boolean canDexposed() {
        return false;
    }

    /** Returns the hook as its unhook handle. */
    public static synchronized Object hookMethod(Member method, XC_MethodHook callback) {
        List<XC_MethodHook> list = hooks.get(method);
        if (list == null) {
            list = new ArrayList<XC_MethodHook>();
            hooks.put(method, list);
        }
        list.add(callback);
        return callback;
    }

    /** The last element is the callback; those before it are the parameter types (Class or class name). */
    public static Object findAndHookMethod(Class<?> clazz, String name, Object... parameterTypesAndCallback) {
        if (parameterTypesAndCallback.length == 0
                || !(parameterTypesAndCallback[parameterTypesAndCallback.length - 1] instanceof XC_MethodHook)) {
            throw new IllegalArgumentException("no callback defined");
        }
        XC_MethodHook callback = (XC_MethodHook) parameterTypesAndCallback[parameterTypesAndCallback.length - 1];
        Class<?>[] types = new Class<?>[parameterTypesAndCallback.length - 1];
        try {
            for (int i = 0; i < types.length; i++) {
                Object t = parameterTypesAndCallback[i];
                types[i] = t instanceof Class ? (Class<?>) t : Class.forName((String) t, false, clazz.getClassLoader());
            }
            Method method = clazz.getDeclaredMethod(name, types);
            return hookMethod(method, callback);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
