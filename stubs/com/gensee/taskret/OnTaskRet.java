// Stand-in for the Gensee live SDK's task result (com.gensee.taskret.OnTaskRet).
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean success, int code, String desc);
}
