package com.zenronex.ikk.common;

import com.zenronex.ikk.api.request.ServiceApi;

/** 见ServiceApi.buildAvatarUrl */
public class UrlBuilder {

	/** 用户的小头像地址 */
	public static String buildHeadUrl(long uid) {
		return ServiceApi.buildAvatarUrl(uid, false);
	}
}
