/*
 * Records listening data and reports it to the server along three paths. Play-time spans are
 * stored locally for the logged-in user and later uploaded in batches by uploadPlayTimes, which
 * deletes the rows whose batch ids the server returns. Play-history records carry an upload state
 * of 0 (pending) or 1 (sent or not needed); uploadPlayHistory sends all pending rows and
 * uploadPlayRecord saves and sends one, each marking rows 1 after a response with status code 0.
 * Progress goes straight to the server without a local copy.
 */
package com.zenretec.capsule.player.service;

import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;
import com.zenretec.capsule.api.ApiCallback;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.common.MembershipManager;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.PlayTimeEntity;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.dao.PlayHistoryEntityDao;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放记录收集与上传逻辑
 */

public class PlayRecordUploader {
    /**
     * Set just before the play-time request and cleared in onError or onComplete on an io thread;
     * while it is true, uploadPlayTimes returns at once.
     */
    private static boolean uploading = false;

    /**
     * 播放时长收集
     * @param courseId
     * @param chapterId
     * @param beginTime
     * @param endTime
     */
    public static void savePlayTime(String courseId, String chapterId, long beginTime, long endTime){
        String uid = EntityUtil.getUid();
        if(TextUtils.isEmpty(uid)){//未登录不收集信息.
            return;
        }
        PlayTimeEntity playTimeEntity = new PlayTimeEntity();
        // A random UUID per call, so each span is its own row.
        playTimeEntity.setId( UUID.randomUUID().toString() );
        playTimeEntity.setUid(uid);
        playTimeEntity.setCourseId(courseId);
        playTimeEntity.setChapterId(chapterId);
        playTimeEntity.setBeginTime(beginTime);
        playTimeEntity.setEndTime(endTime);

        DaoHelper.insertPlayTime(playTimeEntity);

    }



