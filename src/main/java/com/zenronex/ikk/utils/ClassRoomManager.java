/*
 * Connects the app to the classroom package's ClassRoomManager. The first getInstance call
 * registers this object as that module's TaskCallback. enterClassRoom closes any room still open
 * there, shows a loading dialog that cannot be cancelled, and then does all network work on a
 * background thread. loadRoomInfo builds on the ClassRoomParam started there by adding room
 * details and join parameters, then launches the room on the UI thread. The callback methods serve
 * the module's collect, share and avatar requests, and report results through OnTaskRet as success
 * with code 0 or failure with code -1.
 */
package com.zenronex.ikk.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.classroom.ClassRoomParam;
import com.zenronex.ikk.net.bus.ProtocolConfig;
import com.zenronex.ikk.view.tips.LoadingDialog;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.taskret.OnTaskRet;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenretec.capsule.player.service.MusicPlayer;

import java.io.IOException;

import org.apache.http.Header;

public class ClassRoomManager implements com.zenronex.ikk.classroom.ClassRoomManager.TaskCallback {
    /**
     * Log tag used for the retcode line in loadRoomInfo.
     */
    public final static String TAG;

    static {
        TAG = "y";
    }

    private static ClassRoomManager instance;

    /**
     * Lazily created singleton, so the constructor's registration with the classroom module
     * happens once, on the first call.
     */
    public static ClassRoomManager getInstance() {
        if (null == instance) {
            synchronized (ClassRoomManager.class) {
                if (null == instance) {
                    instance = new ClassRoomManager();
                }
            }
        }

        return instance;
    }

    /**
     * Registering here is what routes onTaskResult, onTaskResultWithActivity and onImageResult
     * from the classroom module to this object.
     */
    private ClassRoomManager() {
        com.zenronex.ikk.classroom.ClassRoomManager.getInstance().setCallback(this);
    }

