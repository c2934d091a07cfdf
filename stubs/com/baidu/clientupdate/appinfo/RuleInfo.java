// Stand-in for the Baidu update SDK's prompt rule (com.baidu.clientupdate.appinfo.RuleInfo).
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class RuleInfo implements Serializable {
}
