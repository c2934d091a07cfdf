package com.zenronex.ikk.wxapi;

/**
 * 微信支付回调页面：微信把支付结果交给这个类名，处理与WXEntryActivity相同
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
