package com.zenronex.ikk.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调事件：WXEntryActivity收到微信的响应后在此总线上发出，登录和支付页面订阅
 */
public class WXRespEvents {

	private static final EventBus bus = new EventBus();

	public static EventBus getBus() {
		return bus;
	}

	public static class WXResponse {
		public BaseResp resp;

		public WXResponse(BaseResp resp) {
			this.resp = resp;
		}
	}
}
