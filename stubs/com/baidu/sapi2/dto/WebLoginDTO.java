// Stand-in for the Baidu passport SDK's login request (com.baidu.sapi2.dto.WebLoginDTO).
package com.baidu.sapi2.dto;

import java.util.ArrayList;
import java.util.List;

public class WebLoginDTO {
    public String loginType;
    public List<String> extraParams = new ArrayList<String>();
}
