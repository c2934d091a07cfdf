/*
 * Lets the user choose one of five notify-time values and keeps a single check mark on the chosen
 * row. The choice is stored in preferences under "NOTICETIME" as 600, 1800, 3600, 86400 or 0,
 * which is the option's length in seconds, with 0 for never. onResume reads the value back to
 * place the check. Each row's click handler writes the new value and then calls saveNoticeTime,
 * which sends it with the "IFDISTURB" flag to ServiceApi.registerPush and shows a toast with the
 * outcome.
 */
package com.zenronex.ikk.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.utils.preference.PreferenceUtils;

import org.apache.http.Header;

public class NotifyTimeSettingFragment extends ToolBarFragment {

    private View tenMinuteOption;
    private View thirtyMinuteOption;
    private View oneHourOption;
    private View oneDayOption;
    private View neverOption;
    private View tenMinuteCheck;
    private View thirtyMinuteCheck;
    private View oneHourCheck;
    private View oneDayCheck;
    private View neverCheck;
    /**
     * Holds the last value read from "NOTICETIME" in onResume; the click handlers write the
     * preference directly, not this field.
     */
    private int noticeTime;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.activity_notify_time_setting, null);
        bindViews(contentView);
        return contentView;
    }

    protected void bindViews(View rootView)
    {
        setActionBarTitle(R.string.notify_time);

        tenMinuteOption = rootView.findViewById(R.id.rl_select_time0);
        thirtyMinuteOption = rootView.findViewById(R.id.rl_select_time1);
        oneHourOption = rootView.findViewById(R.id.rl_select_time2);
        oneDayOption = rootView.findViewById(R.id.rl_select_time3);
        neverOption = rootView.findViewById(R.id.rl_select_time4);

        tenMinuteCheck = rootView.findViewById(R.id.tv_icon_time0);
        thirtyMinuteCheck = rootView.findViewById(R.id.tv_icon_time1);
        oneHourCheck = rootView.findViewById(R.id.tv_icon_time2);
        oneDayCheck = rootView.findViewById(R.id.tv_icon_time3);
        neverCheck = rootView.findViewById(R.id.tv_icon_time4);

        setOptionListeners();
    }

    @Override
    public void onResume() {
        // Defaults to 10 * 60 = 600 when nothing is stored, so a first visit shows the ten-minute
        // row checked.
        noticeTime = PreferenceUtils.getInt(getActivity(), "NOTICETIME", 10 * 60);
        // Each case shows one check and hides the other four; a stored value outside these five
        // matches no case and leaves the checks as the layout set them.
        switch (noticeTime)
        {
            case 0:
                tenMinuteCheck.setVisibility(View.GONE);
                thirtyMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.VISIBLE);
                break;
            case 10 * 60:
                tenMinuteCheck.setVisibility(View.VISIBLE);
                thirtyMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.GONE);
                break;
            case 30 * 60:
                tenMinuteCheck.setVisibility(View.GONE);
                thirtyMinuteCheck.setVisibility(View.VISIBLE);
                oneHourCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.GONE);
                break;
            case 60 * 60:
                tenMinuteCheck.setVisibility(View.GONE);
                thirtyMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.VISIBLE);
                oneDayCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.GONE);
                break;
            case 24 * 60 * 60:
                tenMinuteCheck.setVisibility(View.GONE);
                thirtyMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.VISIBLE);
                neverCheck.setVisibility(View.GONE);
                break;
        }

        super.onResume();
    }

    protected void setOptionListeners()
    {
        // Every handler follows the same pattern: isShown() is false for a hidden check, so only a
        // change of selection writes the preference and calls the server, while tapping the
        // already checked row just hides the others again.
        tenMinuteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!tenMinuteCheck.isShown())
                {
                    tenMinuteCheck.setVisibility(View.VISIBLE);
                    // The preference must be written before saveNoticeTime, because that method
                    // reads "NOTICETIME" back to build the request.
                    PreferenceUtils.setInt(getActivity(), "NOTICETIME", 10 * 60);
                    saveNoticeTime();
                }

                thirtyMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.GONE);
            }
        });
        thirtyMinuteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!thirtyMinuteCheck.isShown())
                {
                    thirtyMinuteCheck.setVisibility(View.VISIBLE);
                    PreferenceUtils.setInt(getActivity(), "NOTICETIME", 30 * 60);
                    saveNoticeTime();
                }

                tenMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.GONE);
            }
        });
        oneHourOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!oneHourCheck.isShown())
                {
                    oneHourCheck.setVisibility(View.VISIBLE);
                    PreferenceUtils.setInt(getActivity(), "NOTICETIME", 60 * 60);
                    saveNoticeTime();
                }

                tenMinuteCheck.setVisibility(View.GONE);
                thirtyMinuteCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.GONE);
            }
        });
        oneDayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!oneDayCheck.isShown())
                {
                    oneDayCheck.setVisibility(View.VISIBLE);
                    // 24 * 60 * 60 = 86400, the same constant onResume matches for the one-day
                    // row.
                    PreferenceUtils.setInt(getActivity(), "NOTICETIME", 24 * 60 * 60);
                    saveNoticeTime();
                }

                tenMinuteCheck.setVisibility(View.GONE);
                thirtyMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.GONE);
                neverCheck.setVisibility(View.GONE);
            }
        });
        neverOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!neverCheck.isShown())
                {
                    neverCheck.setVisibility(View.VISIBLE);
                    // 0 is the value onResume maps to the never row.
                    PreferenceUtils.setInt(getActivity(), "NOTICETIME", 0);
                    saveNoticeTime();
                }

                tenMinuteCheck.setVisibility(View.GONE);
                thirtyMinuteCheck.setVisibility(View.GONE);
                oneHourCheck.setVisibility(View.GONE);
                oneDayCheck.setVisibility(View.GONE);
            }
        });
    }

    private void saveNoticeTime(){
        // The stored boolean is sent as 1 or 0, and is false when unset.
        boolean ifDisturb = PreferenceUtils.getBoolean(getActivity(), "IFDISTURB", false);
        int disturb = 0;
        if(ifDisturb)
            disturb = 1;

        // Reads back the value the click handler has just written; the 600 default applies only if
        // nothing was stored.
        int push = PreferenceUtils.getInt(getActivity(), "NOTICETIME", 600);

        // The handler receives the fragment as weakTarget, and both show methods return early when
        // it is null or no longer attached to an activity, so no toast is made without a context.
        ServiceApi.registerPush(IkkApp.getInstance().getSessionId(), AppConfig.refreshToken, disturb, push, new WeakResponseHandler<Fragment>(this){

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t, Fragment weakTarget) {
                // Neither outcome changes the stored preference or the check mark; only the toast
                // text differs.
                showFailure(statusCode, headers, response, t, weakTarget);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, Fragment weakTarget) {
                showSuccess(statusCode, headers, response, weakTarget);
            }

            public void showFailure(int statusCode, Header[] headers, String response, Throwable t, Fragment weakTarget){
                if(weakTarget == null || weakTarget.getActivity() == null)
                    return;
                Toast.makeText(weakTarget.getActivity(), "设置失败", Toast.LENGTH_LONG).show();
            }

            public void showSuccess(int statusCode, Header[] headers, String response, Fragment weakTarget){
                if(weakTarget == null || weakTarget.getActivity() == null)
                    return;
                Toast.makeText(weakTarget.getActivity(), "设置成功", Toast.LENGTH_LONG).show();
            }
        });
    }
}
