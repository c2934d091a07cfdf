/*
 * Resolves a code string to a readable label through a fixed chain of exact string comparisons,
 * and falls back to the code itself when no entry matches. It holds no state, so getChannelName
 * gives the same answer whatever the call order.
 */
package com.zenronex.ikk.utils;

import android.text.TextUtils;

public class ChannelNames {

    /**
     * Callers must pass a non-null value, because trim() runs before any check and null throws a
     * NullPointerException instead of reaching the fallback.
     */
    public static String getChannelName(String channelNumber) {
        // Trimming lets padded input still match. For example, "  1011148b " becomes "1011148b"
        // and hits its branch below, and this trimmed form is also what the fallback returns.
        channelNumber = channelNumber.trim();
        String channelName;
        // Matching is exact and case-sensitive, so "1011216A" matches nothing. Each code in the
        // chain appears once, so reordering the branches changes no result, and a new code needs
        // only one more branch before the final else.
        if(channelNumber.equals("1011216a")) {
            channelName = "传课官方";
        } else if(channelNumber.equals("1011216b")) {
            channelName = "传课wap_android";
        } else if(channelNumber.equals("1011148b")) {
            channelName = "91助手";
        } else if(channelNumber.equals("1011182a")) {
            channelName = "360应用中心";
        } else if(channelNumber.equals("1011214a")) {
            channelName = "豌豆荚";
        }  else if(channelNumber.equals("1011215a")) {
            channelName = "小米应用商店";
        }  else if(channelNumber.equals("1011217a")) {
            channelName = "三星应用市场";
        } else if(channelNumber.equals("1011148a")) {
            channelName = "百度手机助手";
        } else if(channelNumber.equals("1011220a")) {
            channelName = "华为应用中心";
        } else if(channelNumber.equals("1011221a")) {
            channelName = "魅族应用中心";
        } else if(channelNumber.equals("1011222a")) {
            channelName = "木蚂蚁";
        } else if(channelNumber.equals("1011223a")) {
            channelName = "安智";
        } else if(channelNumber.equals("1011224a")) {
            channelName = "应用汇";
        } else if(channelNumber.equals("1011225a")) {
            channelName = "MoBo";
        } else if(channelNumber.equals("1011226a")) {
            channelName = "应用宝";
        } else if(channelNumber.equals("1011148c")) {
            channelName = "安卓市场";
        } else if(channelNumber.equals("1011227a")) {
            channelName = "乐商店";
        } else if(channelNumber.equals("1011228a")) {
            channelName = "机锋市场";
        } else if(channelNumber.equals("1011229a")) {
            channelName = "N多网";
        } else if(channelNumber.equals("1011230a")) {
            channelName = "金山词霸";
        } else if(channelNumber.equals("1011231a")) {
            channelName = "人人网";
        } else if(channelNumber.equals("1011232a")) {
            channelName = "Google Play";
        } else if(channelNumber.equals("1011233a")) {
            channelName = "中国电信天翼";
        } else if(channelNumber.equals("1011234a")) {
            channelName = "中国联通沃商店";
        } else if(channelNumber.equals("1011235a")) {
            channelName = "中国移动MM";
        } else if(channelNumber.equals("1011236a")) {
            channelName = "无觅阅读";
        } else if(channelNumber.equals("1011237a")) {
            channelName = "当乐网";
        } else if(channelNumber.equals("1011238a")) {
            channelName = "优亿市场";
        } else if(channelNumber.equals("1011239a")) {
            channelName = "3G安卓市场";
        } else if(channelNumber.equals("1011240a")) {
            channelName = "非凡软件";
        } else if(channelNumber.equals("1011241a")) {
            channelName = "宝瓶网";
        } else if(channelNumber.equals("1011242a")) {
            channelName = "UC应用商店";
        } else if(channelNumber.equals("1011243a")) {
            channelName = "安卓在线";
        } else if(channelNumber.equals("1011244a")) {
            channelName = "安卓商店";
        } else if(channelNumber.equals("1011245a")) {
            channelName = "OPPO NearMe";
        } else if(channelNumber.equals("1011249a")) {
            channelName = "网易应用中心";
        } else if(channelNumber.equals("1011250a")) {
            channelName = "搜狐应用中心";
        } else if(channelNumber.equals("1011248a")) {
            channelName = "金立易用汇";
        } else if(channelNumber.equals("1011251a")) {
            channelName = "云OS";
        } else if(channelNumber.equals("1011310a")) {
            channelName = "历趣市场";
        } else if(channelNumber.equals("1011246a")) {
            channelName = "酷派软件商店";
        } else if(channelNumber.equals("1011247a")) {
            channelName = "海信应用商店";
        } else if(channelNumber.equals("1011252a")) {
            channelName = "苏宁应用商店";
        } else {
            channelName =null;
        }

        // An unknown code comes back unchanged apart from trimming: "999" returns "999" and an
        // empty string returns an empty string, so this method never returns null.
        return !TextUtils.isEmpty(channelName)? channelName : channelNumber;
    }

}
