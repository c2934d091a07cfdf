package com.zenronex.ikk.activity.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.utils.preference.PreferenceUtils;

import org.apache.http.Header;

/**
 * 保存夜间免打扰设置：把勾选状态写入"IFDISTURB"，再连同提醒时间一起向服务器重新注册推送
 */
class SaveNightDisturbTask extends AsyncTask<Void, Void, Integer> {

	private final NightDisturbSettingFragment fragment;
	private final Context context;
	private final boolean disturb;

	SaveNightDisturbTask(NightDisturbSettingFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity().getApplicationContext();
		// 以界面上的勾选为准
		this.disturb = fragment.enabledIndicator.getVisibility() == View.VISIBLE;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		PreferenceUtils.putBoolean(context, "IFDISTURB", disturb);
		return PreferenceUtils.getInt(context, "NOTICETIME", 600);
	}

	@Override
	protected void onPostExecute(Integer noticeTime) {
		ServiceApi.registerPush(IkkApp.getInstance().getSessionId(), AppConfig.refreshToken, disturb ? 1 : 0, noticeTime,
				new WeakResponseHandler<Fragment>(fragment) {

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable t, Fragment target) {
						Toast.makeText(context, "设置失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response, Fragment target) {
						Toast.makeText(context, "设置成功", Toast.LENGTH_LONG).show();
					}
				});
	}
}
