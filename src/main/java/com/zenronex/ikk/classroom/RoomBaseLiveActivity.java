/*
 * Base activity for live rooms, built on RoomNetStatusActivity. In onCreate it marks the window
 * secure, keeps the screen on, takes the LiveRoomManager singleton and registers a phone-state
 * receiver bound to that same manager. initRoom starts an RtComp and passes its onInited and onErr
 * results to the UI thread as the abstract onInited2 and onRoomError. onResume and onStop switch
 * speaker and rendering state, and onDestroy unregisters the receiver, leaves the room, detaches
 * RtComp and dismisses dialogs. The dialog helpers all end in createCustomDialog, and onNetChanged
 * uses them to react to network changes.
 */
package com.zenronex.ikk.classroom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.zenronex.ikk.classroom.widget.RoomCustomDialog;
import com.zenronex.ikk.classroom.widget.RoomCustomProgressDialog;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

/**
 * 直播房间Activity的基类
 */

public abstract class RoomBaseLiveActivity extends RoomNetStatusActivity {
    /**
     * Set in onCreate and nulled by releaseRoom during onDestroy, so code that may run afterwards
     * must null-check it.
     */
    protected LiveRoomManager room;
    private RtComp rtComp;
    /**
     * Holds only the dialog opened by onNetChanged, so the next network change can dismiss it.
     */
    private Dialog dialog;
    private RoomCustomProgressDialog progressDialog;
    // 手机接听事件
    private PhoneStateReceiver phoneStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Window window = getWindow();
        // 设置窗口不被截屏捕获
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // 设置屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        super.onCreate(savedInstanceState);
        room = LiveRoomManager.getInstance();
        initPhoneReceiver();

    }

    @Override
    protected void onResume() {
        // onStop reverses these calls. The null check covers the time after releaseRoom has
        // cleared the field.
        if (room != null) {
            room.openSpeaker();
            room.setSpeakerEnabled(false);

            room.setRenderEnabled(true);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Undoes the speaker settings made in onResume.
        if (room != null) {
            room.closeSpeaker();
            room.setSpeakerEnabled(true);

        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver, which holds the same manager, is unregistered before the room is left. The
        // RtComp callback is then cleared so the anonymous callback holding this activity is no
        // longer referenced.
        releasePhoneReceiver();
        releaseRoom();
        if (rtComp != null) {
            rtComp.setCallback(null);
            rtComp = null;
        }
        dismissLoading();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    public LiveRoomManager getRoom() {
        return room;
    }

    public abstract void onInited2(String doamin);

    public abstract void onRoomError(int errVal, String errString);


    /**
     * RtComp callbacks are moved onto the UI thread with runOnUiThread, so subclasses can update
     * views in onInited2 and onRoomError. onErr also turns the code into text, e.g. -104 becomes
     * the room_net_disconnect string.
     */
    public void initRoom(InitParam initParam) {
        rtComp = new RtComp(getApplicationContext(), new RtComp.Callback() {
            @Override
            public void onInited(final String domain) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInited2(domain);
                    }
                });
            }

            @Override
            public void onErr(final int errVal) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRoomError(errVal, getString(ClassroomUtils.getErrorStringRes(errVal)));
                    }
                });
            }
        });
        rtComp.initWithGensee(initParam);

    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog has no title. The button only dismisses.
     */
    public Dialog showInfoDialog(String message, String okLabel) {
        // An empty title makes createCustomDialog skip setTitle.
        return showOkDialog("", message, okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public Dialog showExitHint(String msg) {
        return showExitDialog("", msg);
    }

    /**
     * Both paths finish the activity. createCustomDialog makes the dialog non-cancelable, so the
     * cancel listener fires only if cancel() is called in code.
     */
    public Dialog showExitDialog(String title, String message) {
        return showDialogWithCancel(
                title,
                message,
                getString(R.string.room_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                },

                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }


    public Dialog createCustomDialog(String title, String message, String okLabel, int okColor,
                                     DialogInterface.OnClickListener okListener, String cancelLabel, int cancelColor, DialogInterface.OnClickListener cancelListener,
                                     DialogInterface.OnCancelListener onCancelListener) {
        // Returns null for a finishing activity; onNetChanged may then store null in the dialog
        // field.
        if (isFinishing()) {
            return null;
        }
        RoomCustomDialog.Builder builder = new RoomCustomDialog.Builder(RoomBaseLiveActivity.this);
        if(!"".equals(title) && title!=null){
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveText("");
        builder.setPositiveColor(okColor);
        builder.setPositiveButton(okLabel, okListener);
        // A null or empty cancelLabel, as sent by showOkDialog, gives a single-button dialog.
        if (cancelLabel != null && !"".equals(cancelLabel)) {
            builder.setNegativeColor(cancelColor);
            builder.setNegativeButton(cancelLabel, cancelListener);
        }
        RoomCustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        // After showing, the window width is set to the full display width in pixels.
        dialog.show();

        // 获取屏幕尺寸，设置dialog宽度为全屏
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);

        return dialog;
    }


    public Dialog showOkDialog(String title, String message, String okLabel, final DialogInterface.OnClickListener okListener) {
        return showDialogWithCancel(title, message, okLabel, okListener, null);
    }

    public Dialog showDialogWithCancel(String title, String message, String okLabel,
                                       final DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener onCancelListener) {
        return showDialogWithOptions(title, message, okLabel, okListener, null, null, onCancelListener);
    }

    public Dialog showDialogWithOptions(String title, String message, String okLabel, final DialogInterface.OnClickListener okListener, String cancelLabel,
                                        DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        return createCustomDialog(title, message, okLabel, 0, okListener, cancelLabel, 0, cancelListener, onCancelListener);
    }


    public void showLoading(int strRes) {
        // A zero or negative id falls back to the default loading text.
        if (strRes > 0) {
            showProgress(getString(strRes));
        } else
            showDefaultLoading();
    }

    public void showDefaultLoading() {
        showProgress(getString(R.string.room_loading));
    }

    public void showProgress(String text) {
        // An existing progress dialog is dismissed and reused with the new text; one is created
        // only on first use.
        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            progressDialog = new RoomCustomProgressDialog(this, R.style.room_Custom_Progress);
        }
        progressDialog.showMessage(text, false, null);
    }

    @Override
    public void onNetChanged(int netStatus) {
        super.onNetChanged(netStatus);

        // The previous network dialog is dismissed on each change so dialogs do not pile up.
        if (dialog != null) {
            dialog.dismiss();
        }
        // 4: wifi，5: 网络断开
        if (netStatus == 4) {
            dismissLoading();
        } else if (netStatus == 5) {
            dialog = showErrorDialog(getString(R.string.room_net_no_network), getString(R.string.room_i_known));
        } else {
            // Any other status, 0 to 3, shows loading and an exit-or-continue prompt naming the
            // network type. For example, status 2 shows the room_net_2g_3g_4g text.
            showDefaultLoading();
            dialog = showExitConfirm(getNetTypeName(netStatus), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * 释放房间
     */
    protected void releaseRoom() {
        // A host who is on the rostrum first reports leave completion with the stopped state, then
        // leaves. Nulling room makes a second call a no-op.
        if (room != null) {
            UserInfo selfUser = room.getSelfInfo();
            if (selfUser != null && selfUser.IsHost()) {
                if (room.isRostrum()) {
                    room.onLeaveComplete(State.S_STOPPED.getValue());
                }
            }
            room.leaveRoom(false);
            room = null;
        }
    }

    public void exitRoom() {
        finish();
    }

    /**
     * The first button, labeled exit, closes the room. The second, labeled continue, runs the
     * caller's listener.
     */
    protected Dialog showExitConfirm(String text, DialogInterface.OnClickListener listener) {
        return showDialogWithOptions(null, text, getString(R.string.room_exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitRoom();
                    }
                }, getString(R.string.room_continues), listener, null);
    }


    /**
     * Pressing the button exits the room.
     */
    public Dialog showErrorDialog(String message, String okLabel) {
        // The button does not dismiss the dialog; exitRoom finishes the activity instead.
        return showOkDialog("", message, okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitRoom();
            }
        });
    }


    /**
     * 初始化手机接听事件管理
     */
    private void initPhoneReceiver() {
        // The null guard prevents a second registration. The receiver gets the same singleton that
        // is held in room.
        if(phoneStateReceiver == null){
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver,filter);
            phoneStateReceiver.setRoom(LiveRoomManager.getInstance());
        }
    }

    /**
     * 取消手机接听事件管理
     */
    private void releasePhoneReceiver(){
        // Nulling the field makes a repeat call skip unregisterReceiver, which throws
        // IllegalArgumentException for a receiver that is not registered.
        if(phoneStateReceiver!=null){
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }
}
