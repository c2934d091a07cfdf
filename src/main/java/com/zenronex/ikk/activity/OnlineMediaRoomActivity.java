/*
 * Runs one online classroom screen for a room identified by sid, courseId and cid. The room type
 * decides how it enters: live rooms (type 3) poll enterRoom on a background thread, and other
 * types bind MRManagerService. Room events arrive through onEvent and ansnet, are posted to the UI
 * thread, and are dispatched by code in onRoomEvent. That code switches among five pages shown one
 * at a time, updates members, quizzes and speak permissions, and queues delayed work on handler.
 * Speak permissions come from RoomMemberManager flags and hand-up queue positions, and they start
 * or stop LiveAudioHandler recording. leaveRoom releases every registration in one place and then
 * finishes.
 */
package com.zenronex.ikk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.bean.LoginResult;
import com.zenronex.ikk.callback.NetResponseListener;
import com.zenronex.ikk.callback.RoomEventListener;
import com.zenronex.ikk.live.audiohandler.AudioHandlerManager;
import com.zenronex.ikk.live.audiohandler.LiveAudioHandler;
import com.zenronex.ikk.net.RoomNetClient;
import com.zenronex.ikk.net.ckpp.NetManager;
import com.zenronex.ikk.net.ckpp.mediaroom.MRManagerService;
import com.zenronex.ikk.net.ckpp.mediaroom.MediaRoomManager;
import com.zenronex.ikk.net.model.BoardDraw;
import com.zenronex.ikk.net.model.ChatMessage;
import com.zenronex.ikk.net.model.ClassClosed;
import com.zenronex.ikk.net.model.ClassEndInfo;
import com.zenronex.ikk.net.model.ClassMessage;
import com.zenronex.ikk.net.model.CourseGroup;
import com.zenronex.ikk.net.model.CourseItem;
import com.zenronex.ikk.net.model.CursorPosition;
import com.zenronex.ikk.net.model.ErrorCode;
import com.zenronex.ikk.net.model.ErrorInfo;
import com.zenronex.ikk.net.model.ErrorMessages;
import com.zenronex.ikk.net.model.QuizInfo;
import com.zenronex.ikk.net.model.RoomData;
import com.zenronex.ikk.net.model.RoomInfo;
import com.zenronex.ikk.net.model.RoomMember;
import com.zenronex.ikk.net.model.RoomMemberManager;
import com.zenronex.ikk.net.model.SpeakPermission;
import com.zenronex.ikk.net.model.TeacherChange;
import com.zenronex.ikk.net.model.TextHighlight;
import com.zenronex.ikk.net.model.VideoControl;
import com.zenronex.ikk.tools.StatUtil;
import com.zenronex.ikk.tools.VideoPathUtil;
import com.zenronex.ikk.util.ConfigUtil;
import com.zenronex.ikk.util.DisplayUtil;
import com.zenronex.ikk.util.Logger;
import com.zenronex.ikk.util.NetworkUtils2;
import com.zenronex.ikk.util.StorageUtils;
import com.zenronex.ikk.view.custom.MyToast;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomChatContainer;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomMembersPopupWindow;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomPPTContainer;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomQuizDialog;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomScreenSharedView;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomSplashContainer;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomTitleBar;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomVideoPlayer;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Registered under listener key 1001 with both MediaRoomManager and NetManager. The same key must
 * be used when removing it in unregisterListeners.
 */
public class OnlineMediaRoomActivity extends BaseActivity implements RoomEventListener, NetResponseListener {
    private static final String TAG = OnlineMediaRoomActivity.class.getSimpleName();

    /**
     * Filled by parseIntent. The room opens only when all three are positive.
     */
    long sid, courseId, cid;

    MediaRoomSplashContainer splashContainer;

    MediaRoomMembersPopupWindow membersPopup;

    /**
     * Receives the delayed messages posted in this class: 1 (class data), 9, 10 (video control),
     * 11 (title bar auto-hide) and 4098 (member count).
     */
    Handler handler = new MessageHandler(this);

    private NetworkStateReceiver networkReceiver;

    private RoomPhoneStateListener phoneStateListener;
    private OutgoingCallReceiver outgoingCallReceiver;

    private TelephonyManager telephonyManager;
    /**
     * Set only when a "phone2" system service exists and is a TelephonyManager; otherwise it stays
     * null and only telephonyManager is listened to.
     */
    private TelephonyManager telephonyManager2;

    /**
     * Measured in initWindowFlags before the layout exists, because the title bar padding and the
     * members popup both need it.
     */
    private int statusBarHeight;

    private MyToast toast;

    private Dialog loadingDialog;

    /**
     * 3 selects every live-room branch. Type 1 is the only type that accepts PPT, cursor, board
     * and text-highlight events.
     */
    private int roomType;

