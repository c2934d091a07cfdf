package com.zenronex.ikk.stats;

/** 统计事件，见stat.StatHelper */
public class StatsUtil extends com.zenronex.ikk.stat.StatHelper {
}
