/*
 * Puts the Baidu wallet SDK and Baidu LBS pay behind one lazily created instance. init registers a
 * WalletListenerImpl with the wallet. That listener opens wallet pages in LightappBrowseActivity
 * and answers the wallet's login requests through XkLoginHelper's web auth. pay forwards the
 * parameter map to doPolymerPay and passes the result on through a wrapper that ignores a null
 * callback.
 */
package com.zenretec.capsule.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.lbspay.BaiduLBSPay;
import com.baidu.android.lbspay.LBSPayBack;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.ILightappInvokerCallback;
import com.baidu.wallet.api.ILocationCallback;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.api.IWalletFacade;
import com.baidu.wallet.api.IWalletListener;
import com.baidu.wallet.lightapp.business.LightappBrowseActivity;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.XkLoginHelper;

import java.util.Map;
import java.util.Set;

public class PayManager {
	private static PayManager instance;
	
	/**
	 * The second null check runs under the class lock, so two threads that both saw null do not
	 * each create an instance.
	 */
	public static PayManager getInstance(){
		if(instance==null){
			synchronized (PayManager.class) {
				if(instance==null){
					instance=new PayManager();
				}
			}
		}
		return instance;
	}
	
	class WalletListenerImpl implements IWalletListener{
		Context context;
		public WalletListenerImpl(Context context) {
			this.context=context;
		}
		@Override
		public boolean startPage(String url) {
			Intent intent = new Intent(context, LightappBrowseActivity.class);
			intent.putExtra("jump_url", url);
			// The app's start sets the wallet up with the application context, which has no task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		@Override
		public void login(final ILoginBackListener listener) {
			// A successful web login reports code 0 with the current BDUSS from XkLoginHelper. A
			// failure reports -1 with a not-logged-in message. Both results are cast to
			// WebAuthResult.
			XkLoginHelper.loginWithWebAuth(new WebAuthListener() {
				@Override
				public void onSuccess(SapiResult arg0) {
					onAuthSuccess((WebAuthResult) arg0);
				}
				@Override
				public void onFailure(SapiResult arg0) {
					onAuthFailure((WebAuthResult) arg0);
				}
				public void onAuthSuccess(WebAuthResult result){
					if(listener!=null){
						String bduss = XkLoginHelper.getBduss();
						listener.onSuccess(0, bduss);
					}
				}
				public void onAuthFailure(WebAuthResult result){
					if(listener!=null){
						listener.onFail(-1, "用户未登录");
					}
				}
			});
		}

		/**
		 * Share and location requests from the wallet are declined by returning false.
		 */
		@Override
		public boolean callShare(Activity arg0, Map<String, String> arg1, ILightappInvokerCallback arg2) {
			return false;
		}

		@Override
		public boolean getCurrentLocation(ILocationCallback arg0) {
			return false;
		}

		@Override
		public Set<String> getMethodList() {
			return null;
		}

		@Override
		public void lightappInvoke(Context arg0, String arg1, ILightappInvokerCallback arg2) {
			
		}
	}
	
	/**
	 * 初始化钱包SDK
	 */
	public void init(Context context){
		IWalletFacade instance = BaiduWallet.getInstance();
		// The SDK's debug mode is turned on only when ApiConstants.DEBUG is set.
		if (ApiConstants.DEBUG) {
			instance.setDebugOn(context, true);
		}
		// The listener keeps the context given here and uses it to start wallet pages.
		instance.initWallet(new WalletListenerImpl(context), context, "YOUR_WALLET_APP_ID");
	}
	
	public void pay(Context context,Map<String,String> param,PayCallback callback){
		BaiduLBSPay.getInstance().doPolymerPay(context, new LbsPayCallbackWrapper(callback), param);
	}
	
	/**
	 * Marker type, so callers of pay pass a PayManager-specific callback while the SDK still
	 * receives a plain LBSPayBack.
	 */
	interface PayCallback extends LBSPayBack{
	}
	
	class LbsPayCallbackWrapper implements LBSPayBack{
		private LBSPayBack callback;
		
		LbsPayCallbackWrapper(LBSPayBack callback){
			this.callback=callback;
		}

		@Override
		public void onPayResult(int retCode, String retMsg) {
			// A null callback is allowed; the result is then dropped.
			if(callback!=null){
				callback.onPayResult(retCode, retMsg);
			}
		}
	}
}
