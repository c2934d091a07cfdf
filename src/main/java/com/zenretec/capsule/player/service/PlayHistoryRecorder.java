/*
 * Stores one play-history record per call in the local PlayHistoryEntity table and, when
 * needUpload is set and a user is logged in, sends it to the server first. The entity is built
 * once, and the upload state it is saved with depends on the path: 0 for a logged-in user whose
 * record was not sent or failed to send, 1 after a successful upload or whenever no user is logged
 * in. On the upload path the row is written only from the network callback, after the request has
 * finished.
 */
package com.zenretec.capsule.player.service;

import android.text.TextUtils;

import com.zenretec.capsule.api.ApiCallback;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.dao.PlayHistoryEntityDao;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PlayHistoryRecorder {
    private static String TAG = "MediaServiceProcessing";

    /**
     * @param duration   单位毫秒
     * @param playTime   单位毫秒
     */
    public static void recordPlay(String courseId, String chapterId, int duration, int playTime, boolean needUpload) {
        // Records without a course or chapter id are dropped and nothing is stored or sent.
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(chapterId)) {
            return;
        }
        // 最后1s内退出为播完
        if (duration > 0 && (duration - 1000 <= playTime)) {
            playTime = 0;
        }
        // Negative values are clamped to 0 before they are stored.
        if (playTime <= 0) {
            playTime = 0;
        }
        if (duration <= 0) {
            duration = 0;
        }
        //插入本地数据库播放记录
        final PlayHistoryEntity entity = new PlayHistoryEntity();
        entity.setCourseId(courseId);
        entity.setChapterId(chapterId);
        entity.setDuration(duration);
        entity.setPlayTime(playTime);
        entity.setTimestamp(System.currentTimeMillis());

        // Obtained before branching so the asynchronous callbacks below can use the same DAO.
        PlayHistoryEntityDao historyEntityDao = DBController.getDaoSession().getPlayHistoryEntityDao();

        if (!needUpload) {
            if (XkLoginHelper.isLoggedIn()) {
                entity.setUploadState(0);
            } else {
                entity.setUploadState(1);
            }
            historyEntityDao.insertOrReplace(entity);
            return;
        }
        if (!XkLoginHelper.isLoggedIn()) {
            entity.setUploadState(1);
            historyEntityDao.insertOrReplace(entity);
            return;
        }

        //上传播放记录
        JSONArray records = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("course_id", entity.courseId);
            jsonObject.put("chapter_id", entity.chapterId);
            // The server field named duration carries the play time, not the track length, in
            // whole seconds by integer division; for example 65432 ms becomes 65. record_time
            // stays in milliseconds.
            jsonObject.put("duration", entity.playTime / 1000);
            jsonObject.put("record_time", entity.timestamp);
            records.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // enqueue returns at once; the local insert happens only in onSuccess or onFailure.
        Call<XKApiResponse> call = ApiClient.getInstance().uploadPlayRecord(records.toString());
        call.enqueue(new ApiCallback<XKApiResponse>() {
            @Override
            public void onSuccess(Call<XKApiResponse> call, Response<XKApiResponse> response) {
                super.onSuccess(call, response);
                // insertOrReplace writes the same entity the request was built from, now with its
                // final upload state.
                entity.setUploadState(1);
                historyEntityDao.insertOrReplace(entity);
            }

            @Override
            public void onFailure(Call<XKApiResponse> call, Throwable t) {
                super.onFailure(call, t);
                entity.setUploadState(0);
                historyEntityDao.insertOrReplace(entity);
            }
        });
    }

}