    public void enterClassRoom(final Activity activity, final long ckUid, final long sid, final long courseId, final long classId, final String courseName, final String brief,
                               final String photoUrl, final int studentNum, final long prelectStartTime) {
        // closeRoom runs on the calling thread before anything for the new room is prepared.
        com.zenronex.ikk.classroom.ClassRoomManager.getInstance().closeRoom();

        final LoadingDialog loadingDialog = new LoadingDialog(activity, R.style.dialog_common);
        // Because the dialog cannot be cancelled, it stays up until loadRoomInfo dismisses it.
        // Each of its exits does that: empty response, nonzero retcode, exception or successful
        // launch.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Both requests block, so they run here off the main thread. Every later UI step goes back
        // through activity.runOnUiThread.
        new Thread() {
            public void run() {
                // collectSchool stays true when the response is empty or when fetching or parsing
                // throws. Only a parsed HasCollect field can set it to false.
                boolean collectSchool = true;
                String schoolInfoUrl;
                try {
                    // The returned string is treated as the JSON response body.
                    schoolInfoUrl = ServiceApi.buildSchoolInfoUrl(sid, ckUid);
                    if (!TextUtils.isEmpty(schoolInfoUrl)) {
                    JSONObject parseObject = JSON.parseObject(schoolInfoUrl);
                        collectSchool = parseObject.getBooleanValue("HasCollect");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ClassRoomParam param = new ClassRoomParam();
                param.setCourseId(courseId);
                param.setSid(sid);
                param.setClassId(classId);
                param.setCourseName(courseName);
                param.setBrief(brief);
                param.setCollectSchool(collectSchool);
                param.setPhotourl(photoUrl);
                param.setStudentNum(studentNum);
                param.setCkUid(ckUid);
                param.setPrelectStartTime(prelectStartTime);
                // loadRoomInfo runs on this same background thread and posts its own UI work.
                loadRoomInfo(param, ckUid, sid, courseId, classId, activity, loadingDialog);
            }
        }.start();
    }

    /**
     * Requests classroom details, checks the retcode and completes param before launching. It must
     * run off the UI thread because ServiceApi blocks here.
     */
    private void loadRoomInfo(final ClassRoomParam param, final long ckUid, final long sid, final long courseId, final long classId, final Activity activity, final LoadingDialog loadingDialog) {
        try {
            String result = ServiceApi.buildClassroomUrl(ckUid, sid, courseId, classId, ProtocolConfig.PROTOCOL_FLAGS);
            if (TextUtils.isEmpty(result)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(activity, "获取教室信息失败", android.widget.Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            final JSONObject json = JSON.parseObject(result);
            // 返回数据含有进入教室的密码，只记录返回码
            Log.e(TAG, "retcode=" + json.getIntValue("retcode"));
            int code = json.getIntValue("retcode");
            // Any nonzero retcode stops the launch, and the response's msg field becomes the toast
            // text.
            if (0 != code) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            JSONObject data = json.getJSONObject("data");
            param.setRoomName(data.getString("classroom_name"));
            // A caller that passed no course name gets the classroom name instead. For example, an
            // empty courseName with classroom_name "Room A" yields the course name "Room A".
            if (TextUtils.isEmpty(param.getCourseName())) {
                param.setCourseName(param.getRoomName());
            }
            param.setVisible(data.getString("visible"));
            param.setUserIdentity(data.getString("user_identity"));

            // InitParam carries the join parameters for the TRAINING service type. Domain, number,
            // nickname and user id are copied from the data object.
            InitParam initParam = new InitParam();
            initParam.setServiceType(ServiceType.TRAINING);
            initParam.setDomain(data.getString("host_addr"));
            initParam.setK(data.getString("k"));
            initParam.setNumber(data.getString("classroom_id"));
            // enter_psw is hashed with Md5Util.md5Hex only when sec is exactly "md5". Any other
            // sec value, including none, passes the password through unchanged.
            if ("md5".equals(data.getString("sec"))) {
                initParam.setJoinPwd(Md5Util.md5Hex("" + data.getString("enter_psw")));
            } else {
                initParam.setJoinPwd(data.getString("enter_psw"));
            }
            initParam.setNickName(data.getString("nick_name"));
            initParam.setUserId(data.getLongValue("gensee_uid"));
            param.setInitParam(initParam);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // A playing music player is paused just before the room launches.
                    if (MusicPlayer.isPlaying()) {
                        MusicPlayer.pause();
                    }

                    com.zenronex.ikk.classroom.ClassRoomManager.launchRoom(activity, param);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(activity, "获取教室信息失败", android.widget.Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Asks the server to add a school collection for courseId and classId under the current
     * session. Code 0, any positive code and -1 all count as success. Other negative codes and a
     * body that parses to null fail. For example, code -1 reports "收藏成功" while -2 reports "收藏失败".
     */
    @Override
    public void onTaskResult(long courseId, long classId, final OnTaskRet callback) {
        ServiceApi.sendCollect("school", "add", IkkApp.getInstance().getSessionId(), courseId, classId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                JSONObject json = JSONObject.parseObject(responseStr);
                int code = json == null ? 0 : json.getIntValue("code");
                if (json == null || code < 0 && code != -1) {
                    if (callback != null) {
                        callback.onTaskRet(false, -1, "收藏失败");
                    }
                } else if (callback != null) {
                    callback.onTaskRet(true, 0, "收藏成功");
                }
            }

            // Any failed request reports failure with code -1.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable throwable) {
                if (callback != null) {
                    callback.onTaskRet(false, -1, "收藏失败");
                }
            }
        });
    }

    /**
     * Shares a course page whose URL ends in courseId-classId.html, so courseId 12 and classId 34
     * give 12-34.html. shareUrl is used only inside the text built by buildShareContent. The
     * listener turns success, error and cancel into OnTaskRet calls, each with its own message.
     */
    @Override
    public void onTaskResultWithActivity(final Activity activity, long courseId, long classId, String coursename, String notice, String shareUrl,
                                         final OnTaskRet callback) {
        String url = "https://courses.example/" + courseId + "-" + classId + ".html";

        Skeleton.getComponent().getShareApi().shareLink(activity, coursename, ShareTextUtils.buildShareCourseContent(activity, coursename, url, false, false), notice, url,
                ShareTextUtils.buildShareContent(activity, coursename, url, shareUrl, 1), new ShareApi.ShareListener() {

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onTaskRet(true, 0, "分享成功");
                        }
                    }

                    @Override
                    public void onError(String arg0) {
                        if (callback != null) {
                            callback.onTaskRet(false, -1, "分享失败");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onTaskRet(false, -1, "分享取消");
                        }
                    }
                });
    }

    /**
     * Loads the avatar for user id into imageView as a circular icon.
     */
    @Override
    public void onImageResult(long id, ImageView imageView) {
        ImageLoaderHelper.getInstance().loadUserIconCircle(ServiceApi.buildAvatarUrl(id, false), imageView);
    }
}
