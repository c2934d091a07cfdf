/*
 * Runs the live classroom screen, which shows a player fragment with either the portrait chat and
 * interaction fragments or the landscape controller overlay, swapped on rotation. onCreate only
 * parses the intent and builds views; the first onResume fetches school and course details over
 * HTTP, registers this activity under key 1001 with MediaRoomConnection and CkppManager, registers
 * phone, network and login receivers, and joins the room through connectMrService. Network results
 * arrive through ansnet and onData, are posted to the UI thread, and dispatchMessage passes each
 * code to the fragments before acting on room-level codes. Room state is shared through the
 * CourseManager, AudioRecorder and AudioMixer singletons, which exitRoom stops and resets before
 * finishing.
 */
package com.zenronex.ikk.mediaroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.LearnRecord;
import com.zenronex.ikk.listener.DataCallback;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.mediaroom.listener.ChatInputCallback;
import com.zenronex.ikk.mediaroom.listener.SpeakAnchorCallback;
import com.zenronex.ikk.mediaroom.dialog.RoomChatEditerDialog;
import com.zenronex.ikk.mediaroom.fragment.RoomInteractionFragment;
import com.zenronex.ikk.mediaroom.fragment.RoomPlayerController;
import com.zenronex.ikk.mediaroom.fragment.RoomPlayerFragment;
import com.zenronex.ikk.mediaroom.fragment.RoomShowMsgFragment;
import com.zenronex.ikk.mediaroom.pop.RoomSpeakPopupWindow;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.bus.ConnectionController;
import com.zenronex.ikk.net.ckpp.mediaroom.MRManagerService;
import com.zenronex.ikk.net.ckpp.mediaroom.MediaRoomConnection;
import com.zenronex.ikk.net.message.ClassInfo2;
import com.zenronex.ikk.net.message.ClassInfo3;
import com.zenronex.ikk.net.message.ContactItem;
import com.zenronex.ikk.net.message.CourseChangedMessage;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.net.message.CourseManager;
import com.zenronex.ikk.net.message.CourseRemovedMessage;
import com.zenronex.ikk.net.message.DisplayState;
import com.zenronex.ikk.net.message.DocumentPage;
import com.zenronex.ikk.net.message.ErrorCodes;
import com.zenronex.ikk.net.message.FileChunk;
import com.zenronex.ikk.net.message.FileMetadata;
import com.zenronex.ikk.net.message.Heartbeat;
import com.zenronex.ikk.net.message.PlaybackEvent;
import com.zenronex.ikk.net.message.RecordInfo;
import com.zenronex.ikk.net.message.RequestRecord;
import com.zenronex.ikk.net.message.UserInfo3;
import com.zenronex.ikk.stat.ImageFileCache;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.live.audiohandler.AudioMixer;
import com.zenronex.ikk.live.audiohandler.AudioRecorder;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.ClassRoomManager;
import com.zenronex.ikk.utils.DialogUtils;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.EmoteLoader;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.ShareTextUtils;
import com.zenronex.ikk.utils.pref.PreferenceUtils;
import com.zenronex.ikk.view.MobileNetwrokNotice;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomQuizDialog;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.Map;

import org.apache.http.Header;

/**
 * cid 进入老师互动教室的唯一id，类似于房间号 <br/>
 * <br/>
 * 进入直播教室 {@link #openRoom(Context, long, long, long, int)}
 */
public class MediaRoomActivity extends BaseActivity implements View.OnClickListener, DataCallback, NetCallback {
    private static final String TAG = "MediaRoomActivity";

    /**
     * Current binding to MRManagerService. Non-null means a bind is outstanding; exitRoom and
     * onDestroy both check it and null it after unbinding, so the binding is released only once.
     */
    ServiceConnection serviceConnection;

    private RoomInteractionFragment interactionFragment;
    private RoomPlayerController horizontalController;

    /**
     * Set only in onServiceConnected. exitRoom uses it to disconnect the service's controller, so
     * before the service connects, and in type 3 rooms where nothing is bound, no disconnect is
     * sent.
     */
    private MRManagerService mrService;
    private RoomPlayerFragment playerFragment;
    private RoomChatEditerDialog chatEditorDialog;
    private RoomShowMsgFragment chatMsgFragment;
    private RoomSpeakPopupWindow speakPopup;
    private View playerContainer;
    private View portraitTitleBar;
    /**
     * Portrait params give the player the play_video_height dimension; the landscape params below
     * fill the parent. onConfigurationChanged swaps between them.
     */
    private RelativeLayout.LayoutParams portraitLayoutParams;
    private RelativeLayout.LayoutParams landscapeLayoutParams;
    private MobileNetwrokNotice mobileNoticeView;
    private View roomInfoView;
    private ImageView teacherIcon;
    private TextView roomNameView;
    private TextView collectButton;
    private TextView memberCountView;
    private Course course;
    /**
     * Created lazily by showQuiz and reused for later quiz pages; onDestroy dismisses it and drops
     * the reference.
     */
    private MediaRoomQuizDialog quizDialog = null;
    private Dialog dialog;

    /**
     * Read from intent extras by parseIntent, and each must be positive or the activity finishes.
     * They address every room command and filter incoming messages down to this room.
     */
    private long sid, courseId, cid;
    /**
     * Taken from the "type" extra, or from the cached course class when that extra is 0. Type 3
     * joins without binding the service and polls the online count; only type 1 handles courseware
     * file lists.
     */
    private int roomType;
    private TelephonyManager telephonyManager;

    /**
     * 广播接收者，注销登录后退出教室
     */
    private LoginStateReceiver loginStateReceiver;
    /**
     * Voice button that the speak popup re-anchors to after rotation: the controller's in
     * landscape, the interaction fragment's in portrait.
     */
    private View currentAnchorView;
    private TelephonyManager secondTelephonyManager;
    private CallStateListener phoneStateListener;
    private OutgoingCallReceiver callReceiver;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Created on the UI thread, so messages run there. A pending MSG_NETWORK_DISCONNECTED is
     * removed by every connectivity broadcast, so a reconnect within its 1500 ms delay cancels the
     * stop and reset. MSG_REQUEST_ONLINE re-sends the online-count request and is scheduled 60000
     * ms after each count reply in type 3 rooms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_DISCONNECTED:
                    stopSpeak();
                    CourseManager.getInstance().reset();
                    break;
                case MSG_REQUEST_ONLINE:
                    NetCommand.getInstance().sendWithCommand(cid, courseId, sid, 67371154);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 当前的网络状态，默认有网
     */
    private boolean networkAvailable = true;

    private static long lastEventTime;
    /**
     * Speaking state passed to the popup: 0 while this user is speaking and the recorder runs, 1
     * while queued but not yet allowed to speak, 2 when idle. stopSpeak always returns it to 2.
     */
    private int speakState = 2;
    /**
     * Set at the end of onCreate and cleared by the first onResume, so the room setup there runs
     * once per instance and not on every return from the background.
     */
    private boolean firstResume = false;

