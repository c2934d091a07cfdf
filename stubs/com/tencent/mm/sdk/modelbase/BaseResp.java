// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp): the type
// of the request it answers and an error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
