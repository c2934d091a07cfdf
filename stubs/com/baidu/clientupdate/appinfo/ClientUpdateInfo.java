// Stand-in for the Baidu update SDK's update offer (com.baidu.clientupdate.appinfo.ClientUpdateInfo):
// mStatus "1" offers a new version, "0" none; mIsForceUpdate "1" forces it.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {
    public String mStatus;
    public String mIsForceUpdate;
    public String mVername;
    public String mReverson;
    public String mChangelog;
    public String mDownurl;
}