    /**
     * 报名人数
     */
    private int signedUpCount = 0;
    /**
     * 在线人数
     */
    private long onlineCount = 0;
    /**
     * 是否加入了房间
     */
    private boolean joinedRoom = false;


    /**
     * 打开直播间入口
     */
    public static void openRoom(Context activity, final long sid, final long courseID, final long cid, final int roomType) {
        CourseInfo courseInfo = AppConfig.chatIdentities.get(courseID);
        if (courseInfo != null) {
            long recharge = -1;
            try {
                recharge = courseInfo.getCourseClassList().getClasses().get(cid).getCreateTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ClassRoomManager.getInstance().enterClassRoom((Activity) activity, IkkApp.initCache().getSessionId(), courseInfo.getSchoolId(), courseInfo.getCourseId(),
                cid, courseInfo.getCourseName(), courseInfo.getMasterName(), courseInfo.getSchoolName(), courseInfo.getStudentNumber(), recharge);
        } else {
            ClassRoomManager.getInstance().enterClassRoom((Activity) activity, IkkApp.initCache().getSessionId(), sid, courseID, cid, null, null, null, -1, -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, and
        // KEEP_SCREEN_ON stops the screen from sleeping during the class.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        joinedRoom = false;
        // finish() does not end onCreate, so the views and fragments below are still built. A
        // finished activity skips onResume, though, so none of the room setup runs.
        if (!parseIntent(getIntent())) {
            Toast.makeText(this, "初始化失败，无效参数！", Toast.LENGTH_LONG).show();
            finish();
        }
        new EmoteLoader(this).loadEmoteConfigs();
        initViews();
        initFragments();
        // Set last so that the following onResume performs the one-time room setup.
        firstResume = true;
    }

    private void initViews() {
        // Built before setContentView. The portrait height comes from play_video_height, the same
        // dimension showToast uses to centre toasts over the player.
        portraitLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.play_video_height));
        landscapeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.activity_media_room);
        mobileNoticeView = (MobileNetwrokNotice) findViewById(R.id.room_user_mobile_net_notice);
        playerContainer = findViewById(R.id.room_fragment_player);
        portraitTitleBar = findViewById(R.id.room_portrait_title_bar);
        findViewById(R.id.room_exit).setOnClickListener(this);
        findViewById(R.id.room_landscape).setOnClickListener(this);
        findViewById(R.id.room_shared).setOnClickListener(this);
        teacherIcon = (ImageView) findViewById(R.id.room_teacher_icon);
        roomInfoView = findViewById(R.id.room_info);
        roomNameView = (TextView) findViewById(R.id.room_name);
        memberCountView = (TextView) findViewById(R.id.room_mebers_count);
        collectButton = (TextView) findViewById(R.id.room_collect);
        collectButton.setOnClickListener(this);
    }

    private void refreshCountText() {
        // For example, onlineCount 12 and signedUpCount 30 give "12人在线    30人报名". The same text is
        // copied into the landscape controller so both orientations agree.
        memberCountView.setText(onlineCount + "人在线    " + signedUpCount + "人报名");
        if (horizontalController != null) {
            horizontalController.setMembersText(memberCountView.getText());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_exit:
                onBackPressed();
                break;
            case R.id.room_landscape:
                SkeletonHelper.noopS(this, "竖屏-全屏按钮的点击");
                // Sensor landscape allows either landscape direction. onBackPressed in landscape
                // requests portrait again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case R.id.room_collect:
                SkeletonHelper.noopS(this, "竖屏-收藏学校的点击");
                collectSchool();
                break;
            case R.id.room_shared:
                shareCourse();
                break;
        }
    }

    public void collectSchool() {
        // Sends an add-collect request for school sid with the current session.
        // CollectSchoolCallback marks the button collected when the reply code is 0 or more.
        ServiceApi.sendCollect("school", "add",
            IkkApp.initCache().getSessionId(), sid, courseId, new CollectSchoolCallback(this));
    }

    public void shareCourse() {
        // course is set only after CourseInfoCallback parses a successful reply, so sharing before
        // the details arrive, or after a parse failure, only shows the toast.
        if (course == null) {
            showToast("分享失败，课程信息获取败");
            return;
        }
        // For example, sid 5 and courseId 42 give ".../5-42.html". The link is passed as the
        // shared URL and is also embedded in both share texts.
        String url = "https://courses.example/" + sid + "-" + courseId + ".html";
        Skeleton.getComponent().getShareApi().shareLink(this, course.getCoursename(),
            ShareTextUtils.buildShareCourseContent(this, course.getCoursename(), url, false, false),
            course.getPhotourl(), url, ShareTextUtils.buildShareContent(this, course.getCoursename(), url, course.getBrief(), 1), new ShareApi.ShareListener() {
                @Override
                public void onSuccess() {
                    Log.e("weiboText", "Succese");
                }

                @Override
                public void onError(String exception) {
                    Log.e("weiboText", "fail");
                }

                @Override
                public void onCancel() {
                    Log.e("weiboText", "cancel");
                }
            });
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        playerFragment = new RoomPlayerFragment();
        // The controller, chat and interaction fragments come from the layout; only the player
        // fragment is added here. The controller starts hidden because the screen opens in
        // portrait, and commitAllowingStateLoss lets the commit go through even after state is
        // saved.
        horizontalController = (RoomPlayerController) fm.findFragmentById(R.id.room_fragment_horizontal_controller);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.room_fragment_player, playerFragment, RoomPlayerFragment.class.getSimpleName());
        ft.hide(horizontalController);
        ft.commitAllowingStateLoss();
        chatMsgFragment = (RoomShowMsgFragment) fm.findFragmentById(R.id.room_fragment_chat_msg);

        interactionFragment = (RoomInteractionFragment) fm.findFragmentById(R.id.room_fragment_interaction);
        // One chat listener and one speak listener are shared by the portrait and landscape views,
        // so either surface opens the same editor or popup.
        ChatInputListener chatInputListener = new ChatInputListener();
        horizontalController.setChatListener(chatInputListener);
        interactionFragment.setTextListener(chatInputListener);

