// Stand-in for the Gensee live SDK's room events (com.gensee.callback.IRoomCallBack).
package com.gensee.callback;

import android.content.Context;
import com.gensee.common.ServiceType;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

public interface IRoomCallBack {
    void onInit(boolean success);

    void OnUpgradeNotify(String url);

    void onRoomJoin(int result, UserInfo self, boolean rejoin);

    void onRoomLeave(int reason);

    void onRoomReconnecting();

    void onRoomLock(boolean locked);

    void onRoomUserJoin(UserInfo user);

    void onRoomUserUpdate(UserInfo user);

    void onRoomUserLeave(UserInfo user);

    void onRoomBroadcastMsg(String msg);

    void onRoomRollcall(int timeout);

    void onRoomRollcallAck(long userId);

    void onRoomHandup(long userId, String data);

    void onRoomHanddown(long userId);

    void onRoomPublish(State state);

    void onRoomRecord(State state);

    void onRoomData(String key, long value);

    void onRoomPhoneServiceStatus(boolean available);

    void onRoomPhoneCallingStatus(String name, int duration, int status);

    int onSettingQuery(String key, int defValue);

    void onSettingSet(String key, int value);

    String onSettingQuery(String key);

    void onSettingSet(String key, String value);

    void onNetworkReport(byte level);

    void onNetworkBandwidth(int up, int down);

    void onFreeMode(boolean free);

    void onChatMode(int mode);

    void onLottery(byte cmd, String info);

    ServiceType getServiceType();

    Context onGetContext();

    void onJoin(boolean success);
}
