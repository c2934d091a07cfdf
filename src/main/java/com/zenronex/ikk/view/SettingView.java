/*
 * Shows the settings screen: two linked switches for auto-login and save-password that are stored
 * in preferences, a logout button shown only while a user id is set, and rows that open the login
 * or profile, about and guide screens. The update row runs CourseApi off the UI thread and stores
 * its answer in updateUrl. A usable answer opens a confirm dialog whose OK downloads the APK with
 * a progress bar and starts the package installer. The isResume and isOnPause flags decide when
 * toasts are shown. init must run before setListener and onResume, because both use the views it
 * looks up.
 */
package com.zenronex.ikk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.f.ExternalStorage;
import com.zenronex.ikk.f.NetworkState;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.view.custom.WiperSwitch;
import com.zenronex.ikk.view.custom.WiperSwitch.OnChangedListener;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.UIManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

/**
 * 设置视图
 */
public class SettingView extends BaseView {
    /**
     * Kept linked by their listeners: turning auto-login on also checks save-password, and turning
     * save-password off also unchecks auto-login.
     */
    WiperSwitch ws_save_password;
    WiperSwitch ws_auto_login;
    Button exit_login;
    private View auto_login_container;
    private View save_pwd_container;
    private View my_info;
    private View app_info;
    private View update;
    private View welcome_page;
    private View accounts_binding;
    /**
     * True from each onResume until a runnable clears it 1000 ms later. While it is set, the
     * switch listeners still write preferences but skip their toasts, so restoring the stored
     * values is not announced.
     */
    boolean isResume;
    /**
     * Created anew by each downLoadApk call and dismissed when the download fails or succeeds.
     */
    ProgressDialog pd;
    /**
     * Written on the update task's background thread and read on the UI thread. Null or blank
     * means no answer, "notUpdate" means the app is current, and any other value is used as the
     * download URL.
     */
    String updateUrl;