    public static void uploadPlayTimes(){

        String uid = EntityUtil.getUid();
        if(uploading || TextUtils.isEmpty(uid)){
            //同一时间只允许一个任务上传信息
            return;
        }


        DaoHelper.clearDaoSession();
        // An empty list returns before the flag is touched, so no request is made.
        List<PlayTimeEntity> playTimeEntities = DaoHelper.getPlayTimeListToBeHanded(uid);
        if(playTimeEntities.size() == 0){
            return;
        }
        //是否vip
        boolean isVip = MembershipManager.getInstance().isVip(IkkApp.initCache());

        JSONArray report_arr = new JSONArray();
        for(int i =0; i < playTimeEntities.size(); i++) {
            PlayTimeEntity playTimeEntity = playTimeEntities.get(i);
            // A row that fails JSON building is left out of the request and stays stored, since
            // only returned batch ids are deleted.
            try {
                JSONObject jsonObject = new JSONObject();
                // The server answers with these batch ids, and they drive the deletion in
                // handleResponse.
                jsonObject.put("batch_id",playTimeEntity.getBatchId());
                jsonObject.put("course_id",playTimeEntity.getCourseId());
                jsonObject.put("chapter_id",playTimeEntity.getChapterId());
                jsonObject.put("begin_time", playTimeEntity.getBeginTime());
                jsonObject.put("end_time",playTimeEntity.getEndTime());
                jsonObject.put("origin",1);
                //is_member: 0=非会员 1=会员
                jsonObject.put("is_member",isVip?1:0);
                report_arr.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set only after every early return, so an empty queue never leaves the flag stuck on.
        uploading = true;

        ApiClient.getInstance().reportPlayTimes(report_arr)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
        .subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleResponse((XKApiResponse)o);
            }

            @Override
            public void onError(Throwable e) {
                uploading = false;
            }

            @Override
            public void onComplete() {
                uploading = false;
            }

            public void handleResponse(XKApiResponse value){
                // Only code 0 deletes rows, and only when data is a list of batch ids. A numeric
                // id, say 12345.0 from JSON, is formatted with "##" to "12345" so it matches the
                // stored string. Exceptions are swallowed per id, so one bad id does not stop the
                // rest.
                int code = value.getStatus().code;
                if (code == 0) {
                    if(value.data instanceof ArrayList) {
                        List<Object> batchIds = (ArrayList<Object>)value.data;
                        for (int i = 0; i < batchIds.size(); i++) {
                            Object batch_id = batchIds.get(i);
                            try {
                                if(batch_id instanceof String){
                                    DaoHelper.deletePlayTimeListByBatchId(String.valueOf(batch_id));
                                }else {
                                    DecimalFormat decimalFormat = new DecimalFormat("##");
                                    String batchId = decimalFormat.format(batch_id);
                                    DaoHelper.deletePlayTimeListByBatchId(batchId);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });

    }


    /**
     * 批量上传播放记录
     */
    public static void uploadPlayHistory() {
        // Only rows still in state 0 are read; rows already marked 1 are never resent.
        final  PlayHistoryEntityDao dao = DBController.getDaoSession().getPlayHistoryEntityDao();

        final List<PlayHistoryEntity> entities = dao.queryBuilder()
                .where(PlayHistoryEntityDao.Properties.UploadState.eq(0))
                .build().list();

        if (entities.isEmpty()) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for(PlayHistoryEntity entity : entities) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("course_id",entity.courseId);
                jsonObject.put("chapter_id",entity.chapterId);
                // Milliseconds become whole seconds by integer division, so 59999 ms reports as
                // 59.
                jsonObject.put("duration", entity.playTime/1000); //单位：秒
                jsonObject.put("record_time" , entity.timestamp);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The callback holds the exact list that was sent, so rows that become pending during the
        // request are not marked by mistake.
        ApiClient.getInstance().reportPlayHistory(jsonArray.toString())
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((XKApiResponse)o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the rows stay 0 and go out with the next uploadPlayHistory.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(XKApiResponse value){
                        // Every queried record is marked uploaded once a response with status code
                        // 0 is emitted. Otherwise the records keep state 0.
                        if (value.getStatus().code != 0) {
                            return;
                        }
                        for(PlayHistoryEntity entity : entities) {
                            entity.setUploadState(1);
                        }

                        // All rows are rewritten in one transaction.
                        dao.insertOrReplaceInTx(entities);
                    }
                });
    }

    /**
     * 上传连续播放记录
     * @param playTime 播放时长，单位：ms
     */
    public static void uploadPlayRecord(String courseId,
                                        String chapterId,
                                        int duration,
                                        int playTime) {

        // Null means a course or chapter id was empty.
        final PlayHistoryEntity record = savePlayHistory(courseId,chapterId, duration,playTime);
        if (record == null) {
            return;
        }
        // State 1 means the user was not logged in when saved, so nothing is sent.
        if(record.getUploadState() == 1)
            return;


        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("course_id",record.courseId);
            jsonObject.put("chapter_id",record.chapterId);
            jsonObject.put("duration", record.playTime/1000); //单位：秒
            jsonObject.put("record_time" , record.timestamp);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the request fails the row stays 0, and a later uploadPlayHistory picks it up.
        final PlayHistoryEntityDao dao = DBController.getDaoSession().getPlayHistoryEntityDao();
        ApiClient.getInstance().reportPlayHistory(jsonArray.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((XKApiResponse)o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(XKApiResponse value){
                        if (value.getStatus().code != 0) {
                            return;
                        }
                        record.setUploadState(1);
                        // The record is saved again with state 1 after a successful response.
                        dao.insertOrReplace(record);
                    }
                });


    }

    /**
     * 保存连续播放记录
     */
    public static PlayHistoryEntity savePlayHistory(String courseId ,
                                                   String chapterId ,
                                                   int duration,
                                                   int playTime) {

        if(TextUtils.isEmpty(courseId) || TextUtils.isEmpty(chapterId)){
            return null;
        }

        // Example: duration 300000 ms and playTime 299500 ms gives 299000 <= 299500, so playTime
        // becomes 0 and the item counts as finished. A duration of 0 or less skips this test.
        if(duration > 0 && duration-1000 <= playTime){//时长相等或只相差不足1s则正常播放完毕
            playTime = 0;
        }

        // Negative positions are stored as 0.
        if (playTime <= 0) {
            playTime = 0;//播放时长小于0，则记录为从头开始播放
        }

        // A negative duration is stored as 0.
        if(duration <= 0){
            duration = 0;//无时长
        }

        PlayHistoryEntity playHistoryEntity = new PlayHistoryEntity();
        playHistoryEntity.setCourseId(courseId);
        playHistoryEntity.setChapterId(chapterId);
        playHistoryEntity.setDuration(duration);
        playHistoryEntity.setPlayTime(playTime);
        // Wall-clock milliseconds, later sent as record_time.
        playHistoryEntity.setTimestamp( System.currentTimeMillis() );
        PlayHistoryEntityDao dao = DBController.getDaoSession().getPlayHistoryEntityDao();
        // Login state is checked here, so a logged-out save is never picked up by the uploads.
        if(XkLoginHelper.isLoggedIn()) {
            playHistoryEntity.setUploadState(0);
        }else{
            playHistoryEntity.setUploadState(1);//不需要上传，标记为上传成功
        }
        dao.insertOrReplace(playHistoryEntity);

        return playHistoryEntity;
    }



    /*
     * 上传进度
     */
    public static void uploadPlayProgress(String courseId,String chapterId,int listenedSeconds){
        // Logged-out progress is dropped; the value is sent as given, in seconds, along with the
        // current wall-clock time in milliseconds.
        if(!XkLoginHelper.isLoggedIn())
            return;
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("course_id",courseId);
            jsonObject.put("chapter_id",chapterId);
            jsonObject.put("time",listenedSeconds);
            jsonObject.put("record_time" , System.currentTimeMillis());
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent asynchronously with no local copy, so a failed request loses this progress value.
        ApiClient.getInstance()
                .reportPlayProgress(jsonArray.toString())
                .enqueue(new ApiCallback<>());
    }

}
