// Stand-in for the Baidu passport SDK's result base (com.baidu.sapi2.result.SapiResult): a code
// and a message.
package com.baidu.sapi2.result;

public class SapiResult {
    public static final int RESULT_CODE_SUCCESS = 0;
    /** The code of a login that no one completed (the stand-in has no passport server). */
    public static final int RESULT_CODE_CANCELED = -301;

    public int resultCode;
    public String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
