package com.zenronex.ikk.stat;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.IkkApp;

/**
 * 行为统计：页面号和动作号作为一次事件交给统计服务
 */
public class ActionLogger {

	public static void log(int page, int action) {
		Skeleton.getComponent().getStatistics().onEvent(IkkApp.getInstance(), "action_" + page, "" + action);
	}
}
