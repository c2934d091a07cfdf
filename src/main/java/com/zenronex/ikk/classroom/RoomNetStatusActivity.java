/*
 * Activity base that registers a ConnectionReceiver for connectivity broadcasts in onCreate and
 * unregisters it in onDestroy. Each status the receiver reports reaches onNetChanged, which
 * records it in netStatus.
 */
package com.zenronex.ikk.classroom;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 监控网络状态的Activity
 */

public abstract class RoomNetStatusActivity extends AppCompatActivity implements ConnectionReceiver.NetStateListener {
    private ConnectionReceiver netReceiver;
    // 默认为wifi
    protected int netStatus = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNetReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetReceiver();
    }

    protected String getNetTypeName(int netStatus) {
        String netName = null;
        // Codes outside 0 to 5 match no case and return null.
        switch (netStatus) {
            case 0:
                netName = getString(R.string.room_net_unknown);
                break;
            case 1:
            case 2:
            case 3:
                netName = getString( R.string.room_net_2g_3g_4g);
                break;
            case 4:
                netName = getString(R.string.room_net_wifi);
                break;
            case 5:
                netName = getString(R.string.room_net_disconnect);
                break;
        }
        return netName;
    }


    /**
     * Subclasses that override this must call super, as RoomBaseLiveActivity does, or netStatus
     * stops updating.
     */
    @Override
    public void onNetChanged(int netStatus) {
        this.netStatus = netStatus;
    }

    protected void registerNetReceiver() {
        // The null guard keeps repeat calls from registering a second receiver.
        if (netReceiver == null) {
            netReceiver = new ConnectionReceiver();
            netReceiver.setListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, filter);
        }
    }


    /**
     * 注销网络监听
     */
    protected void unregisterNetReceiver() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

}
