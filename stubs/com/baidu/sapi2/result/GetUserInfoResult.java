// Stand-in for the Baidu passport SDK's user-info result (com.baidu.sapi2.result.GetUserInfoResult).
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    public static final int RESULT_CODE_BDUSS_EXPIRED = 400021;

    public String uid;
    public String displayname;
    public String portraitHttps;
}
