/*
 * Base activity that gives each screen a toast helper, one lazily built loading dialog and a
 * translucent status bar switch, and ties screens into session statistics. onResume starts a
 * statistics session and records this activity in ActivityHolder when isStatisticsEnabled allows,
 * then shows the forced logout dialog if LoginConfig flags it; onPause ends the session. onDestroy
 * clears the holder entry only if it still points here, and dismisses the dialog before calling
 * super.
 */
package com.zenronex.ikk.activity.abase;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.account.LoginConfig;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.view.custom.MyToast;
import com.zenronex.ikk.view.tips.LoadingDialog;

public class BaseActivity extends FragmentActivity{

    /**
     * Created in onCreate, so showToast cannot be used before that point.
     */
    protected MyToast toast;
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = new MyToast(this);
    }

    /**
     * Subclasses return false to skip both the session calls and registration in ActivityHolder.
     */
    protected boolean isStatisticsEnabled(){
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isStatisticsEnabled()){
            SkeletonHelper.endSession(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isStatisticsEnabled()){
            SkeletonHelper.startSession(this);
            ActivityHolder.getInstance().setActivity(this);
        }
        if(LoginConfig.getInstance().forceLogout)
            IkkApp.getInstance().showForceLogoutDialog();
    }

    @Override
    protected void onDestroy() {
        // The equality check keeps a newer activity that already replaced this one in the holder
        // from being cleared.
        if(ActivityHolder.getInstance().getActivity() != null && ActivityHolder.getInstance().getActivity().equals(this)) {
            ActivityHolder.getInstance().setActivity(null);
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    public LoadingDialog showLoadingDialog(){
        return showLoadingDialog((String)null);
    }

    public LoadingDialog showLoadingDialog(int resID){
        return showLoadingDialog(getString(resID));
    }

    /**
     * The dialog is built once and reused. When the window check below fails, the message is not
     * applied, yet the same instance is still returned to the caller.
     */
    public LoadingDialog showLoadingDialog(String message){
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.dialog_common);
        }
        // 只有窗口仍然有效时才显示，避免BadTokenException
        if(loadingDialog != null && getWindow() != null && getWindow().getDecorView().getWindowToken() != null) {
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        // The field is reset to null only after a successful dismiss, so the next show builds a
        // fresh dialog; if the dialog is not showing or the window token is gone, the old instance
        // is kept.
        if(loadingDialog != null && loadingDialog.isShowing() && getWindow() != null && getWindow().getDecorView().getWindowToken() != null)
        try {
            loadingDialog.dismiss();
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(int messageId){
        toast.showToast(messageId);
    }

    public void showToast(String message){
        toast.showToast(message);
    }

    /**
     * 设置透明状态栏
     * @param translucentStatus boolean 是否透明
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean translucentStatus) {
        // Below KitKat this does nothing; otherwise only the translucent status bit is set or
        // cleared, and the other window flags are kept.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            if(translucentStatus)
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            else
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

}
