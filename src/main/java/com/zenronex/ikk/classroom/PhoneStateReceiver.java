package com.zenronex.ikk.classroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 来电广播：响铃时关闭发言，接通时恢复
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    public interface CallStateListener {
        void onCallOffHook();

        void onCallRinging();
    }

    private CallStateListener room;

    public void setRoom(CallStateListener room) {
        this.room = room;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (room == null || state == null) {
            return;
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            room.onCallRinging();
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            room.onCallOffHook();
        }
    }
}