    /**
     * The extra keys, including the capitalised "courseID", must match the ones parseIntent reads.
     * Passing roomType 0 makes parseIntent look the type up from AppConfig.courseMap.
     */
    public static void start(Context c, long sid, long courseId, long cid, int roomType) {
        Intent intent = new Intent(c, OnlineMediaRoomActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("courseID", courseId);
        intent.putExtra("cid", cid);
        intent.putExtra("type", roomType);
        c.startActivity(intent);
    }

    /**
     * Missing extras read as 0, which fails the positivity check. Any exception, including a
     * failed cast or lookup, is swallowed and gives false. Example: sid 5, courseID 7, cid 9, type
     * 0, and no entry 7 in courseMap: roomType stays 0, so the result is false.
     */
    private boolean parseIntent(Intent intent) {
        try {
            sid = intent.getLongExtra("sid", 0);
            courseId = intent.getLongExtra("courseID", 0);
            cid = intent.getLongExtra("cid", 0);
            roomType = intent.getIntExtra("type", 0);
            if (roomType == 0) {
                CourseGroup courseGroup = (CourseGroup) AppConfig.courseMap.get(courseId);
                if (courseGroup != null) {
                    // If the class map has no entry for cid, the lookup yields null and the call
                    // throws, which ends in false through the catch below.
                    roomType = ((CourseItem) courseGroup.getDetail().getClassMap().get(cid)).getType();
                }
            }
            if (sid > 0 && courseId > 0 && cid > 0 && roomType > 0) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    private void initWindowFlags() {
        statusBarHeight = NetworkUtils2.getStatusBarHeight(getResources());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initStatusBar is applied only on KitKat and later; older versions keep just the two
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NetworkUtils2.initStatusBar(this.getWindow());
        }
    }

    /**
     * May be called off the UI thread. It queues the event id and param as a runnable on the UI
     * thread and returns 1 at once, without waiting for the event to be handled.
     */
    @Override
    public int onEvent(int eventId, final Object param) {
        runOnUiThread(new UiEventRunnable(this, eventId, param));

        return 1;
    }

    /**
     * loginStateReceiver doubles as the marker that listeners are live. unregisterListeners clears
     * it, and onDestroy checks it to decide whether leaveRoom still has to run.
     */
    private void registerListeners() {
        MediaRoomManager.getInstance().addListener(Integer.valueOf(1001), this);
        NetManager.getInstance().addEventListener(Integer.valueOf(1001), (RoomEventListener) this);
        NetManager.getInstance().addResponseListener(Integer.valueOf(1001), (NetResponseListener) this);
        if (loginStateReceiver == null) {
            loginStateReceiver = new LoginStateReceiver(this);
        }
        IntentFilter f = new IntentFilter("com.zenronex.ikk.LOGIN.STATE");
        registerReceiver(loginStateReceiver, f);
    }

    private MediaRoomScreenSharedView screenSharedView;
    MediaRoomVideoPlayer videoPlayer;
    private MediaRoomPPTContainer pptContainer;
    private EditText editText;
    private MediaRoomTitleBar titleBar;
    MediaRoomChatContainer chatContainer;


    /**
     * One shared listener serves all five content views, so it has to tell them apart by the view
     * it receives.
     */
    private void bindClickListeners() {
        RoomClickListener listener = new RoomClickListener(this);

        screenSharedView.setOnClickListener(listener);
        editText.setOnClickListener(listener);
        pptContainer.setOnClickListener(listener);
        videoPlayer.setOnClickListener(listener);
        splashContainer.setOnClickListener(listener);
    }

    /**
     * Pending message 9 is removed first so that a queued step cannot run after teardown. Rooms
     * that bound the service (serviceConnection set) unbind it; live rooms instead tell the server
     * to exit. Each receiver field is nulled after unregistering, and the nulled
     * loginStateReceiver stops onDestroy from running this a second time.
     */
    final void leaveRoom() {
        handler.removeMessages(9);

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        } else {
            RoomNetClient.getInstance().exitRoom(cid, courseId, sid);
        }
        unregisterListeners();

        cancelLoadTask();

        if (phoneStateListener != null) {
            // LISTEN_NONE detaches the call-state listener from both telephony managers before the
            // reference is dropped.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            if (telephonyManager2 != null) {
                telephonyManager2.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }
        if (outgoingCallReceiver != null) {
            unregisterReceiver(outgoingCallReceiver);
            outgoingCallReceiver = null;
        }

        if (membersPopup != null) {
            membersPopup.dismiss();
            membersPopup = null;
        }

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        if (pptContainer != null) {
            pptContainer.recycle();
        }

        if (quizDialog != null) {
            quizDialog.dismiss();
            quizDialog = null;
        }

        if (splashContainer != null) {
            splashContainer.removeUpdateHandler();
        }

        // finish comes last, after every listener, receiver and dialog has been released.
        finish();

    }

    /**
     * Reads permissions from the shared RoomMemberManager. The room flags' 2 bit gives
     * textChatAllowed, and the user flags' 2 bit gives speakAllowed. Voice permission is denied
     * (authority 1) when hand-up is off; otherwise the user flags' 1 bit decides it. Example:
     * hand-up on and userFlags 3 gives speakAllowed true and authority 0 (allowed).
     */
    private void refreshRoomState() {
        RoomMemberManager manager = RoomMemberManager.getInstance();
        textChatAllowed = ((manager.getRoomFlags() & 2) != 0);
        speakAllowed = ((manager.getUserFlags() & 2) != 0);

        titleBar.setTitle(manager.getRoomName() + "");

        if (manager.getHandUpState() == 0) {
            onSpeakPermissionChanged(0, 1);
        } else {
            onSpeakPermissionChanged(0, (manager.getUserFlags() & 1) != 0 ? 0 : 1);
        }
    }

    /**
     * Each of the three registrations is guarded by a null check, so calling this again does not
     * register twice.
     */
    private void registerPhoneListeners() {
        if (outgoingCallReceiver == null) {
            outgoingCallReceiver = new OutgoingCallReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            registerReceiver(outgoingCallReceiver, filter);
        }

        if (phoneStateListener == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // "phone2" is an extra system service name that may return null or another type, which
            // is why the result is checked before the cast.
            Object obj = getSystemService("phone2");
            if (obj != null && (obj instanceof TelephonyManager)) {
                telephonyManager2 = (TelephonyManager) obj;
            }
            phoneStateListener = new RoomPhoneStateListener(this);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            if (telephonyManager2 != null) {
                telephonyManager2.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }
    }


    /**
     * Besides removing the key-1001 listeners, this turns off recording and playback and resets
     * the RoomMemberManager singleton, so a later room does not inherit this room's members or
     * flags.
     */
    private void unregisterListeners() {
        MediaRoomManager.getInstance().removeListener(Integer.valueOf(1001));
        NetManager.getInstance().removeResponseListener(Integer.valueOf(1001));
        NetManager.getInstance().removeEventListener(Integer.valueOf(1001));
        LiveAudioHandler.getInstance().setRecording(false);
        AudioHandlerManager.getInstance().setPlaying(false);
        RoomMemberManager.getInstance().reset();
        if (loginStateReceiver != null) {
            unregisterReceiver(loginStateReceiver);
            loginStateReceiver = null;
        }
    }

    /**
     * Live rooms (type 3) call enterRoom in a loop, a second apart, until it returns a positive
     * result. The loop also ends once onDestroy sets isDestroyed, and it blocks the calling thread
     * until then, so callers run it off the UI thread.
     * Other room types bind MRManagerService instead. Leaving serviceConnection non-null here is
     * what makes leaveRoom unbind rather than call exitRoom.
     */
    final void joinRoom() {
        if (roomType == 3) {
            splashContainer.setOnlineType(3);
            int result = -1;
            while (result <= 0 && !isDestroyed) {
                result = RoomNetClient.getInstance().enterRoom(cid, courseId, sid);
                if (result <= 0) {
                    SystemClock.sleep(1000L);
                }
            }
        } else {
            splashContainer.setOnlineType(1);
            serviceConnection = new RoomServiceConnection(this);
            Intent intent = MRManagerService.createIntent(this, sid, courseId, cid);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

    }

    /**
     * Created on the first quiz and reused for later quizzes. leaveRoom dismisses it and sets it
     * to null.
     */
    private MediaRoomQuizDialog quizDialog = null;

    /**
     * Dispatches by numeric event code. Most cases check the param type with instanceof before
     * casting and ignore anything else. Cases that compare class and course ids ignore events
     * meant for other rooms.
     */
    final void onRoomEvent(int event, final Object param) {
        switch (event) {
            case 17039364:
                if (param != null && param instanceof LoginResult) {
                    LoginResult bean = (LoginResult) param;
                    if (bean.getCode() != 0) {
                        IkkApp.getInstance().logout();

                    } else {
                        // joinRoom runs on its own thread because, for live rooms, it loops and
                        // sleeps until the room is entered.
                        new Thread() {
                            @Override
                            public void run() {
                                joinRoom();
                            }
                        }.start();
                    }
                    // The toast and the dialog dismissal happen for both outcomes; only a zero
                    // code counts as success.
                    String toastText = "登陆失败";
                    if (bean.getCode() == 0) {
                        toastText = "登陆成功";
                    }
                    Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case 67371036:
                if (param != null && param instanceof CourseItem) {
                    CourseItem courseItem = (CourseItem) param;
                    byte courseState = courseItem.getState();
                    long oCourseID = courseItem.getCourseId();
                    long oCid = courseItem.getClassId();
                    // Only updates for this exact course and class matter. State 3 leaves the
                    // room. State 2 leaves only when the class type no longer matches roomType.
                    if (oCourseID == courseId && oCid == cid) {
                        if (courseState == 3) {
                            Toast.makeText(activity, "此单课已被删除", Toast.LENGTH_LONG).show();
                            leaveRoom();
                        } else if (courseState == 2) {
                            int type = courseItem.getType();
                            if (type != roomType) {
                                Toast.makeText(activity, "课程类型已经变更，请重新进入教室", Toast.LENGTH_LONG).show();
                                leaveRoom();
                            }
                        }

                    }
                }
                break;
            case 67371053:
                if (param != null && param instanceof RoomInfo) {
                    RoomInfo roomInfo = (RoomInfo) param;
                    handleRoomInfo(roomInfo);
                }
                break;
            case 67371105:
                if (param != null && param instanceof ErrorInfo) {
                    ErrorInfo msg3 = (ErrorInfo) param;
                    int errorCode = msg3.getErrorCode();
                    if (errorCode != 0) {
                        showErrorCode(errorCode);
                    }
                }
                break;
            case 67371109:
                if (param != null && param instanceof ClassClosed) {
                    ClassClosed cc = (ClassClosed) param;
                    if (cid == cc.getClassId() && courseId == cc.getCourseId()) {
                        Toast.makeText(this, "教室已关闭", Toast.LENGTH_LONG).show();
                        leaveRoom();
                    }
                }
                break;

            // All three member events refresh the popup. 67371111 decrements the title-bar count,
            // 67403875 increments it, and 67371142 only refreshes.
            case 67371111:
            case 67371142:
            case 67403875:
                membersPopup.notifyDataSetChanged();
                if (event == 67371111) {
                    titleBar.decreaseMemberNum();
                } else if (event == 67403875) {
                    titleBar.increaseMemberNum();
                }
                break;

            case 67371115://课程结束
                if (param != null && param instanceof ClassEndInfo) {
                    ClassEndInfo classEndInfo = (ClassEndInfo) param;
                    // Type 2 clears the splash hint without checking ids. Other types act only for
                    // this class. A delay of -1 schedules nothing; otherwise, for example, a delay
                    // of 30 posts CourseEndRunnable after 30000 ms.
                    if (classEndInfo.getType() == 2) {
                        splashContainer.setHint("");
                    } else if (cid == classEndInfo.getClassId() && courseId == classEndInfo.getCourseId()) {
                        long endTime = classEndInfo.getDelay();
                        if (endTime != -1) {
                            handler.postDelayed(new CourseEndRunnable(this), endTime * 1000L);
                            switchPage(PAGE_INDEX_SPLASH);
                            splashContainer.setHint("已下课");
                        }
                    }
                }
                break;

            case 67371117:
                if (param != null && param instanceof TeacherChange) {
                    TeacherChange tc = (TeacherChange) param;
                    // The new hand-up state is stored before toggleSpeakFunction, because that
                    // method reads it back from RoomMemberManager.
                    RoomMemberManager.getInstance().setHandUpState(tc.getHandUpState());
                    toggleSpeakFunction();
                }
                break;

            case 67371122:
            case 67371124:
                if (param != null && param instanceof SpeakPermission) {
                    handleSpeakPermission((SpeakPermission) param);
                }
                break;

            case 67371125:
                // A value of 0 means the hand-up request was accepted; any other value is turned
                // into a message through ErrorMessages.
                if (param != null && param instanceof Integer) {
                    Integer err = (Integer) param;
                    String toastText;
                    if (err.intValue() == 0) {
                        toastText = "已加入举手队列，请您耐心等待...";
                    } else {
                        toastText = "举手失败：" + ErrorMessages.getMessage(err.intValue());
                    }
                    toast.showToast(toastText);
                }
                break;
            case 67371128:
                updateSpeakState();
                break;

            case 67371137:
                onRoomStateChanged(RoomMemberManager.getInstance().getRoomState(), false);
                break;

            case 67371139:
                // Answers this event by sending request 67371138, the same request requestRoomData
                // sends for non-live rooms.
                RoomNetClient.getInstance().sendRequest(cid, courseId, sid, 67371138);
                break;

            case 67371154://直播间人数
                // Live rooms only. Each count received schedules message 4098 a minute later, so
                // counts keep arriving in a cycle while the room is open.
                if (roomType == 3 && param != null && param instanceof Long) {
                    long memberCount = (Long) param;
                    titleBar.setMemberNum(memberCount);
                    handler.sendEmptyMessageDelayed(MSG_ID_SEND_MEMBER_NUM, 60000L);
                }
                break;

            case 67371170:
                if (param != null && param instanceof ChatMessage) {
                    ChatMessage chatMessage = (ChatMessage) param;
                    chatContainer.updateChatMsgList(chatMessage);
                }
                break;
            case 67371172:
                // Only mode-0 class messages in type-1 rooms go to cached PPT handling; everything
                // else is ignored here.
                if (1 == roomType && param != null && param instanceof ClassMessage) {
                    ClassMessage classMessage = (ClassMessage) param;
                    if (classMessage.getMode() == 0) {
                        handleCachedPpt(classMessage);
                    }
                }
                break;

            case 67371174:
                if (roomType == 1 && param != null && param instanceof CursorPosition) {
                    CursorPosition cp = (CursorPosition) param;
                    pptContainer.roomCursorPositionChanged(cp);
                }
                break;
            case 67371175:
                if (roomType == 1 && param != null && param instanceof BoardDraw) {
                    pptContainer.roomBoardDraw((BoardDraw) param);
                }
                break;
            case 67371176:
                if (param != null && param instanceof ClassMessage) {
                    // Delivery goes through scheduleMessage, which debounces to the latest message
                    // within one second.
                    scheduleMessage((ClassMessage) param);
                }
                break;

            case 67371177:
                if (param != null && param instanceof VideoControl) {
                    //视频播放同步控制
                    videoPlayer.checkComplet();
                    // Any pending control message is dropped, so only the last control within one
                    // second is applied. The time is converted from seconds to milliseconds as a
                    // Long in obj; for example, time 12 becomes 12000L with the operation in arg1.
                    handler.removeMessages(10);
                    VideoControl control = (VideoControl) param;
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.arg1 = control.getOperation();
                    msg.obj = control.getTime() * 1000L;
                    handler.sendMessageDelayed(msg, 1000L);
                    System.out.println("播放控制");
                    System.out.println("msg.arg1:" + msg.arg1);
                    System.out.println("msg.obj:" + msg.obj);
                }
                break;

            case 67371178: {
                // Builds a class message named "blank", the same marker that handleCachedPpt
                // appends to the PPT list, and schedules it like a received one.
                ClassMessage msg = new ClassMessage();
                msg.setFileName("blank");
                scheduleMessage(msg);
                break;
            }
            case 67371179:
                if (roomType == 1 && param != null && param instanceof TextHighlight) {
                    TextHighlight highlight = (TextHighlight) param;
                    // The text page is made visible before its content is replaced.
                    switchPage(PAGE_INDEX_TEXT);
                    showTextHighlight(highlight);
                }
                break;

            case 67371180:
                if (param != null && param instanceof QuizInfo) {
                    handleQuiz((QuizInfo) param);
                }
                break;

            case 67403874:
                if (param != null && param instanceof RoomMemberManager) {
                    RoomMemberManager manager = (RoomMemberManager) param;

                    // Result code 0 starts the title bar timer and splash start time. It then
                    // applies the room state with init true, which also refreshes permissions, and
                    // only after that requests room data.
                    if (manager.getResultCode() == 0) {
                        startClassTimer();

                        onRoomStateChanged(manager.getRoomDetail().getRoomState(), true);
                        requestRoomData();
                    } else {
                        showErrorCode(manager.getResultCode());
                    }
                }
                break;

            case 67436576:
                if (param != null && param instanceof ErrorCode) {
                    showErrorCode(((ErrorCode) param).getCode());
                }
                break;

            case 67436593:
            case 67436595:
                if (param != null) {
                    // The param is cast without a type check, so these two events must carry a
                    // RoomData.
                    RoomData roomData = (RoomData) param;
                    switchPage(PAGE_INDEX_SCREEN_SHARE);

                    if (screenSharedView != null) {
                        screenSharedView.putData(roomData);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Live rooms read bit 7: when set, message 9 is queued after a second; when clear, the splash
     * page shows, with the live-closed view only after startup. Other rooms read bit 1 as screen
     * sharing. Example: roomState 2 in a type-1 room shows the screen-share page. When bit 1 is
     * clear, the share view is cleared and the previous page is restored, or splash if that page
     * was screen share.
     */
    private void onRoomStateChanged(long roomState, boolean init) {
        if (roomType == 3) {
            // 第7位表示直播中
            if ((roomState >> 7 & 1L) == 1L) {
                handler.sendEmptyMessageDelayed(9, 1000L);
            } else {
                switchPage(PAGE_INDEX_SPLASH);
                if (!init) {
                    splashContainer.showLiveClose();
                }
            }
        } else if ((roomState >> 1 & 1L) == 1L) {
            // 第1位表示屏幕共享
            switchPage(PAGE_INDEX_SCREEN_SHARE);
        } else if ((roomState >> 1 & 1L) == 0L) {
            if (screenSharedView != null) {
                screenSharedView.onClear();
            }
            if (currentPage == PAGE_INDEX_SCREEN_SHARE) {
                currentPage = PAGE_INDEX_SPLASH;
            }
            switchPage(currentPage);
        }
        // Permissions and the title are refreshed only on the initial call made after entering the
        // room.
        if (init) {
            refreshRoomState();
        }
    }

    /**
     * Live rooms show the video progress view, hide the speak button, disable the members button,
     * show the member count, and use video type 0 with an error listener. Other rooms do the
     * reverse and use video type 1.
     */
    private void updateViewsForRoomType() {
        View editView = findViewById(R.id.media_room_video_progress);
        if (roomType == 3) {
            editView.setVisibility(View.VISIBLE);
            chatContainer.setSpeakBtnVisibility(View.INVISIBLE);
            titleBar.setOpenMemberBtnEnable(false);
            titleBar.setMemberNumVisibilityy(View.VISIBLE);
            videoPlayer.setVideoType(0);
            videoPlayer.setOnErrorListener(new VideoErrorListener(this));
        } else {
            editView.setVisibility(View.GONE);
            chatContainer.setSpeakBtnVisibility(View.VISIBLE);
            titleBar.setOpenMemberBtnEnable(true);
            titleBar.setMemberNumVisibilityy(View.GONE);
            videoPlayer.setVideoType(1);
        }
    }

    /**
     * Indices accepted by switchPage. currentPage holds one of them.
     */
    private static final int PAGE_INDEX_SPLASH = 0, PAGE_INDEX_PPT = 1, PAGE_INDEX_TEXT = 2,
            PAGE_INDEX_VOD = 3, PAGE_INDEX_SCREEN_SHARE = 4;

    private int currentPage = PAGE_INDEX_SPLASH;

    /**
     * Hides every page except the target, and stops playback unless the target is the video page,
     * then shows the target and records it in currentPage. PPT and text are made INVISIBLE, while
     * the others are made GONE. An unknown index hides every page and leaves currentPage
     * unchanged.
     */
    private void switchPage(int index) {
        if (index != PAGE_INDEX_VOD) {
            videoPlayer.stopPlayback();
            setViewVisibility(videoPlayer, View.GONE);
        }

        if (index != PAGE_INDEX_SCREEN_SHARE) {
            setViewVisibility(screenSharedView, View.GONE);
        }
        if (index != PAGE_INDEX_PPT) {
            setViewVisibility(pptContainer, View.INVISIBLE);
        }

        if (index != PAGE_INDEX_TEXT) {
            setViewVisibility(editText, View.INVISIBLE);
        }

        if (index != PAGE_INDEX_SPLASH) {
            setViewVisibility(splashContainer, View.GONE);
        }

        switch (index) {
            case PAGE_INDEX_SPLASH:
                currentPage = PAGE_INDEX_SPLASH;
                setViewVisibility(splashContainer, View.VISIBLE);
                break;
            case PAGE_INDEX_PPT:
                currentPage = PAGE_INDEX_PPT;
                setViewVisibility(pptContainer, View.VISIBLE);
                break;
            case PAGE_INDEX_TEXT:
                currentPage = PAGE_INDEX_TEXT;
                setViewVisibility(editText, View.VISIBLE);

                break;
            case PAGE_INDEX_VOD:
                currentPage = PAGE_INDEX_VOD;
                setViewVisibility(videoPlayer, View.VISIBLE);
                break;
            case PAGE_INDEX_SCREEN_SHARE:
                currentPage = PAGE_INDEX_SCREEN_SHARE;
                setViewVisibility(screenSharedView, View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Calls setVisibility only when the value actually changes, which avoids needless layout work
     * when switchPage hides views that are already hidden.
     */
    private void setViewVisibility(View v, int visibility) {
        if (v.getVisibility() != visibility)
            v.setVisibility(visibility);
    }

    /**
     * 名单为空或包含当前用户时离开教室
     */

    private void handleRoomInfo(RoomInfo roomInfo) {

        // Acts only when the info matches the class and course held by RoomMemberManager. Example:
        // memberIds [4, 8] with user 8 leaves; [4] stays; an empty list leaves.
        RoomMemberManager rmm = RoomMemberManager.getInstance();
        if (roomInfo.getClassId() == rmm.getClassId()) {
            if (roomInfo.getCourseId() == rmm.getCourseId()) {
                boolean matched = true;
                if (roomInfo.getMemberIds().size() > 0) {
                    List<Long> members = roomInfo.getMemberIds();
                    matched = false;
                    for (long memeberId : members) {
                        if (memeberId == rmm.getUserId()) {
                            matched = true;
                            break;
                        }
                    }
                }

                if (matched) {
                    leaveRoom();
                }
            }
        }

    }

    /**
     * targetId 1 is checked before the user id and handled as a room-wide change; it only updates
     * textChatAllowed. A matching user id updates this user's text or voice right. Type 1 means
     * text and type 0 means voice, and value 0 means allowed. Changes for other users are ignored.
     */
    private void handleSpeakPermission(SpeakPermission sp) {

        if (sp.targetId == 1) {
            if (sp.type == 1) {
                textChatAllowed = sp.value == 0;

                toast.showToast(textChatAllowed ? "教室已允许发送文本消息" : "教室已被禁止发送文本消息");
            }
            onSpeakPermissionChanged(sp.type, sp.value);

        } else if (sp.targetId == IkkApp.getInstance().getUserId()) {
            if (sp.type == 1) {
                speakAllowed = sp.value == 0;

                toast.showToast(speakAllowed ? "您已被允许文本发言" : "您已被禁止文本发言");

            } else if (sp.type == 0) {
                toast.showToast(sp.value == 0 ? "您已被允许语音发言" : "您已被禁止语音发言");
            }

            onSpeakPermissionChanged(sp.type, sp.value);
        }
    }


    /**
     * Live rooms ignore class data. Any pending message 1 is removed before the new one is queued
     * a second later, so a burst of page changes delivers only the last one.
     */
    private void scheduleMessage(ClassMessage classMessage) {
        if (roomType == 3) {
            return;
        }

        handler.removeMessages(MSG_ID_CMDCODE_CLASSDATA);
        Message msg2 = Message.obtain();
        msg2.obj = classMessage;
        msg2.what = MSG_ID_CMDCODE_CLASSDATA;
        handler.sendMessageDelayed(msg2, 1000L);
    }


    /**
     * A quiz id of 0 closes the dialog. The dialog is shown before its data is inflated.
     */
    private void handleQuiz(QuizInfo quizInfo) {

        if (quizInfo.getQuizId() != 0) {
            if (quizDialog == null) {
                quizDialog = new MediaRoomQuizDialog(this, R.style.quizDialog);
            }
            quizDialog.show();
            quizDialog.inflaterData(quizInfo);
        } else {
            if (quizDialog != null)
                quizDialog.dismiss();
        }
    }

    /**
     * 显示文本
     */
    private void showTextHighlight(TextHighlight textHighlight) {
        // Indices are clamped to the text length. Example: text length 10 with start 4 and end 25
        // highlights 4 to 10.
        int startIndex = textHighlight.getStart();
        int endIndex = textHighlight.getEnd();
        String text = textHighlight.getText();
        SpannableString spanString = new SpannableString(text);
        int dataLen = spanString.length();
        if (startIndex > dataLen)
            startIndex = dataLen;
        if (endIndex > dataLen)
            endIndex = dataLen;
        BackgroundColorSpan bgSpan = new BackgroundColorSpan(getResources().getColor(
                R.color.ppy_textcolor3));
        spanString.setSpan(bgSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fScolorSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.ppy_textcolor));
        spanString.setSpan(fScolorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 增加文字大小
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(
                DisplayUtil.toPixels(getResources(), (float) (textHighlight.getFontSize() + 7)));
        spanString.setSpan(sizeSpan, 0, dataLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (textHighlight.isBoldItalic()) {
            StyleSpan s = new StyleSpan(Typeface.BOLD_ITALIC);
            spanString.setSpan(s, 0, dataLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Both the bold-italic and the bold spans can end up on the same text when both flags are
        // set.
        if (textHighlight.isBold()) {
            StyleSpan s = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(s, 0, dataLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (textHighlight.isUnderline()) {
            UnderlineSpan underSpan = new UnderlineSpan();
            spanString.setSpan(underSpan, 0, dataLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        editText.setText(spanString);
        // The selection matches the highlighted range, which scrolls the EditText to it.
        editText.setSelection(startIndex, endIndex);
    }

    /**
     * Starts empty, so the first slide skips the direction choice and no transition animation is
     * set.
     */
    String currentPptUrl = "";

    @SuppressWarnings("deprecation")
    private void showPpt(String infoFile, Bitmap bmp) {

        if (null != AppConfig.pptList && !StringUtils.isEmpty(currentPptUrl)) {
            if (!AppConfig.pptList.contains(infoFile))
                AppConfig.pptList.add(infoFile);
            int currentIndex = AppConfig.pptList.indexOf(currentPptUrl);
            int newIndex = AppConfig.pptList.indexOf(infoFile);
            if (currentIndex < 0 || newIndex < 0) {
            } else if (currentIndex > newIndex) {
                pptContainer.setPPTSwitcherAnimRigehtOut();
            } else {
                pptContainer.setPPTSwitcherAnimLeftOut();
            }
        }
        currentPptUrl = infoFile;
        if (bmp == null || pptContainer == null) {
            Logger.error("获取ppt演示图片失败");
        } else {
            pptContainer.setPPTImage(new BitmapDrawable(bmp));
        }

    }

    /**
     * Handler message ids. They must not collide with 9 and 10, which are used directly as
     * literals.
     */
    private static final int MSG_ID_CMDCODE_CLASSDATA = 1, MSG_ID_SEND_MEMBER_NUM = 4098,
            MSG_ID_AUTO_HIDE_TITLEBAR = 11;

    /**
     * Chat needs both the room-wide and the personal text permission.
     */
    public boolean canChat() {
        return textChatAllowed && speakAllowed;
    }

    /**
     * Holds at most one running document load, which loadDocument cancels before starting the
     * next.
     */
    private AsyncTask loadTask = null;

    /**
     * Appends this class's page list and then the "blank" marker to the shared pptList, which
     * gives showPpt positions to compare. The download thread starts only when a storage path is
     * available.
     */
    private void handleCachedPpt(ClassMessage classMessage) {
        AppConfig.pptList.addAll(classMessage.getPageList());
        AppConfig.pptList.add("blank");
        if (!StorageUtils.getStoragePath().equals("")) {
            new DocumentDownloadThread(this, classMessage).start();
        }
    }

    private void loadDocument(String fileName) {
        cancelLoadTask();
        loadTask = new LoadDocumentTask(this).execute(new String[]{fileName});
    }

    /**
     * cancel(true) may interrupt a running task; a task that has already finished is left alone.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
    }

    /**
     * Set only by joinRoom for non-live rooms. Its presence makes leaveRoom unbind instead of
     * calling exitRoom.
     */
    ServiceConnection serviceConnection;

    /**
     * A zero code is ignored. Otherwise the same message appears both as a toast and as the splash
     * hint.
     */
    private void showErrorCode(int errorCode) {
        if (errorCode != 0) {
            String text = ErrorMessages.getMessage(errorCode);
            toast.showToast(text);
            splashContainer.setHint(text);
        }
    }

    @Override
    public int ansnet(byte[] preq, int ret, Map obj) {
        runOnUiThread(new RoomTokenRunnable(this, ret, obj));
        return 0;
    }

    /**
     * Request 67371108 is sent for every room type. Live rooms also ask for the member count;
     * other rooms ask for class data (answered as event 67371172) and request 67371138.
     */
    private void requestRoomData() {
        RoomNetClient.getInstance().sendRequest(cid, courseId, sid, 67371108);

        if (roomType == 3) {
            RoomNetClient.getInstance().sendRequest(cid, courseId, sid, 67371154);
        } else {
            RoomNetClient.getInstance().sendClassRequest(67371172, cid);
            RoomNetClient.getInstance().sendRequest(cid, courseId, sid, 67371138);
        }
    }


    /**
     * The path is derived from cid. Playback is stopped before the switch, and because switchPage
     * does not stop the video page itself, the new path starts from offset 0.
     */
    final void playVideo() {
        String arg = VideoPathUtil.getVideoPath(cid);
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            switchPage(PAGE_INDEX_VOD);
            videoPlayer.setVideoPath(arg, cid, 0);
            videoPlayer.start();
        }
    }

    /**
     * Set in onResume and read in onPause to measure how long the screen stayed active.
     */
    private long lastActiveTime;

    private void startClassTimer() {
        //自动开关标题栏
        handler.sendEmptyMessageDelayed(MSG_ID_AUTO_HIDE_TITLEBAR, 7000L);
        RoomMemberManager mgr = RoomMemberManager.getInstance();
        // The start time is in seconds and is converted to milliseconds for the splash view.
        splashContainer.showClassStartTime(mgr.getStartTime() * 1000L);
    }

    /**
     * Without showExplicitly, the toggle happens only when
     * chatContainer.changeMsgContainerHeight(2) returns false. Any pending auto-hide is removed
     * first; showing the bar schedules a new hide 7 seconds later, and hiding it sets the window
     * to fullscreen.
     */
    private void toggleTitleBar(boolean showExplicitly) {
        if (showExplicitly || !chatContainer.changeMsgContainerHeight(2)) {
            handler.removeMessages(MSG_ID_AUTO_HIDE_TITLEBAR);
            if (controlsVisible) {
                titleBar.dimissTitleBar();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } else {
                titleBar.showTitleBar();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                handler.sendEmptyMessageDelayed(MSG_ID_AUTO_HIDE_TITLEBAR, 7000L);
            }
            controlsVisible = !controlsVisible;
        }

    }

    /**
     * Starts true because the title bar is visible when the room opens; toggleTitleBar flips it on
     * each toggle.
     */
    boolean controlsVisible = true;

    boolean textChatAllowed;
    boolean speakAllowed;
    boolean firstShow = true;
    /**
     * Set by startSpeak and cleared by stopSpeak.
     */
    boolean speaking = false;


    /**
     * Authority 1 denies and 0 allows. For text, only a denial has an effect, which is to hide the
     * chat editor. For voice, permission enables the speak button only while hand-up is on, and
     * then re-checks the queue; a denial stops any speaking and cancels it with the server. Only
     * voice changes refresh the members popup.
     */
    private void onSpeakPermissionChanged(int type, int authority) {
        if (type == 1) {
            if (authority == 1) {
                chatContainer.hideChatEditContainer();
            }
        } else if (type == 0) {
            if (authority == 0) {
                RoomMemberManager rmm = RoomMemberManager.getInstance();
                if (rmm.getHandUpState() == 1) {
                    chatContainer.setSpeakBtnEnable(true);
                    updateSpeakState();
                }
            } else {
                stopSpeakAndQuit();
                chatContainer.setSpeakBtnEnable(false);
            }
            membersPopup.notifyDataSetChanged();
        }
    }

    /**
     * When hand-up is turned off, the queue, voice state and hand-up state are reset, each listed
     * member's position becomes -1, and voice is denied. When it is turned on, voice is allowed
     * only if the user flags' 1 bit is set; for example, flags 1 give authority 0.
     */
    private void toggleSpeakFunction() {
        RoomMemberManager rmm = RoomMemberManager.getInstance();
        if (rmm.getHandUpState() == 0) {
            toast.showToast("老师已关闭举手语音发言功能");
            rmm.getHandUpQueue().clear();

            rmm.setVoiceState((short) 0);
            rmm.setHandUpState((short) 0);

            Map<Long, RoomMember> members = rmm.getMembers();
            List<Long> qu = rmm.getHandUpMemberIds();
            for (long id : qu) {
                RoomMember member = members.get(id);
                if (member != null) {
                    member.setQueuePosition(-1);
                }
            }
            onSpeakPermissionChanged(0, 1);
        } else {
            toast.showToast("老师已开启举手语音发言功能");

            onSpeakPermissionChanged(0, (rmm.getUserFlags() & 1) == 0 ? 1 : 0);
        }
    }

    /**
     * Acts on this user's queue position: -1 stops and cancels speaking, 0 starts speaking if the
     * button is enabled or else cancels, and a positive value stops recording and shows the
     * position. The audio manager is told the current speaker only while it is playing. A user not
     * in the member map changes nothing beyond the popup refresh.
     */
    private void updateSpeakState() {
        RoomMemberManager rmm = RoomMemberManager.getInstance();
        Map<Long, RoomMember> members = rmm.getMembers();

        RoomMember member = members.get(IkkApp.getInstance().getUserId());

        membersPopup.notifyDataSetChanged();
        if (rmm.getSpeakerId() > 0) {
            AudioHandlerManager amm = AudioHandlerManager.getInstance();
            if (amm.isPlaying()) {
                amm.setSpeakerId(rmm.getSpeakerId());
            }
        }
        if (member != null) {
            if (member.getQueuePosition() == -1) {
                stopSpeakAndQuit();
            } else if (member.getQueuePosition() == 0) {
                if (chatContainer.speakBtnIsEnabled()) {
                    toast.showToast("已举手，可以与老师进行语音交流");
                    startSpeak();
                } else {
                    RoomNetClient.getInstance().cancelSpeak();
                }
            } else if (member.getQueuePosition() > 0) {
                stopSpeak();
                if (chatContainer.speakBtnIsEnabled()) {
                    chatContainer.setSpeakQuePosition(member.getQueuePosition());
                }
            }
        }

    }

    /**
     * If the recorder is already running, only the flag changes. Otherwise the callback is set
     * before recording starts, so the first audio has a receiver.
     */
    private void startSpeak() {
        speaking = true;
        if (!LiveAudioHandler.getInstance().isRecording()) {
            LiveAudioHandler.getInstance().setCallback(new SpeakCallback(this));
            chatContainer.updateSpeaking(true);
            LiveAudioHandler.getInstance().setRecording(true);
        }
    }

    final void stopSpeakAndQuit() {
        stopSpeak();
        RoomNetClient.getInstance().cancelSpeak();
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until the recorder reports that it has
     * stopped. Only then is the chat UI told that speaking has ended.
     */
    private void stopSpeak() {
        speaking = false;
        LiveAudioHandler.getInstance().setCallback(null);
        LiveAudioHandler.getInstance().setRecording(false);
        while (LiveAudioHandler.getInstance().isRecording()) {
            SystemClock.sleep(100L);
        }
        chatContainer.endSpeak();
    }

    final void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("您是否确定要离开教室？");

        builder.setPositiveButton("取消", null);

        // Only the negative button leaves the room. The positive one has no listener and just
        // closes the dialog.
        builder.setNegativeButton("确定离开", new LeaveClickListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
        // Applied after show, so tapping outside does not close the dialog by accident.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Volatile because the entering thread reads it in its loop while onDestroy writes it on the
     * UI thread.
     */
    volatile boolean isDestroyed;

    /**
     * Used as the Context for toasts in onRoomEvent.
     */
    public Activity activity;

    private LoginStateReceiver loginStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        if (!parseIntent(getIntent())) {
            Toast.makeText(this, "初始化失败，无效参数！", Toast.LENGTH_LONG).show();
            // finish does not return early, so the rest of setup still runs; onDestroy later tears
            // it down through leaveRoom.
            finish();
        }
        // Window flags and the status-bar height must be set before setContentView and before the
        // title bar padding is applied.
        initWindowFlags();
        setContentView(R.layout.activity_online_medie_room_layout);
        registerListeners();
        registerPhoneListeners();

        splashContainer = (MediaRoomSplashContainer) findViewById(R.id.media_room_splash_container);
        toast = new MyToast(this);

        screenSharedView = (MediaRoomScreenSharedView) findViewById(R.id.media_room_screen_shared_view);
        videoPlayer = (MediaRoomVideoPlayer) findViewById(R.id.media_room_vedio_container);
        pptContainer = (MediaRoomPPTContainer) findViewById(R.id.media_room_ppt_container);
        editText = (EditText) findViewById(R.id.media_room_text_container);
        editText.setMovementMethod(ScrollingMovementMethod.getInstance());

        titleBar = (MediaRoomTitleBar) findViewById(R.id.media_room_titlebar);
        titleBar.addPaddingTop(statusBarHeight);
        titleBar.setMediaRoomTitleBarListener(new TitleBarListener(this));

        membersPopup = new MediaRoomMembersPopupWindow(this, statusBarHeight);

        chatContainer = (MediaRoomChatContainer) findViewById(R.id.media_room_chat_container);
        chatContainer.setMediaRoom(this);
        // Click listeners are bound only after all five content views have been looked up, because
        // each one must be non-null.
        bindClickListeners();

        // Needs chatContainer, titleBar and videoPlayer to be found first.
        updateViewsForRoomType();

        isDestroyed = false;

        splashContainer.setHint("正在进入教室...");
        // The room is entered last, after the views and listeners exist and isDestroyed has been
        // reset.
        new EnterRoomThread(this).start();

        StatUtil.trackActivity(this);

    }

    /**
     * isDestroyed is set before super.onDestroy() so the enterRoom loop in joinRoom stops. A room
     * destroyed without leaveRoom (by the system, or the invalid-parameter finish) still holds its
     * listeners and receivers (loginStateReceiver is set until then), so it is left here.
     */
    @Override
    protected void onDestroy() {
        isDestroyed = true;
        if (loginStateReceiver != null) {
            leaveRoom();
        }
        super.onDestroy();
    }

    /**
     * Back opens the leave confirmation instead of finishing; other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLeaveDialog();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }


    @Override
    protected void onPause() {
        if (screenSharedView != null) {
            screenSharedView.onPause();
        }
        if (videoPlayer != null) {
            videoPlayer.onStop();
        }
        // Example: resumed at minute 0 and paused at minute 11 records the pause time; pausing at
        // minute 5 does not.
        long now = System.currentTimeMillis();
        // 距上次恢复超过十分钟
        if (now - lastActiveTime > 10 * 60 * 1000L) {
            ConfigUtil.recordPauseTime(getApplicationContext(), now);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this room as the current activity each time it comes to the front.
        AppConfig.currentActivity = this;
        if (screenSharedView != null) {
            screenSharedView.onResume();
            // The collection runs only when the screen-share view exists and has just resumed.
            System.gc();
        }
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
        NetManager.getInstance().addResponseListener(Integer.valueOf(10000), (NetResponseListener) null);
        // Restarts the active-time window that onPause measures against.
        lastActiveTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
