// Stand-in for the Baidu passport SDK's web-login result (com.baidu.sapi2.shell.result.WebAuthResult).
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
}
