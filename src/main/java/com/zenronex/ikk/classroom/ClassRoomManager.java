/*
 * Singleton that calls RtSdk.loadLibrarys when first built, opens MediaRoomActivity after checking
 * the init parameters, and keeps one room activity reference so opening a new room finishes the
 * old one. Room code calls requestTask, requestTaskFromActivity and loadImage, which pass the
 * request to the TaskCallback given to setCallback. When no callback has been set, these three
 * calls do nothing, so the host must call setCallback before the room needs them.
 */
package com.zenronex.ikk.classroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.gensee.room.RtSdk;
import com.gensee.taskret.OnTaskRet;

/**
 * 课堂房间管理
 */

public class ClassRoomManager {

    /**
     * Created on the first getInstance call; building it also runs loadLibraries.
     */
    private static ClassRoomManager instance;

    /**
     * 仅仅保存了一个activity引用。
     */
    private Activity activity;
    /**
     * Null until setCallback is called; while null, the forwarding methods drop requests without
     * any signal.
     */
    private TaskCallback callback;


    public static void loadLibraries() {
        RtSdk.loadLibrarys();
    }

    private ClassRoomManager() {

        loadLibraries();
    }

    public static ClassRoomManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from building two instances.
        if (instance == null) {
            synchronized (ClassRoomManager.class) {
                if (instance == null) {
                    instance = new ClassRoomManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开MediaRoomActivity房间
     */
    public static void launchRoom(Context context, ClassRoomParam liveRoomParam) {
        // The raw isEmpty checks come first, so trim is never called on a null value. The trim
        // checks then catch whitespace-only input: a nickname of "  " passes isEmpty but is empty
        // after trim.
        if (context == null || liveRoomParam == null ||
                liveRoomParam.getInitParam() == null ||
                TextUtils.isEmpty(liveRoomParam.getInitParam().getDomain()) ||
                TextUtils.isEmpty(liveRoomParam.getInitParam().getNumber()) ||
                TextUtils.isEmpty(liveRoomParam.getInitParam().getNickName())
                ||TextUtils.isEmpty(liveRoomParam.getInitParam().getNickName().trim())
                ||TextUtils.isEmpty(liveRoomParam.getInitParam().getNumber().trim())
                ||TextUtils.isEmpty(liveRoomParam.getInitParam().getDomain().trim())) {
            Toast.makeText(context, "域名、编号、昵称不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Finishes any room activity still attached, so only one room is open at a time.
        ClassRoomManager.getInstance().closeRoom();
        Intent intent = new Intent(context, MediaRoomActivity.class);
        // The key must match the one the room activity reads its parameters from.
        intent.putExtra("initParam", liveRoomParam);
        context.startActivity(intent);
    }

    public void closeRoom() {
        // Skips finish on an activity that is already finishing, but clears the reference in every
        // case.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        activity = null;
    }

    /**
     * Finishes the previously attached activity first, so attaching a second room closes the
     * first.
     */
    public void attachActivity(final Activity activity) {
        closeRoom();
        this.activity = activity;
    }

    protected void requestTask(long userId, long time, OnTaskRet onTaskRet) {
        if (callback != null) {
            callback.onTaskResult(userId, time, onTaskRet);
        }
    }

    protected void requestTaskFromActivity(Activity activity, long userId, long time, String courseName, String reportWebcastId, String signature, OnTaskRet onTaskRet) {
        if (callback != null) {
            callback.onTaskResultWithActivity(activity, userId, time, courseName, reportWebcastId, signature, onTaskRet);
        }
    }

    // 头像加载
    protected void loadImage(long clientId, ImageView imageView) {
        if(callback!=null){
            callback.onImageResult(clientId,imageView);
        }
    }



    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        void onTaskResult(long userId, long time, OnTaskRet onTaskRet);

        void onImageResult(long clientId,ImageView imageView);

        void onTaskResultWithActivity(Activity activity, long userId, long time, String courseName, String reportWebcastId, String signature, OnTaskRet onTaskRet);

    }

}