        SpeakAnchorListener speakAnchorListener = new SpeakAnchorListener();
        horizontalController.setVoiceListener(speakAnchorListener);
        interactionFragment.setVoiceListener(speakAnchorListener);
    }

    /**
     * 显示聊天输入窗口
     */
    private void showChatEditor() {
        // Each call builds a new editor. onTeacherToggle dismisses and clears the latest one when
        // text messages are turned off.
        chatEditorDialog = new RoomChatEditerDialog(MediaRoomActivity.this);
        chatEditorDialog.show();
        chatEditorDialog.setSendListener(new RoomChatEditerDialog.OnSendListener() {

            @Override
            public boolean onSend(String message) {
                String currentUsername = IkkApp.initCache().getSession2().getInfo().getAccount();
                // A positive status means the chat was sent. The message is then echoed into the
                // local chat lists with this user's account and session id, and the count is
                // logged by orientation.
                int status = NetCommand.getInstance().sendRoomChat(message, currentUsername);
                if (status > 0) {
                    ContactItem contactItem = new ContactItem();
                    contactItem.setSummary(currentUsername);
                    contactItem.setContactId(IkkApp.initCache().getSessionId());
                    contactItem.setContent(message);
                    appendChatMessage(contactItem);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        SkeletonHelper.noopS(MediaRoomActivity.this, "全屏-文字消息的发送数量");
                    } else {
                        SkeletonHelper.noopS(MediaRoomActivity.this, "竖屏-文字消息的发送数量");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showSpeakPopup(View anchor, boolean left) {
        // The popup is built once and reused. Its close action stops speaking and pushes the
        // resulting idle state back into it.
        if (null == speakPopup) {
            speakPopup = new RoomSpeakPopupWindow(this);
            speakPopup.setListener(new RoomSpeakPopupWindow.SpeakActionListener() {
                @Override
                public void onSpeakClosed() {
                    stopSpeak();
                    if (speakPopup != null) {
                        speakPopup.updateState(speakState);
                    }
                }
            });
        }

        RoomSpeakPopupWindow popupWindow = speakPopup;
        // Works as a toggle: a second tap on a voice button while the popup shows dismisses it.
        if (popupWindow.isShowing()) {
            dismissSpeakPopup();
            return;
        }

        if (null != anchor) {
            Rect frame = new Rect();
            anchor.getGlobalVisibleRect(frame);
            // Places the popup 140 dp above the anchor's top edge, and 129 dp left of its right
            // edge for the portrait button or 106 dp otherwise. For example, at density 3 with the
            // anchor's right edge at 1000 px, x is 613 or 682.
            int x = frame.right - DimensionUtil.dpToPx(129f);
            int y = frame.top - DimensionUtil.dpToPx(140f);
            if (!left) {
                x = frame.right - DimensionUtil.dpToPx(106f);
            }
            anchor.getLocationOnScreen(new int[2]);

            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            popupWindow.updateState(speakState);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                SkeletonHelper.noopS(this, "全屏-提问的发送数量");
            } else {
                SkeletonHelper.noopS(this, "竖屏-提问的发送数量");
            }
        }
    }

    private void dismissSpeakPopup() {
        RoomSpeakPopupWindow popupWindow = speakPopup;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int visibility = View.VISIBLE;
        // Reset first so the delayed re-show below uses only the voice view of the new
        // orientation.
        currentAnchorView = null;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape goes fullscreen with the player filling the screen and only the controller
            // overlay shown. The portrait title bar, room info and teacher icon are hidden further
            // down.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerContainer.setLayoutParams(landscapeLayoutParams);
            ft.show(horizontalController);
            ft.hide(chatMsgFragment);
            ft.hide(interactionFragment);
            visibility = View.GONE;
            toggleTitle(true);
            currentAnchorView = horizontalController.getVoiceView();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerContainer.setLayoutParams(portraitLayoutParams);
            ft.hide(horizontalController);
            ft.show(chatMsgFragment);
            ft.show(interactionFragment);
            currentAnchorView = interactionFragment.getVoiceView();
        }

        ft.commitAllowingStateLoss();

        portraitTitleBar.setVisibility(visibility);
        roomInfoView.setVisibility(visibility);
        teacherIcon.setVisibility(visibility);

        // 横竖屏切换时更新说话框的位置
        if (speakPopup != null && speakPopup.isShowing()) {
            speakPopup.dismiss();
            // The 500 ms delay lets the new layout settle before showSpeakPopup measures the
            // anchor's visible rect. Only the interaction fragment's button counts as the left
            // placement.
            portraitTitleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentAnchorView != null) {
                        showSpeakPopup(currentAnchorView, currentAnchorView == interactionFragment.getVoiceView());
                    }
                }
            }, 500);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // Signed-up count comes from the cached course. The HTTP calls below fill in the
            // collect state and the course used for sharing.
            CourseInfo courseInfo = AppConfig.chatIdentities.get(courseId);
            if (courseInfo != null) {
                signedUpCount = courseInfo.getStudentNumber();
                refreshCountText();
            }
            // 请求学校信息
            ServiceApi.requestSchoolInfo(new SchoolInfoCallback(this), sid, IkkApp.initCache().getSessionId());

            // 请求课程详情
            ApiService.getCourseInfo(IkkApp.initCache().getSessionId(), sid, courseId, new CourseInfoCallback(this));
            // The room type is pushed to the player, interaction and controller views before
            // listeners register and the connection starts.
            playerFragment.setOnlineType(roomType);
            interactionFragment.setRoomType(roomType);
            horizontalController.setMode(roomType);
            registerListeners();
            registerReceivers();
            connectMrService();
            ImageFileCache.getInstance().init(getApplicationContext());
            SkeletonHelper.noopS(this, "进入直播教室");
        }
        // Runs on every resume, not just the first. It registers a null listener under key 10000,
        // separate from the key 1001 used for this activity's callbacks.
        CkppManager.getInstance().addListener(Integer.valueOf(10000), (NetCallback) null);
    }

    public void toggleTitle(boolean toVisible) {
        horizontalController.toggleTitle(toVisible);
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
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // This releases the telephony listener, receivers and quiz dialog, and also the network
        // handlers, the service binding and the login receiver when exitRoom did not run.
        if (loginStateReceiver != null) {
            unregisterListeners();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (null != phoneStateListener) {
            // telephonyManager is always set together with phoneStateListener in
            // registerReceivers, so it is non-null here.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            if (secondTelephonyManager != null)
                secondTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        if (null != callReceiver) {
            unregisterReceiver(callReceiver);
            callReceiver = null;
        }
        if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (null != quizDialog) {
            quizDialog.dismiss();
            quizDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Can run from the leave dialog, login broadcasts, room closure or removal, the class-end
     * timer and a refused mobile-data prompt. It disconnects first, then drops handlers and resets
     * the shared singletons, unbinds, sends the token refresh if the room was joined, and
     * finishes. The null check on serviceConnection keeps a repeat call from unbinding twice.
     */
    private void exitRoom() {
        if (mrService != null) {
            ConnectionController controller = mrService.getController();
            if (controller != null) controller.disconnect();
        }
        unregisterListeners();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (joinedRoom) {
            NetCommand.getInstance().sendTokenRefresh(cid, courseId, sid);
        }
        finish();


    }

    @Override
    public void onBackPressed() {
        // 返回键在全屏下优先退出全屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            confirmLeave();
        }
    }

    @Override
    public int ansnet(final byte[] data, final int what, final Map<String, Object> kvs) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchMessage(what, kvs.get("resultData"));
            }
        });
        return 0;
    }

    @Override
    public int onData(final int what, Object data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (what) {
                    case 3:// 连接断开
                        showHint("出现异常与服务器的连接已断开");
                        break;
                    case 4:// 连接成功
                        showHint("成功连接服务器");
                        break;
                    case 5:// 重新连接
                        showHint("重新连接教室...");
                        connectMrService();
                        break;
                }
            }
        });

        return 1;
    }

    private void showHint(String hint) {
        if (playerFragment != null) {
            // Makes the player splash visible and sets its text, so connection and error states
            // cover the video area.
            playerFragment.setSplashVisibility(View.VISIBLE);
            playerFragment.setSplashHint(hint);
        }
    }

    private void dispatchMessage(int action, Object msg) {
        // Every code goes to the player, controller and chat views first, including the ones
        // handled below, so those views react to the same events on their own.
        if (playerFragment != null) {
            playerFragment.onEvent(action, msg);
        }
        if (horizontalController != null) {
            horizontalController.onEvent(action, msg);
        }
        if (chatMsgFragment != null) {
            chatMsgFragment.onEvent(action, msg);
        }

        switch (action) {
            // Result code 0 counts as a successful login and reconnects the room. Any other value logs
            // out.
            case 0x01040004://登陆返回
                if (msg != null && msg instanceof LearnRecord) {
                    LearnRecord record = (LearnRecord) msg;
                    if (record.getResultCode() != 0) {
                        IkkApp.initCache().logout();
                    } else {
                        connectMrService();
                    }
                    showToast(record.getResultCode() == 0 ? "登陆成功" : "登陆失败");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            case 67436576://进入教室结果
                // A result of 0 triggers one auth-token send with retries, without marking the
                // room joined, because joinedRoom is set here anyway. A non-zero result is shown
                // through showErrorCode.
                if (msg != null && msg instanceof RequestRecord) {
                    RequestRecord requestRecord = (RequestRecord) msg;
                    if (requestRecord.getResultCode() == 0) {//进入教室信息成功
                        retryAuthToken(false);
                    }
                    joinedRoom = true;
                    showErrorCode(requestRecord.getResultCode());
                }
                break;
            case 67371036://课件信息变化
                if (msg instanceof ClassInfo3) {
                    ClassInfo3 classinfo = (ClassInfo3) msg;
                    // These locals shadow the fields, so the checks below compare the message
                    // against this.courseId, this.cid and this.roomType. A locked value of 3 means
                    // the class was deleted, and 2 exits only when the class type no longer
                    // matches the room type.
                    byte roomType = classinfo.getLocked();
                    long courseId = classinfo.getCourseId();
                    long cid = classinfo.getClassId();
                    if (courseId == this.courseId && cid == this.cid) {//与当前课件ID相等
                        if (roomType == 3) {//删除课件
                            showToast("此单课已被删除");
                            exitRoom();
                        } else if (roomType == 2) {
                            if (classinfo.getType() != this.roomType) {
                                showToast("课程类型已经变更，请重新进入教室");
                                exitRoom();
                            }
                        }
                    }
                }
                break;
            case 67371053:
                if (msg != null && msg instanceof CourseRemovedMessage) {
                    handleUsersRemoved((CourseRemovedMessage) msg);
                }
                break;
            case 67371105:
                // Only a non-zero result code is reported; a successful reply does nothing here.
                if (msg instanceof FileMetadata) {//有错误结果
                    FileMetadata fm = (FileMetadata) msg;
                    int errCode = fm.getResultCode();
                    if (errCode != 0) {
                        showErrorCode(errCode);
                    }
                }
                break;
            case 67371106://教室信息
                if (msg != null && msg instanceof CourseManager) {
                    CourseManager cm = (CourseManager) msg;
                    // An index of 0 means the room info is valid. The name goes to both title
                    // views, the online count becomes the waiting-list size, and then the teacher
                    // avatar, the permission flags and the room-data requests follow, all reading
                    // the CourseManager state this reply filled.
                    int result = cm.getIndex();
                    if (result == 0) {
                        roomNameView.setText(cm.getCourseName());
                        if (horizontalController != null) {
                            horizontalController.setRoomName(cm.getCourseName());
                        }
                        onlineCount = cm.getWaitingIds().size();
                        refreshCountText();

                        handleMemberJoin(cm.getOtherUser());
                        syncPermissions();
                        requestRoomData();
                    } else {
                        showErrorCode(result);
                    }
                }
                break;
            case 67371107://房间加入人员
                // Carries the joining user's id. When it matches CourseManager's other user, send
                // mode becomes 1 and that avatar shows online. Every join adds one to the count
                // and posts a welcome line.
                long userId = (Long) msg;
                UserInfo3 currentUser = CourseManager.getInstance().getOtherUser();
                if (currentUser != null && currentUser.getUserId() == userId) {
                    CourseManager.getInstance().setSendMode((byte) 1);
                    updateAvatar(currentUser.getRole(), currentUser.getUserId(), true);
                }

                onlineCount++;
                refreshCountText();

                sendWelcome(userId);
                break;
            case 67371111://房间离开人员
                // Mirror of the join case: the matching user sets send mode 0 and each leave
                // subtracts one, so 5 online becomes 4.
                long userId1 = (Long) msg;
                UserInfo3 currentUser1 = CourseManager.getInstance().getOtherUser();
                if (currentUser1 != null && currentUser1.getUserId() == userId1) {
                    CourseManager.getInstance().setSendMode((byte) 0);
                    updateAvatar(currentUser1.getRole(), currentUser1.getUserId(), false);
                }

                onlineCount--;
                refreshCountText();

                break;
            case 67371128:// 说话状态
                handleSpeakState((DisplayState) msg);
                break;
            case 67371109:// 课程关闭
                if (msg != null && msg instanceof CourseChangedMessage) {
                    CourseChangedMessage cm = (CourseChangedMessage) msg;
                    // Only a close message for this exact course and class shuts the room.
                    if (cid == cm.getCid() && courseId == cm.getCourseId()) {
                        showToast("教室已关闭");
                        exitRoom();
                    }
                }
                break;
            case 67371154://教室人数
                // Only type 3 rooms use this reply. The count is replaced and the next request is
                // scheduled 60000 ms later, so polling continues as long as replies keep coming;
                // requestRoomData sends the first request.
                if (roomType == 3) {
                    onlineCount = (Long) msg;
                    refreshCountText();

                    handler.sendEmptyMessageDelayed(MSG_REQUEST_ONLINE, 60000);
                }
                break;
            case 50397200:
                if (msg != null && msg instanceof Heartbeat) {

                    Heartbeat msg2 = (Heartbeat) msg;
                    // Reply to the request sent by handleMemberJoin. For the tracked user, the
                    // avatar id becomes their role and the avatar is redrawn, online when their id
                    // is in the waiting list.
                    final long userId2 = msg2.getUserId();
                    int role = msg2.getAvatarId();
                    CourseManager managers = CourseManager.getInstance();
                    UserInfo3 currentUser2 = managers.getOtherUser();
                    if (currentUser2 != null && currentUser2.getUserId() == userId2) {
                        currentUser2.setRole(role);
                        updateAvatar(role, userId2, managers.getWaitingIds().contains(userId2));
                    }
                }
                break;
            case 67371180:// 答题状态
                if (msg != null && msg instanceof DocumentPage) {
                    DocumentPage page = (DocumentPage) msg;
                    showQuiz(page);
                }
                break;
            case 67371172://返回课件文件列表
                // Only type 1 rooms handle file lists, and only for a class id of 0.
                if (1 == roomType && msg != null && msg instanceof ClassInfo2) {
                    ClassInfo2 classInfo = (ClassInfo2) msg;
                    if (classInfo.getClassId() == 0) {
                        handleFileList(classInfo);
                    }
                }
                break;
            case 67371115:// 下课
                if (msg instanceof RecordInfo) {
                    RecordInfo rf = (RecordInfo) msg;
                    int off = rf.getFlag();
                    // A flag of 2 returns from the whole method, and a message for another course
                    // or class is ignored.
                    if (off == 2) {
                        return;
                    }

                    if (cid != rf.getCid() || courseId != rf.getCourseId()) {// 课程不属于当前课程
                        break;
                    }

                    // The width holds the delay in seconds, with -1 meaning no end time. For
                    // example, 30 exits the room 30000 ms later unless the activity is already
                    // finishing or destroyed; isDestroyed needs API 17, hence the lint
                    // suppression.
                    long time = rf.getWidth();

                    if (time != -1) {//找到时间
                        playerContainer.postDelayed(new Runnable() {

                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                if (!isFinishing() && !isDestroyed()) {
                                    exitRoom();
                                }
                            }
                        }, time * 1000);

                        showHint("已下课");
                    }
                }
                break;
            case 67371117:
                if (msg != null && msg instanceof PlaybackEvent) {
                    PlaybackEvent pe = (PlaybackEvent) msg;
                    CourseManager cm = CourseManager.getInstance();
                    // Stores the ready flag, clears the hand-raise queue when it is 0, then
                    // re-applies the voice permission, which shows a toast and stops speaking when
                    // the permission is off.
                    cm.setReadyFlag(pe.getType());
                    resetMicQueue();
                    onTeacherToggle(0, cm.getVoicePermission());
                }

                break;
            case 67371122:// 老师开启或关闭功能
            case 67371124:
                if (msg != null && (msg instanceof FileChunk)) {
                    FileChunk fc = (FileChunk) msg;
                    // A size of 1 selects the text permission and 0 the voice permission, and the
                    // flags are replaced with CourseManager's current value. Other sizes keep the
                    // message flags, which onTeacherToggle ignores because it handles only 0 and
                    // 1.
                    if (fc.size == 1) {
                        fc.flags = CourseManager.getInstance().getTextPermission();
                    } else if (fc.size == 0) {
                        fc.flags = CourseManager.getInstance().getVoicePermission();
                    }
                    onTeacherToggle(fc.size, fc.flags);
                }
                break;
            case 67371125:// 举手结果
                if (msg != null && msg instanceof Integer) {
                    // 0 means the hand-raise was queued. Any other code closes the speak popup and
                    // shows the matching error message.
                    Integer state2 = (Integer) msg;
                    String reason = "已加入举手队列，请您耐心等待...";
                    if (state2.intValue() != 0) {
                        dismissSpeakPopup();
                        reason = "举手失败：" + ErrorCodes.getErrorMessage(state2);
                    }
                    showToast(reason);
                }
                break;
            case 67371139:
                // Answers with the same 67371138 command that requestRoomData sends for non-type-3
                // rooms.
                NetCommand.getInstance().sendWithCommand(cid, courseId, sid, 67371138);
                break;
        }
    }

    private void sendWelcome(long userId) {
        Map<Long, UserInfo3> userList = CourseManager.getInstance().getUserMap();
        // A user missing from the user map gets no welcome. The line uses the chat code 67371170
        // with the expanded flag set, and goes to both the portrait and landscape message views.
        UserInfo3 user = userList.get(userId);
        if (user == null)
            return;
        ContactItem contactItem = new ContactItem();
        contactItem.setExpanded(true);
        contactItem.setContent("欢迎 " + user.getDisplayName() + " 进入直播教室！");
        if (chatMsgFragment != null) {
            chatMsgFragment.onEvent(67371170, contactItem);
        }

        if (horizontalController != null) {
            horizontalController.onEvent(67371170, contactItem);
        }
    }

    /**
     * 添加聊天消息
     */
    public void appendChatMessage(ContactItem msg) {
        // Both views receive the message so it stays visible after a rotation.
        if (chatMsgFragment != null) {
            chatMsgFragment.onEvent(67371170, msg);
        }

        if (horizontalController != null) {
            horizontalController.onEvent(67371170, msg);
        }
    }

    /**
     * What codes of the handler's two messages; NetworkChangeReceiver and the online-count reply
     * schedule them.
     */
    private static final int MSG_REQUEST_ONLINE = 4098;
    private static final int MSG_NETWORK_DISCONNECTED = 4097;

    private void handleMemberJoin(UserInfo3 user) {
        // With send mode 1 the avatar is shown online at once. Otherwise the user's id is sent
        // with code 50397200, whose Heartbeat reply updates the avatar in dispatchMessage.
        if (CourseManager.getInstance().getSendMode() == 1) {// 老师在广播
            updateAvatar(user.getRole(), user.getUserId(), true);
        } else {
            NetCommand.getInstance().sendLongValue(50397200, user.getUserId());
        }
    }

    public void updateAvatar(int avatarId, long userId, boolean online) {
        // An avatar id of -1 loads the image from the URL ServiceApi builds for the user. Any
        // other id decodes a cached drawable from AppConfig.drawableCache. Both the portrait icon
        // and the controller icon get the same image.
        ImageView headicon = horizontalController.getTeacherIcon();
        if (avatarId == -1) {
            String url = ServiceApi.buildAvatarUrl(userId, true);
            ImageLoaderHelper.getInstance().loadUserIcon(url, teacherIcon);
            ImageLoaderHelper.getInstance().loadUserIcon(url, headicon);
        } else {
            Bitmap bitmap = BitmapUtils.decodeBitmap(BitmapUtils.toBytes(AppConfig.drawableCache.get(avatarId)));
            teacherIcon.setImageBitmap(bitmap);
            headicon.setImageBitmap(bitmap);
        }
    }

    /**
     * 请求教室的人数、课件等数据
     */
    private void requestRoomData() {
        // Always sends 67371108. Type 3 then asks for the online count, whose reply starts the
        // polling loop. Other types request the file list for cid, answered as 67371172, and send
        // 67371138.
        NetCommand.getInstance().sendWithCommand(cid, courseId, sid, 67371108);
        if (roomType == 3) {
            NetCommand.getInstance().sendWithCommand(cid, courseId, sid, 67371154);
        } else {
            NetCommand.getInstance().sendLongValue(67371172, cid);
            NetCommand.getInstance().sendWithCommand(cid, courseId, sid, 67371138);
        }
    }

    /**
     * 收到课件就绪包后重置举手队列
     */
    private void resetMicQueue() {
        CourseManager cm2 = CourseManager.getInstance();
        // Only a ready flag of 0 resets: the sent queue is cleared, offset and page size go to 0,
        // and each waiting user still in the user map gets level -1.
        if (cm2.getReadyFlag() == 0) {
            cm2.getSentIds().clear(); // 清空发送队列
            cm2.setOffset((short) 0);
            cm2.setPageSize((short) 0);
            Map<Long, UserInfo3> userList = cm2.getUserMap();
            for (Long userId : cm2.getWaitingIds()) {
                UserInfo3 user = userList.get(userId.longValue());
                if (user != null) {
                    user.setLevel(-1);
                }
            }
        }
    }

    /**
     * 老师开启或关闭提问/发送文字
     */
    private void onTeacherToggle(int permission, int state) {
        // Permission 0 is questions (voice) and 1 is text chat; a state of 1 enables. Turning
        // voice off also stops speaking, turning text off closes any open chat editor, and both
        // orientation views follow the new state.
        switch (permission) {
            case 0:
                if (state == 1) {
                    showToast("老师开启了提问功能");
                } else {
                    showToast("老师关闭了提问功能。");
                    stopSpeak();
                }
                interactionFragment.setVoiceEnabled(state == 1);
                horizontalController.setSpeakEnabled(state == 1);
                break;
            case 1:
                if (state == 1) {
                    showToast("老师开启了发送文字消息功能。");
                } else {
                    if (chatEditorDialog != null) {
                        chatEditorDialog.dismiss();
                        chatEditorDialog = null;
                    }
                    showToast("老师关闭了发送文字消息功能。");
                }
                interactionFragment.setTextEnabled(state == 1);
                horizontalController.setChatEnabled(state == 1);
                break;
        }
    }

    private void syncPermissions() {
        // Same flags as onTeacherToggle but applied without toasts, read from CourseManager after
        // the room info reply.
        CourseManager cm = CourseManager.getInstance();
        interactionFragment.setTextEnabled(cm.getTextPermission() == 1);
        horizontalController.setChatEnabled(cm.getTextPermission() == 1);

        interactionFragment.setVoiceEnabled(cm.getVoicePermission() == 1);
        horizontalController.setSpeakEnabled(cm.getVoicePermission() == 1);
    }

    /**
     * 处理状态变化
     */
    private void handleSpeakState(DisplayState msg) {
        CourseManager cm = CourseManager.getInstance();
        // A positive height refreshes the queue list shown in the popup.
        if (msg.getHeight() > 0 && speakPopup != null) {
            // 更新队列
            speakPopup.updateQueue(cm.getSentIds());
        }

        // Statuses 1 and 3 end a speaker, so the mixer drops the buffer keyed by the message
        // timestamp, which is compared with user ids here.
        if (msg.getStatus() == 1 || msg.getStatus() == 3) {
            removeAudioBuffer(msg.getTimestamp());
        }

        // For this user's own id: status 0 marks them queued through updateSpeakState, 1 or 3
        // stops them, and 2 starts speaking. Messages about other users still re-check this user's
        // place in the queue.
        if (IkkApp.initCache().getSessionId() == (msg.getTimestamp())) {
            switch (msg.getStatus()) {
                case 0:
                    speakState = 1;
                    updateSpeakState(cm, msg);
                    break;
                case 1:
                case 3:
                    stopSpeak();
                    break;
                case 2:
                    showStudentSpeakPopup();
            }
            if (speakPopup != null) {
                speakPopup.updateState(speakState);
            }
        } else {
            updateSpeakState(cm, msg);
        }

    }

    /**
     * 根据当前用户在发送队列中的位置更新说话状态
     */
    private void updateSpeakState(CourseManager cm, DisplayState msg) {
        long userId = IkkApp.initCache().getSessionId();
        if (cm.getSentIds().contains(userId)) {// 在发送队列中的人
            // For example, with sent ids [7, 9, 12] and own id 12 at index 2, a width of 3 lets
            // this user speak and a width of 2 keeps state 1. A width of 0 never starts speaking.
            // A user no longer in the queue who was speaking is stopped.
            if (msg.getWidth() > 0 && (msg.getWidth() > cm.getSentIds().indexOf(userId))) {
                showStudentSpeakPopup();
            } else {
                speakState = 1;
            }
        } else if (speakState == 0) {// 不在发送队列中的人
            stopSpeak();
        }

        if (speakPopup != null) {
            speakPopup.updateState(speakState);
        }
    }

    private void showStudentSpeakPopup() {
        // Opens the popup on the current orientation's voice button only if it is not already
        // showing. Speaking state and the recorder are set either way.
        if ((speakPopup == null || !speakPopup.isShowing())) {
            View anchor;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                anchor = horizontalController.getVoiceView();
            } else {
                anchor = interactionFragment.getVoiceView();
            }
            if (anchor != null)
                showSpeakPopup(anchor, anchor == interactionFragment.getVoiceView());
        }
        speakState = 0;
        if (!AudioRecorder.getInstance().isRunning()) {
            AudioRecorder.getInstance().setRunning(true);
        }
    }

    private void stopSpeak() {
        // Called from the popup, permission changes, speak-state messages and a delayed network
        // loss. It always ends with state 2, the popup hidden, the recorder stopped and a reset
        // sent.
        speakState = 2;
        dismissSpeakPopup();
        AudioRecorder.getInstance().setRunning(false);
        NetCommand.getInstance().sendReset();
    }

    private void removeAudioBuffer(long userId) {
        AudioMixer mixer = AudioMixer.getInstance();
        // Buffers are only removed while the mixer is playing.
        if (mixer.isPlaying()) {
            mixer.removeBuffer(userId);
        }
    }

    /**
     * 被移出当前教室的用户退出教室
     */
    private void handleUsersRemoved(CourseRemovedMessage msg) {
        CourseManager cm = CourseManager.getInstance();
        // Compares the message's sid and course id with CourseManager's getStartTime and
        // getEndTime values; a mismatch means another room.
        if (msg.getSid() != cm.getStartTime()
            || msg.getCourseId() != cm.getEndTime()) { // 不属于当前教室
            return;
        }

        boolean needExit = false;
        // An empty id list removes everyone. Otherwise only a list holding CourseManager's
        // getCurrentTime value makes this user leave.
        if (msg.getUserIds().size() > 0) {
            for (long userId : msg.getUserIds()) {
                if (userId == cm.getCurrentTime()) {
                    needExit = true;
                    break;
                }
            }
        } else {
            needExit = true;
        }

        if (needExit) {
            exitRoom();
        }
    }

    /**
     * For room type 3 no service is bound. sendCourseInfo is retried every 2000 ms until it
     * returns a positive value, then joinedRoom is set; the retries are posted to the handler.
     * Other room types bind MRManagerService, and mrService stays null until
     * onServiceConnected delivers a LocalBinder. Each call builds a new ServiceConnection and
     * unbinds the previous one once the new binding is made.
     */
    private void connectMrService() {
        if (roomType == 3) {
            retryAuthToken(true);
        } else {
            final ServiceConnection previous = serviceConnection;
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                    if (serviceBinder instanceof MRManagerService.LocalBinder) {
                        MRManagerService.LocalBinder binder = (MRManagerService.LocalBinder) serviceBinder;
                        mrService = binder.getService();
                    }
                }
            };
            // The new connection is bound before the old one is unbound, so at least one binding
            // always holds the auto-created service.
            bindService(MRManagerService.newIntent(this, sid, courseId, cid), serviceConnection, BIND_AUTO_CREATE);
            if (previous != null) {
                unbindService(previous);
            }
        }
    }

    private void retryAuthToken(final boolean markJoined) {
        // A positive return means the token was sent. Otherwise it retries every 2000 ms through
        // the handler until a send succeeds or the activity is finishing. markJoined is true only
        // for the type 3 join path.
        if (NetCommand.getInstance().sendAuthToken(cid, courseId, sid) > 0) {
            if (markJoined) {
                joinedRoom = true;
            }
        } else if (!isFinishing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryAuthToken(markJoined);
                }
            }, 2000);
        }
    }

    /**
     * 根据错误码显示错误信息
     */
    private void showErrorCode(int errCode) {
        // 0 means no error. Any other code is shown both as a toast and as the player splash hint.
        if (errCode != 0) {
            String error = ErrorCodes.getErrorMessage(errCode);
            showToast(error);
            showHint(error);
        }
    }

    /**
     * 处理课件文件列表
     */
    private void handleFileList(final ClassInfo2 classInfo) {
        // The tags are always added to AppConfig.recentSearches, followed by "blank". Prefetching
        // only runs when storage is available; it then fetches each URL through ImageFileCache,
        // initialised in onResume, on a background thread.
        AppConfig.recentSearches.addAll(classInfo.getTags());
        AppConfig.recentSearches.add("blank");
        if (FileUtil.getStorageRoot().equals("")) {
            return;
        }
        new Thread() {
            public void run() {
                for (String url : classInfo.getTags()) {
                    ImageFileCache.getInstance().prefetch(url);
                }
            }
        }.start();
    }

    private void showQuiz(DocumentPage msg) {
        // A non-zero parent id shows or refreshes the quiz dialog with this page. A zero id
        // dismisses it but keeps the instance for reuse.
        if (msg.getParentId() != 0) {
            if (quizDialog == null) {
                quizDialog = new MediaRoomQuizDialog(this, R.style.answerDialog);
            }
            quizDialog.show();
            quizDialog.inflaterData(msg);
        } else {
            if (quizDialog != null) {
                quizDialog.dismiss();
            }
        }
    }

    /**
     * 注册 ctrl 回调
     */
    private void registerListeners() {
        // Registers under key 1001 as a DataCallback with MediaRoomConnection and with
        // CkppManager, and as a NetCallback with CkppManager. unregisterListeners removes the same
        // three entries.
        MediaRoomConnection.getInstance().addHandler(Integer.valueOf(1001), this);
        CkppManager.getInstance().addHandler(Integer.valueOf(1001), (DataCallback) this);
        CkppManager.getInstance().addListener(Integer.valueOf(1001), (NetCallback) this);

        if (loginStateReceiver == null) {
            loginStateReceiver = new LoginStateReceiver();
        }
        IntentFilter filter = new IntentFilter("com.zenronex.ikk.LOGIN.STATE");
        // Listens on the local broadcast manager for the login-state action, handled by
        // LoginStateReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginStateReceiver, filter);
    }

    private void unregisterListeners() {
        MediaRoomConnection.getInstance().removeHandler(Integer.valueOf(1001));
        CkppManager.getInstance().removeHandler(Integer.valueOf(1001));
        CkppManager.getInstance().removeListener(Integer.valueOf(1001));
        // Besides removing the handlers, this stops the recorder and mixer and resets
        // CourseManager, leaving the shared singletons idle. Clearing loginStateReceiver is what
        // lets onDestroy skip this method after exitRoom.
        AudioRecorder.getInstance().setRunning(false);
        AudioMixer.getInstance().setPlaying(false);
        CourseManager.getInstance().reset();

        if (loginStateReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loginStateReceiver);
            loginStateReceiver = null;
        }
    }

    private void registerReceivers() {

        // Each receiver registers only while its field is null, so a repeat call cannot register
        // twice. onDestroy unregisters each one and nulls it.
        if (callReceiver == null) {
            callReceiver = new OutgoingCallReceiver();
            registerReceiver(callReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        }
        if (phoneStateListener == null) {
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            phoneStateListener = new CallStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            if (secondTelephonyManager != null)
                secondTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, netFilter);
        }
    }

    private void confirmLeave() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您是否确定要离开教室？");
        // The positive button, labelled cancel, has no listener and only closes the dialog; the
        // negative button confirms leaving and calls exitRoom.
        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("确定离开",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitRoom();
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Touching outside does not close the dialog, so leaving takes an explicit choice.
        dialog.setCanceledOnTouchOutside(false);

    }

    private boolean parseIntent(Intent intent) {
        try {
            // Missing extras default to 0, which fails the positivity check below.
            sid = intent.getLongExtra("sid", 0);
            courseId = intent.getLongExtra("courseID", 0);
            cid = intent.getLongExtra("cid", 0);
            roomType = intent.getIntExtra("type", 0);

            // A type of 0 falls back to the cached class type. A missing course or class throws
            // inside the try block, and the method then returns false.
            if (roomType == 0) {
                CourseInfo courseInfo = AppConfig.chatIdentities.get(courseId);
                if (courseInfo != null) {
                    roomType = courseInfo.getCourseClassList().getClasses().get(cid).getType();
                }
            }

            // For example, sid 5, courseID 42, cid 7 and type 0 with a cached class type of 3 give
            // roomType 3 and a true result; any id or type at or below 0 gives false.
            if (sid <= 0 || courseId <= 0 || cid <= 0 || roomType <= 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Handles the course-detail reply. onSuccess and onFailure cast the ctx argument to
     * MediaRoomActivity and forward it; a parsed reply becomes the course used by shareCourse,
     * while parse errors and failures leave course unchanged.
     */
    class CourseInfoCallback extends WeakResponseHandler {
        public CourseInfoCallback(MediaRoomActivity context) {
            super(context);
        }

        public void onCourseInfoSuccess(int statusCode, Header[] headers, String response, MediaRoomActivity activity) {

            try {
                course = new CourseDetailManager(activity, courseId, sid).loadCourseDetail(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onCourseInfoFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable, MediaRoomActivity activity) {
            Logger.error(TAG, "课程详情：获取course info信息：" + throwable.toString());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response, Object ctx) {
            onCourseInfoSuccess(statusCode, headers, response, (MediaRoomActivity) ctx);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable, Object ctx) {
            onCourseInfoFailure(statusCode, headers, errorResponse, throwable, (MediaRoomActivity) ctx);
        }

    }

    /**
     * Handles the school-info reply. A JSON body with HasCollect true marks the school collected;
     * an empty body or a parse error leaves the collect button active.
     */
    class SchoolInfoCallback extends WeakResponseHandler {
        public SchoolInfoCallback(MediaRoomActivity context) {
            super(context);
        }

        public void onSchoolInfoSuccess(int statusCode, Header[] headers, String response, MediaRoomActivity activity) {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject object = JSON.parseObject(response);
                    if (object.getBooleanValue("HasCollect"))
                        markCollected();
                }
            } catch (Exception ignored) {
            }
        }

        public void onSchoolInfoFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable, MediaRoomActivity activity) {
            Logger.error(TAG, "学校详情：获取School info信息：" + throwable.toString());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response, Object ctx) {
            onSchoolInfoSuccess(statusCode, headers, response, (MediaRoomActivity) ctx);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable, Object ctx) {
            onSchoolInfoFailure(statusCode, headers, errorResponse, throwable, (MediaRoomActivity) ctx);
        }
    }

    /**
     * Disables both collect buttons, shows the collected text, greys the parent's background and
     * removes the button's icon, so the school cannot be collected twice.
     */
    private void markCollected() {
        horizontalController.markCollected();
        collectButton.setEnabled(false);
        collectButton.setText("已收藏该校");
        ((View) collectButton.getParent()).setBackgroundColor(Color.rgb(153, 153, 153));
        collectButton.setCompoundDrawablePadding(0);
        collectButton.setCompoundDrawables(null, null, null, null);
    }

    class CollectSchoolCallback extends WeakResponseHandler {
        public CollectSchoolCallback(MediaRoomActivity context) {
            super(context);
        }

        public void onCollectSuccess(int statusCode, Header[] headers, String response, MediaRoomActivity activity) {
            dismissLoadingDialog();
            JSONObject object = JSONObject.parseObject(response);
            // A missing or unparseable body counts as code -1. A code of 0 or more marks the
            // school collected and a negative code shows the failure toast.
            int code = object == null ? -1 : object.getIntValue("code");
            if (code >= 0) {
                markCollected();
            } else {
                Logger.debug(TAG, "收藏失败：" + object);
                showToast(R.string.collect_failure);
            }
        }

        public void onCollectFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable, MediaRoomActivity activity) {
            dismissLoadingDialog();
            showToast(R.string.collect_failure);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response, Object ctx) {
            onCollectSuccess(statusCode, headers, response, (MediaRoomActivity) ctx);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable, Object ctx) {
            onCollectFailure(statusCode, headers, errorResponse, throwable, (MediaRoomActivity) ctx);
        }
    }

    public class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0xFF, which exits the room just like state 0.
            int state = intent.getIntExtra("LoginState", 0xFF);
            if (state == 0 || state == 0xFF) {
                exitRoom();
            }
        }

    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing pauses the recorder and mixer and idle resumes them. Off-hook changes
            // nothing, so audio paused for an outgoing call stays paused until the line is idle
            // again.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    AudioMixer.getInstance().setPaused(false);
                    AudioRecorder.getInstance().setPaused(false);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    AudioRecorder.getInstance().setPaused(true);
                    AudioMixer.getInstance().setPaused(true);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    class OutgoingCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any outgoing call pauses recording and playback; the call listener resumes them when
            // the line goes idle.
            AudioRecorder.getInstance().setPaused(true);
            AudioMixer.getInstance().setPaused(true);
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels any pending disconnect message first, so each broadcast replaces the
            // previous one's decision.
            if (handler != null)
                handler.removeMessages(MSG_NETWORK_DISCONNECTED);
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
            //3g是手机网络，包括3G和2G的情况
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State g3 = mobileInfo == null ? null : mobileInfo.getState();
            // Neither Wi-Fi nor mobile network info exists, so the network is marked unavailable
            // with no prompt.
            if (wifi == null && g3 == null) {// 都不支持
                networkAvailable = false;
            } else {
                if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == g3) {
                    // On mobile data without Wi-Fi, the continue-watching dialog appears while the
                    // IS_NO_WIFI_PLAY_NOTICE preference (default true) and AppConfig.autoLogin are
                    // both set. Continuing clears autoLogin, so later switches show only the 3000
                    // ms notice; refusing exits the room.
                    if (PreferenceUtils.getBoolean(MediaRoomActivity.this, "IS_NO_WIFI_PLAY_NOTICE", true) && AppConfig.autoLogin) {
                        DialogUtils.showContinueWatchDialog(MediaRoomActivity.this, new CommonDialog.DialogCallback() {
                            @Override
                            public void callback(boolean flag) {
                                if (flag) {
                                    AppConfig.autoLogin = false;
                                } else {
                                    exitRoom();
                                }
                            }
                        });
                    } else
                        mobileNoticeView.notice(3000);
                } else if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != g3) {
                    // With both connections down, the speaker is stopped and CourseManager reset
                    // 1500 ms later, unless another broadcast cancels it first.
                    showToast("网络已断开连接");
                    if (handler != null)
                        handler.sendEmptyMessageDelayed(MSG_NETWORK_DISCONNECTED, 1500);
                }

                networkAvailable = (NetworkInfo.State.CONNECTED == wifi || NetworkInfo.State.CONNECTED == g3) ? true : false;

            }
        }
    }

    class SpeakAnchorListener implements SpeakAnchorCallback {

        @Override
        public void onSpeakAnchor(View anchor) {
            // The left placement applies only to the interaction fragment's voice button.
            showSpeakPopup(anchor, anchor == interactionFragment.getVoiceView());
        }
    }

    class ChatInputListener implements ChatInputCallback {

        @Override
        public void onChatInput() {
            showChatEditor();
        }
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showToast(String text) {
        int topMargin = 0;
        // An orientation value of 2 is Configuration.ORIENTATION_LANDSCAPE. Landscape places the
        // toast half the screen height down; portrait places it half the player height down, for
        // example 300 px for a 600 px player.
        if (2 == getResources().getConfiguration().orientation) {//横屏
            topMargin = getResources().getDisplayMetrics().heightPixels / 2;
        } else {//竖屏
            int height = getResources().getDimensionPixelSize(R.dimen.play_video_height);
            topMargin = height / 2;
        }
        LayoutInflater inflater = getLayoutInflater();
        View toastView = inflater.inflate(R.layout.item_room_toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_text);
        // A new custom view and toast are built for each call, using the application context.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, topMargin);
        toast.setView(toastView);
        textView.setText(text);
        toast.show();
    }
}
