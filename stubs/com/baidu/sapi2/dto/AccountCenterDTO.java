// Stand-in for the Baidu passport SDK's account-centre request (com.baidu.sapi2.dto.AccountCenterDTO).
package com.baidu.sapi2.dto;

public class AccountCenterDTO {
    public String bduss;
}