    public SettingView(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public int getMyId() {
        return 70;
    }

    @Override
    protected void init() {
        // Inflated before the lookups below; onResume later scrolls this same group back to the
        // top.
        showMiddle = (ViewGroup) View.inflate(context, R.layout.setting_middle,
                null);
        ws_save_password = (WiperSwitch) findViewById(R.id.ws_save_password);
        ws_auto_login = (WiperSwitch) findViewById(R.id.ws_auto_login);
        auto_login_container = findViewById(R.id.auto_login_container);
        save_pwd_container = findViewById(R.id.save_pwd_container);
        my_info = findViewById(R.id.my_info);
        app_info = findViewById(R.id.app_info);
        update = findViewById(R.id.update);
        welcome_page = findViewById(R.id.welcome_page);
        accounts_binding = findViewById(R.id.accounts_binding);
        exit_login = (Button) findViewById(R.id.exit_login);
    }

    /**
     * 当帐号未登录时，点击个人信息，让用户登录
     */
    final void jumpMyInfo() {
        // A uid that is null, empty or whitespace counts as logged out, so the user is sent to
        // LoginView instead of the profile.
        if (StringUtils.isBlank(ViewGlobals.uid)) {
            UIManager.getInstance().changView(LoginView.class, null);
        } else {
            UIManager.getInstance().changView(MySelfInfo.class, null);
        }
    }

    /**
     * Set by onPause and cleared at the start of onResume. Most toasts check it, so replies that
     * arrive after the screen is left, such as network results or dialog taps, stay silent.
     */
    boolean isOnPause = false;

    @Override
    public void onPause() {
        isOnPause = true;
        super.onPause();
    }

    @Override
    public void onResume(int resumeType) {
        isOnPause = false;
        // Removes the about screen, keyed by its simple class name, each time this screen resumes.
        UIManager.getInstance().removeView(IKK_about.class.getSimpleName());
        if (StringUtils.isBlank(ViewGlobals.uid)) {
            exit_login.setVisibility(View.GONE);
        } else {
            exit_login.setVisibility(View.VISIBLE);
        }
        isResume = true;
        // Both preferences default to false when they were never written.
        boolean auto = shared.getBoolean("is_auto_login", false);
        boolean save = shared.getBoolean("is_save_password", false);
        // These restores happen while isResume is true, so the switch listeners do not show toasts
        // for them.
        ws_save_password.setChecked(save);
        ws_auto_login.setChecked(auto);
        showMiddle.scrollTo(0, 0);
        // After 1000 ms isResume is cleared, and later switch changes show toasts again.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isResume = false;
            }
        }, 1000);
        super.onResume(resumeType);
    }

    /**
     * 退出登录
     */
    final void logOut() {
        // Confirmation dialog: only the OK button logs the user out, and cancel changes nothing.
        final Dialog builder = new Dialog(context, R.style.Dialog);
        LinearLayout layout = (LinearLayout) View.inflate(context,
                R.layout.quit_login_window, null);
        layout.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        layout.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
                // Hides the logout button right away, then clears the global user through
                // ViewGlobals.clearUser before the success toast.
                exit_login.setVisibility(View.GONE);
                ViewGlobals.clearUser();
                if (!isOnPause) {
                    myToast.showToast(R.string.quit_login_success);
                }
            }
        });
        builder.setContentView(layout);
        // Touches outside the dialog do not close it, so it closes only through its buttons.
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    final void showUpdateDialog() {
        // Reached only from updateApp's onPostExecute, once updateUrl holds a value other than
        // blank or "notUpdate".
        final Dialog builder = new Dialog(context, R.style.Dialog);
        LinearLayout layout = (LinearLayout) View.inflate(context,
                R.layout.update_app_window, null);
        Button update_ok = (Button) layout.findViewById(R.id.update_ok);
        Button update_cancle = (Button) layout.findViewById(R.id.update_cancel);
        update_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    builder.dismiss();
                    // The download starts only when ExternalStorage reports storage as mounted;
                    // otherwise a no-sdcard toast is shown.
                    if (ExternalStorage.isMounted()) {
                        downLoadApk();
                    } else if (!isOnPause) {
                        myToast.showToast(R.string.no_sdcard);
                    }
                } catch (Exception e) {
                    // Any exception thrown while starting the download shows the failure toast and
                    // dismisses both dialogs.
                    if (!isOnPause) {
                        myToast.showToast(R.string.download_fail);
                    }
                    pd.dismiss();
                    builder.dismiss();
                }
            }
        });
        update_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setContentView(layout);
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    /**
     * 更新客户端版本
     */
    final void updateApp() {
        new AsyncTask<Void, Void, Void>() {
            private Dialog loading;

            @Override
            protected void onPreExecute() {
                // Reset before each check, so a URL from an earlier run cannot be taken as this
                // run's answer.
                updateUrl = null;
                loading = LoadingDialogs.showLoading(context);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // With no network, updateUrl stays null, which onPostExecute reports as network
                // unavailable.
                if (NetworkState.isAvailable(context)) {
                    updateUrl = new CourseApi().getUpdateUrl();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loading.dismiss();
                // There are three outcomes: blank gives the network toast, exactly "notUpdate"
                // gives the already-updated toast, and anything else is taken as the APK URL and
                // opens the confirm dialog.
                if (StringUtils.isBlank(updateUrl)) {
                    if (!isOnPause) {
                        myToast.showToast(R.string.network_unavailable);
                    }
                } else if ("notUpdate".equals(updateUrl)) {
                    if (!isOnPause) {
                        myToast.showToast(R.string.is_update);
                    }
                } else {
                    showUpdateDialog();
                }
            }
        }.execute();
    }

    @Override
    protected void setListener() {
        auto_login_container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row only flips the switch; the preference itself is written in the
                // switch's change listener.
                if (ws_auto_login.isChecked()) {
                    ws_auto_login.setChecked(false);
                } else {
                    ws_auto_login.setChecked(true);
                }
            }
        });
        save_pwd_container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ws_save_password.isChecked()) {
                    ws_save_password.setChecked(false);
                } else {
                    ws_save_password.setChecked(true);
                }
            }
        });
        // Turning auto-login on also checks save-password if it is off, because auto-login is kept
        // only together with a saved password.
        ws_auto_login.setOnChangedListener(new OnChangedListener() {

            @Override
            public void onChanged(boolean isTrigger, WiperSwitch wiperSwitch, boolean checkState) {
                Editor editor = shared.edit();
                if (checkState) {
                    if (!ws_save_password.isChecked()) {
                        ws_save_password.setChecked(true);
                    }
                    editor.putBoolean("is_auto_login", true);
                    if (!isResume) {
                        myToast.showToast(R.string.auto_login_is_open);
                    }
                } else {
                    editor.putBoolean("is_auto_login", false);
                    if (!isResume) {
                        myToast.showToast(R.string.auto_login_is_close);
                    }
                }
                // commit writes the change synchronously before the listener returns.
                editor.commit();
            }
        });
        ws_save_password.setOnChangedListener(new OnChangedListener() {

            @Override
            public void onChanged(boolean isTrigger, WiperSwitch wiperSwitch, boolean checkState) {
                Editor editor = shared.edit();
                if (checkState) {
                    editor.putBoolean("is_save_password", true);
                    if (!isResume) {
                        myToast.showToast(R.string.save_password_is_open);
                    }
                } else {
                    // Mirror of the auto-login rule: a password that is no longer saved cannot
                    // back auto-login, so auto-login is unchecked too.
                    if (ws_auto_login.isChecked()) {
                        ws_auto_login.setChecked(false);
                    }
                    editor.putBoolean("is_save_password", false);
                    if (!isResume) {
                        myToast.showToast(R.string.save_password_is_close);
                    }
                }
                editor.commit();
            }
        });
        my_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpMyInfo();
            }
        });
        exit_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The uid is checked again on tap, so a blank uid gives the not-logged-in toast
                // instead of opening the dialog.
                if (StringUtils.isBlank(ViewGlobals.uid)) {
                    if (!isOnPause) {
                        myToast.showToast(R.string.not_login);
                    }
                } else {
                    logOut();
                }

            }
        });
        app_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIManager.getInstance().changView(IKK_about.class, null);
            }
        });
        update.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateApp();
            }
        });
        welcome_page.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bundle passes action "setting" to GuideView.
                Bundle mData = new Bundle();
                mData.putString("action", "setting");
                UIManager.getInstance().changView(GuideView.class, mData);
            }
        });
        accounts_binding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Account binding only shows a hint toast and opens no screen.
                if (!isOnPause) {
                    myToast.showToast(R.string.accounts_binding_hint);
                }
            }
        });
    }

    protected void downLoadApk() {
        // The horizontal style shows byte progress, which onLoading fills in.
        pd = new ProgressDialog(context);
        pd.setTitle(R.string.loading);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.show();
        FinalHttp fh = new FinalHttp();
        // Timeout of 5000 with zero retries, so the first failed attempt goes straight to
        // onFailure.
        fh.configTimeout(5000);
        fh.configRequestExecutionRetryCount(0);
        // Saved as ikk.apk in the app's private files directory, which is why onSuccess widens the
        // file's read permission.
        fh.download(updateUrl, new File(context.getFilesDir(), "ikk.apk").getAbsolutePath(), new AjaxCallBack<File>() {

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (!isOnPause) {
                    myToast.showToast(R.string.network_unavailable);
                }
                pd.dismiss();
                super.onFailure(t, strMsg);
            }

            @Override
            public void onLoading(long count, long current) {
                // Both longs are cast to int on each callback. For example, count 2,000,000 and
                // current 500,000 show the bar at 25%.
                pd.setMax((int) count);
                pd.setProgress((int) current);
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(File f) {
                pd.dismiss();
                // Readable by all users, so the installer, which runs as another app, can open a
                // file kept in this app's private directory.
                f.setReadable(true, false);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // The APK MIME type makes this view intent resolve to the package installer.
                i.setDataAndType(Uri.fromFile(f),
                        "application/vnd.android.package-archive");
                // The installer is started and the hosting context, cast to Activity, is finished.
                context.startActivity(i);
                ((Activity) context).finish();
                super.onSuccess(f);
            }
        });
    }
}
