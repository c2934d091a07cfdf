// Stand-in for the Baidu common library's hook target lookup (com.baidu.common.hook.HookTarget):
// names the response-handler method to hook on this build, or null for none. The stand-in
// library has no such method to name.
package com.baidu.common.hook;

public class HookTarget {
    public static String getMethodName() {
        return null;
    }
}
