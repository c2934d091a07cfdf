// Stand-in for the Baidu passport SDK's user-info result (com.baidu.sapi2.result.GetUserInfoResult).
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    public String portraitHttps;
}
