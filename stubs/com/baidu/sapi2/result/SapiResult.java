// Stand-in for the Baidu passport SDK's result base (com.baidu.sapi2.result.SapiResult).
package com.baidu.sapi2.result;

public class SapiResult {
    /** The code of a login that no one completed (the stand-in has no passport server). */
    public static final int RESULT_CODE_CANCELED = -301;
}
