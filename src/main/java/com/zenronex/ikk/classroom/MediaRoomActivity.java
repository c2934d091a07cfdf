/*
 * Runs the live classroom screen. onCreate reads a ClassRoomParam from the intent, builds the view
 * holders and player fragment, and starts room initialisation; onInited2 then wires
 * LiveRoomManager to those views and listeners and joins the room. Room events come back two ways:
 * as Handler messages, each first passed to the player fragment, and as listener callbacks that
 * post UI work to the main thread. Teacher requests for the camera or mic go through runtime
 * permission checks, and pending flags let a later grant replay the request. Orientation changes
 * swap between the portrait holders and the full-screen landscape controller.
 */
package com.zenronex.ikk.classroom;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.classroom.listener.ControllerListener;
import com.zenronex.ikk.classroom.listener.MicVolumeListener;
import com.zenronex.ikk.classroom.data.ChatDataSource;
import com.zenronex.ikk.classroom.dialog.RoomChatEditerDialog;
import com.zenronex.ikk.classroom.chat.ChatController;
import com.zenronex.ikk.classroom.chat.ChatManager;
import com.zenronex.ikk.classroom.fragment.RoomPlayerFragment;
import com.zenronex.ikk.classroom.holder.CardForwarder;
import com.zenronex.ikk.classroom.holder.ReceiverLocalVideoHolder;
import com.zenronex.ikk.classroom.holder.RoomBottomBarHolder;
import com.zenronex.ikk.classroom.holder.RoomCardHolder;
import com.zenronex.ikk.classroom.holder.RoomLandscapeController;
import com.zenronex.ikk.classroom.holder.RoomMicVolumeHolder;
import com.zenronex.ikk.classroom.holder.RoomMiddleHolder;
import com.zenronex.ikk.classroom.holder.RoomPortraitChatContent;
import com.zenronex.ikk.classroom.holder.RoomPortraitTopHolder;
import com.zenronex.ikk.classroom.holder.RoomPrivateChatHolder;
import com.zenronex.ikk.classroom.holder.RoomRollcallHolder;
import com.zenronex.ikk.classroom.holder.RoomVoteHolder;
import com.zenronex.ikk.classroom.holder.VoteQueue;
import com.zenronex.ikk.classroom.widget.RoomMobileNetwrokNotice;
import com.gensee.callback.IChatCallBack;
import com.gensee.routine.UserInfo;
import com.gensee.rtlib.RoomChatResource;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

/**
 * Acts as the click, camera/mic-request and controller listener for its own holders, so most user
 * and teacher actions land in methods of this class.
 */
public class MediaRoomActivity extends RoomBaseLiveActivity implements View.OnClickListener, LiveRoomManager.CameraMicListener, ControllerListener {
    private static final String TAG = "MediaRoomActivity";
    /*播放器及其布局*/
    private RoomPlayerFragment playerFragment;
    /**
     * Both are built once in initPlayerFragment and applied to playerContainer on each orientation
     * change, so the player's size switches without new objects.
     */
    private RelativeLayout.LayoutParams landscapeLayoutParams, portraitLayoutParams;
    /*公共界面*/
    private RoomMiddleHolder middleHolder;
    private RoomPortraitTopHolder portraitTopHolder;
    private ReceiverLocalVideoHolder localVideoHolder;
    private RoomMicVolumeHolder micVolumeHolder;
    private RoomBottomBarHolder bottomBarHolder;
    private RoomPortraitChatContent portraitChatContent;
    private RoomLandscapeController landscapeController;
    private RoomRollcallHolder rollcallHolder;
    private RoomCardHolder cardHolder;
    private RoomVoteHolder voteHolder;
    /*移动网络提示*/
    private RoomMobileNetwrokNotice mobileNetNotice;

    private ChatController chatImpl;
    private RoomPrivateChatHolder privateChatHolder;
    private VoteQueue voteImpl;//投票功能
    private CardForwarder cardImpl;//卡片功能
    private RoomChatEditerDialog chatEditerDialog;
    private LiveRoomManager rtComp2;
    private ClassRoomParam roomParam;
    /**
     * The view whose layout params change on rotation; the player fragment sits inside it.
     */
    private View playerContainer;
    //进入成功的时间，用于过滤进入时的人员通知
    private long lastEnterTime = 0;
    //是否首次onResume
    private boolean firstResume = true;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. rtComp2.init receives it, and room events arrive here as what-codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message reaches the player fragment first, whatever its code, before this
            // activity's own handling.
            playerFragment.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    // Stamping the entry time here lets onUserJoin drop join notices that arrive
                    // within 10 seconds. Until this message arrives, lastEnterTime is 0, so the
                    // filter does not apply.
                    lastEnterTime = System.currentTimeMillis();
                    //进入成功后可以举手
                    landscapeController.setHandEnable(true);
                    bottomBarHolder.setHandEnable(true);
                    // obj holds an Integer join result. 0 shows the start-time hint on the player;
                    // any other value is mapped to a string resource and shown as an exit hint.
                    int joinResult = (Integer) msg.obj;
                    if (joinResult == 0) {
                        playerFragment.showHintResId(roomParam.getPrelectStartTime());
                    } else {
                        int strResId = ClassroomUtils.getJoinErrorStringRes(joinResult);
                        showExitHint(getString(strResId));
                    }
                }
                break;

                case 1009:
                    showLoading(getString(R.string.room_join_reconnecting));
                    break;

                case 5001: {
                    // Posted with a 3000 ms delay from the exit dialog, so the exit hint stays on
                    // screen before the room closes.
                    exitRoom();
                    break;
                }

                case 1006:
                    String roomName = (String) msg.obj;
                    // An empty or null name keeps the course name set from roomParam in onCreate.
                    if (!TextUtils.isEmpty(roomName)) {
                        landscapeController.setCourseName(roomName);
                        middleHolder.setCourseName(roomName);
                    }
                    break;

                case 1005:
                    bottomBarHolder.resetHandup();
                    landscapeController.cancelHandup();
                    break;

                case 3000:
                    // Showing the mic meter also clears the raised hand in both the portrait bar
                    // and the landscape controller, as message 1005 does.
                    micVolumeHolder.setVisibility(View.VISIBLE);
                    bottomBarHolder.resetHandup();
                    landscapeController.cancelHandup();
                    break;

                case 3001:
                    micVolumeHolder.setVisibility(View.GONE);
                    break;

                case 1008:
                    // obj carries the leave code that handleRoomError maps to a dialog, a toast or
                    // a plain exit.
                    int code = (int) msg.obj;
                    handleRoomError(code);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached before anything else, so onDestroy's closeRoom always has a
        // matching attach.
        ClassRoomManager.getInstance().attachActivity(this);
        setContentView(R.layout.room_activity_media_room);

        WebcastPrefs.init(this);
        RoomChatResource.initChatResource(this);

        roomParam = (ClassRoomParam) getIntent().getSerializableExtra("initParam");
        // Without the parameter nothing can be set up, so the activity finishes before initViews.
        // chatImpl therefore stays null, which is why onDestroy checks it.
        if (roomParam == null) {
            showToast("初始化参数为null");
            finish();
            return;
        }
        try {
            // Deleting the chat database on every entry starts each session with empty local chat.
            // Any failure is only logged, so entry goes on.
            deleteDatabase("GsPlayerChat.db");
        } catch (Throwable throwable) {
            GenseeLog.w("try catch removeCache deleteDataBase " + throwable.toString());
        }

        /*在这里设置数据源*/
        ChatDataSource chatSource = new ChatDataSource(getApplicationContext());
        // Chat data is keyed by the class id from the parameter.
        ChatManager.getInstance().setDataSource(chatSource, roomParam.getClassId());

        // The order matters. Holders must exist before initRoom can lead to onInited2 using them,
        // and showLoading needs playerFragment from initPlayerFragment.
        initViews();
        initPlayerFragment();
        initRoom(roomParam.getInitParam());
        showLoading("正在进入教室...");

        // The same ckUid avatar is loaded into both the portrait middle holder and the landscape
        // controller, so both layouts match.
        ClassRoomManager.getInstance().loadImage(roomParam.getCkUid(), middleHolder.getAvartView());
        ClassRoomManager.getInstance().loadImage(roomParam.getCkUid(), landscapeController.getAvartView());
        if (roomParam.isCollectSchool()) {
            middleHolder.setCollected();
            landscapeController.setCollected();
        }
        landscapeController.setCourseName(roomParam.getRoomName());
        middleHolder.setCourseName(roomParam.getRoomName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //申请权限
        if (firstResume) {
            firstResume = false;
            checkAudioPermission();
        }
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
        super.onDestroy();
        // The room is closed even when onCreate finished early.
        ClassRoomManager.getInstance().closeRoom();
        if (chatImpl != null)
            chatImpl.release();
    }

    /**
     * RtComp初始化成功
     *
     * @param rtParam rtParam
     */
    @Override
    public void onInited2(String rtParam) {
        logDebug("RtComp onInited rtParam=" + rtParam);
        // Returns quietly if the base class has no room yet. In that case no listener is wired and
        // no join happens.
        rtComp2 = getRoom();
        if (rtComp2 == null)
            return;
        rtComp2.init(getApplicationContext(), handler);
        rtComp2.setDocView(playerFragment.getDocView());
        rtComp2.getSdk().setDocCallback(playerFragment.getDocCallBack());
        rtComp2.setVideoIndication(playerFragment.getVideoIndication());
        rtComp2.setAsIndication(playerFragment.getDocVideoIndication());
        // Hardware decoding is turned off for the SDK before the join.
        rtComp2.getSdk().setHardwareDecode(false);
        //点名
        rtComp2.setRollcallListener(rollcallHolder);
        // The chat state callback may come off the main thread, so it posts to the UI. State 1
        // enables text chat in both layouts, and any other value disables it.
        chatImpl.setChatStateListener(new ChatController.ChatStateListener() {
            @Override
            public void onChatStateChanged(final int state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        landscapeController.setTextChatEnable(state == 1);
                        bottomBarHolder.setTextChatEnable(state == 1);
                    }
                });
            }
        });
        LiveRoomManager.getInstance().setChatCallback((IChatCallBack) chatImpl);
        //监听人员变化
        rtComp2.setUserChangeListener(new LiveRoomManager.UserChangeListener() {
            @Override
            public void onUserJoin(final UserInfo user) {
                //过滤掉进入的时候的通知
                if (System.currentTimeMillis() - lastEnterTime < 10 * 1000)
                    return;
                // Announces a join only when skipJoinCount is 0 or less; otherwise it just uses up
                // one skip. For example, if the first count reported is "3", the next three joins
                // past the 10-second filter are silent and the fourth is announced. While
                // skipJoinCount is still -1, because no count has arrived yet, joins are
                // announced.
                if (skipJoinCount - 1 < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(user.getName() + "进入教室");
                            chatImpl.addSystemMessage(user.getName() + "进入教室");
                        }
                    });
                } else {
                    skipJoinCount--;
                }
                // Every join that passes the time filter updates the private chat list, whether it
                // was announced or not.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        privateChatHolder.onUserOnline(user);
                    }
                });
            }

            @Override
            public void onUserLeave(final UserInfo user) {
                // Each leave is shown both as a toast and as a system chat message, and the user
                // is marked offline in the private chat list. Leaves have no time or count filter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(user.getName() + "离开教室");
                        privateChatHolder.onUserOffline(user);
                        chatImpl.addSystemMessage(user.getName() + "离开教室");
                    }
                });
            }
        });
        //本地预览视频
        rtComp2.setLocalVideoView(localVideoHolder.getlocalTextureVideoView());
        // The local video holder both hosts the preview view and gets camera state changes.
        rtComp2.setCameraStateListener(localVideoHolder);
        //开启自己的视频&话筒请求
        rtComp2.setCameraMicListener(this);
        rtComp2.setMicVolumeListener(new MicVolumeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                micVolumeHolder.setVolume(volume);
            }
        });
        rtComp2.addUserCountListener(new LiveRoomManager.UserCountListener() {
            @Override
            public void onUserCountChanged(final String count) {
                // Only the first reported count seeds skipJoinCount. After that it is at least 0
                // and never reset here. A count that is not a number gives 0, so every later join
                // is announced.
                if (skipJoinCount < 0) {
                    try {
                        skipJoinCount = Integer.valueOf(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                        skipJoinCount = 0;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //<0  不显示容量
                        if (roomParam.getStudentNum() < 0) {
                            landscapeController.setOnlineCount(count, null);
                            middleHolder.updateMembersCount(count, null);
                        } else {
                            landscapeController.setOnlineCount(count, roomParam.getStudentNum() + "");
                            middleHolder.updateMembersCount(count, roomParam.getStudentNum() + "");
                        }
                    }
                });
            }
        });
        //创建投票队列
        voteImpl = new VoteQueue();
        voteHolder.setVoteImpl(voteImpl);
        //创建卡片
        cardImpl = new CardForwarder();
        voteImpl.setCardListener(cardImpl);
        cardHolder.setCardImpl(cardImpl);
        //接收组件消息
        rtComp2.setVoteCallback(voteImpl);
        rtComp2.setChatCallback((IChatCallBack) chatImpl);
        // The join comes last, after every listener and view above is registered on rtComp2.
        rtComp2.joinRoom(rtParam);
    }

    /**
     * -1 means no user count has been seen yet. For how it is seeded and used up, see
     * onUserCountChanged and onUserJoin.
     */
    private int skipJoinCount = -1;

    @Override
    public void onRoomError(int errCode, String errMsg) {
        // Error code 1 is only logged. Any other code shows the message and finishes the activity.
        logDebug("RtComp onErr errCode=" + errCode + " errMsg=" + errMsg);
        if (errCode != 1) {
            showToast(errMsg);
            finish();
        }
    }


    /**
     * 开启话筒
     */
    @Override
    public boolean onMicOpenRequest() {
        // The mic opens only when RECORD_AUDIO is already granted. Otherwise the permission
        // request is started, the request stays pending for the grant to replay, and the method
        // still returns true.
        micRequestPending = true;
        if (checkAudioPermission()) {
            // audioOpenMic is called with null as its argument.
            rtComp2.getSdk().audioOpenMic(null);
        }
        return true;
    }

    /**
     * Set when a camera-open request waits on the CAMERA permission. The grant handler uses it to
     * replay onCameraOpenRequest.
     */
    private boolean cameraInvitePending = false;
    /**
     * Keeps the isQa value of the last camera request so a replay after a permission grant shows
     * the same dialog text.
     */
    private boolean handRaiseRequest = true;
    /**
     * Set when a preview request waits on the CAMERA permission. On grant, it wins over a pending
     * camera invite.
     */
    private boolean cameraPreviewPending = false;
    /**
     * Replayed by the RECORD_AUDIO grant handler, and cleared by onMicStopRequested so a late
     * grant does not open the mic.
     */
    private boolean micRequestPending = false;
    //提示对话框
    private Dialog currentDialog = null;

    /**
     * 开启视频提问
     */
    @Override
    public boolean onCameraOpenRequest(final boolean isQa) {
        // The flags are set before the permission check so that, if a request is launched, the
        // grant handler knows what to replay. checkCameraPermission clears both flags when the
        // permission is already held.
        cameraInvitePending = true;
        handRaiseRequest = isQa;
        if (!checkCameraPermission())
            return true;
        // Any dialog still showing is dismissed and replaced, so at most one request dialog is
        // tracked in currentDialog. Confirming opens the camera through the SDK.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                String strMsg = isQa ? "老师将您加入了提问席。是否与老师视频" : "老师请求您上讲台，是否接受请求";
                currentDialog = showDialogWithOptions("", strMsg, getString(R.string.room_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rtComp2.getSdk().videoOpenCamera(null);
                            }
                        },
                        getString(R.string.room_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        null);
            }
        });
        // The method returns true whether the dialog was shown now or the request is waiting for
        // permission.
        return true;
    }

    /**
     * 设为预览
     */
    @Override
    public boolean onPreviewRequest() {
        // Follows the same pending-then-check pattern as onCameraOpenRequest. The local video
        // holder is re-laid out before the dialog appears.
        cameraPreviewPending = true;
        if (!checkCameraPermission())
            return true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localVideoHolder.relayout();
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                currentDialog = showDialogWithOptions("",
                        "老师请求使用您摄像头作为预览",
                        getString(R.string.room_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        getString(R.string.room_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the preview closes the camera through the room
                                // manager.
                                rtComp2.closeCamera();
                            }
                        },
                        null);
            }
        });
        return true;
    }

    @Override
    public void onCameraStopRequested() {
        // Clearing both camera flags means a CAMERA grant arriving later replays neither request.
        // The dismiss is posted because this callback may come off the main thread.
        cameraInvitePending = false;
        cameraPreviewPending = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            }
        });
    }

    @Override
    public void onMicStopRequested() {
        micRequestPending = false;
    }

    /**
     * 检查摄像头权限
     */
    private boolean checkCameraPermission() {
        // When the permission is missing, the request uses code 272 and returns false, so the
        // caller stops and waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    272);
            return false;
        } else {
            // Once the permission is held, any pending camera request is treated as handled here.
            cameraInvitePending = false;
            cameraPreviewPending = false;
            return true;
        }
    }

    /**
     * 检查录音权限
     */
    private boolean checkAudioPermission() {
        // Uses request code 273. Unlike the camera check, it leaves micRequestPending alone.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    273);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 272) {
            // Only the first permission and first result are checked. Empty arrays count as a
            // denial.
            boolean permissionOk = (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (permissionOk) {
                // A pending preview is replayed in preference to a camera invite. The replayed
                // call's own permission check now passes and clears the flags, and they are
                // cleared here again either way.
                if (cameraPreviewPending) {
                    onPreviewRequest();
                } else if (cameraInvitePending) {
                    onCameraOpenRequest(handRaiseRequest);
                }
                cameraPreviewPending = false;
                cameraInvitePending = false;
            } else {
                // On denial, a dialog explains the refusal, and nothing is replayed.
                showOkDialog("", getString(R.string.room_permission_camera_denied),
                        getString(R.string.room_i_known), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (requestCode == 273) {
            boolean permissionOk = (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.RECORD_AUDIO) && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (permissionOk) {
                // The flag is cleared before the replay. onMicOpenRequest sets it again, finds the
                // permission granted, and opens the mic.
                if (micRequestPending) {
                    micRequestPending = false;
                    onMicOpenRequest();
                }
            } else {
                showOkDialog("", getString(R.string.room_permission_audio_denied),
                        getString(R.string.room_i_known), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only returns to portrait; the exit dialog appears only from portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            showExitDialog();
        }
    }


    private void handleRoomError(int ret) {
        // Code 0 is a normal leave: the loading hint is cleared and the room exits at once, with
        // no dialog.
        if (ret == 0) { // 正常退出
            dismissLoading();
            exitRoom();
        } else {
            String strBtn = getString(R.string.room_i_known);
            // 0 stays as the marker for a code with no message. For example, ret 7 maps to nothing
            // and only shows a toast with the code.
            int strId = 0;
            if (ret == 1) {
                strId = R.string.room_leave_err_eject_tip; // 踢出房间
            } else if (ret == 2) {
                strId = R.string.room_leave_webcast_err_timeup; // 时间到
            } else if (ret == 3) {
                strId = R.string.room_leave_err_close_tip; // 房间被关闭
                // Only the closed-room case uses the exit label on the button; the others keep the
                // acknowledge label.
                strBtn = getString(R.string.room_exit);
            } else if (ret == 4) {
                strId = R.string.room_leave_err_ip_deny; // 限制区域
            }
            if (strId == 0) {
                showToast("发生未知异常 code=" + ret + " ，退出教室");
            } else {
                showErrorDialog(getString(strId), strBtn);
            }
        }
    }

    private void showExitDialog() {
        // Cancel only closes the dialog. Exit shows the exit hint, posts message 5001 to close
        // after 3 seconds, and releases the room right away.
        createCustomDialog("", getString(R.string.room_exit_webcast),
                getString(R.string.room_cancel), getResources().getColor(R.color.room_dialog_btn_text2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.room_exit), getResources().getColor(R.color.room_dialog_btn_text1),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showExitHint(getString(R.string.room_exit_tip));
                        handler.sendEmptyMessageDelayed(5001, 3000);
                        releaseRoom();
                    }
                }, null);
    }

    private void showToast(final String text) {
        // Posting to the UI thread lets room and SDK callbacks call this from any thread. The
        // application context is used for the toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**初始化控件*/
    private void initViews() {
        // Every holder is found in the layout set in onCreate; the top, middle, bottom and
        // landscape holders report clicks back through this activity's ControllerListener methods.
        mobileNetNotice = (RoomMobileNetwrokNotice) findViewById(R.id.room_user_mobile_net_notice);
        playerContainer = findViewById(R.id.room_player_container);
        portraitTopHolder = (RoomPortraitTopHolder) findViewById(R.id.room_portrait_title_bar);
        portraitTopHolder.setControllerListener(this);
        middleHolder = (RoomMiddleHolder) findViewById(R.id.room_info_middle);
        middleHolder.setControllerListener(this);
        localVideoHolder = (ReceiverLocalVideoHolder) findViewById(R.id.room_local_video_holder);
        micVolumeHolder = (RoomMicVolumeHolder) findViewById(R.id.room_mic_container);
        //底部条
        bottomBarHolder = (RoomBottomBarHolder) findViewById(R.id.room_holder_bottom);
        bottomBarHolder.setControllerListener(this);
        //竖屏下聊天内容
        chatImpl = new ChatController();
        chatImpl.setChatListener((ChatController.ChatListener) null);
        chatImpl.setChatCallback((ChatController.ChatCallback) null);
        portraitChatContent = (RoomPortraitChatContent) findViewById(R.id.room_portrait_chat_content);
        portraitChatContent.setChatImpl(chatImpl);
        privateChatHolder = (RoomPrivateChatHolder) findViewById(R.id.room_private_chat_content);
        // The portrait chat view is handed both the private chat holder and the landscape
        // controller, so one chat controller feeds both layouts.
        portraitChatContent.setPrivateChatHolder(privateChatHolder);
        //横屏控制
        landscapeController = (RoomLandscapeController) findViewById(R.id.room_horizontal_controller);
        landscapeController.setControllerListener(this);

        portraitChatContent.setLandscapeChatHolder(landscapeController);

        rollcallHolder = (RoomRollcallHolder) findViewById(R.id.room_rollcall);
        TextView cardExpandView = (TextView) findViewById(R.id.room_card_expand_tv);
        cardHolder = (RoomCardHolder) findViewById(R.id.room_card);
        // The card holder uses this separate TextView to expand the card.
        cardHolder.setTvCardExpand(cardExpandView);
        voteHolder = (RoomVoteHolder) findViewById(R.id.room_vote);
    }

    @Override
    public void onNetChanged(int type) {
        super.onNetChanged(type);
        // A network change while finishing is ignored, so the notice is not touched on a closing
        // screen.
        if (isFinishing())
            return;
        switch (type) {
            // Type 4 hides the mobile network notice, and type 5 leaves it as it is. Every other
            // type shows it.
            case 4:
                mobileNetNotice.setVisibility(View.GONE);
                break;

            case 5:
                break;

            default:
                mobileNetNotice.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onChatInputClick() {
        // Each tap builds a new editor bound to rtComp2 and dismisses the old one first, so only
        // one editor is open at a time.
        if (chatEditerDialog != null) {
            chatEditerDialog.dismiss();
            chatEditerDialog = null;
        }
        chatEditerDialog = new RoomChatEditerDialog(this, rtComp2);
        //若竖屏&当前为私聊
        if (isLandscape || privateChatHolder.getVisibility() != View.VISIBLE) {
            chatEditerDialog.setToUserId(-1000L);//不是定向聊天
        } else {
            chatEditerDialog.setToUserId(privateChatHolder.getToUserId());
        }
        chatEditerDialog.show();
    }

    private void initPlayerFragment() {
        // The portrait player height comes from a dimension resource. The landscape params fill
        // the parent, and both are only applied in onConfigurationChanged.
        portraitLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.room_play_video_height));
        landscapeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The fragment is declared in the layout, so it is found by id rather than added here.
        playerFragment = (RoomPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.room_fragment_player);
    }

    @Override
    public void onExitClick() {
        showExitDialog();
    }

    @Override
    public void onFullScreenClick() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onExitFullScreenClick() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onShareClick() {
        // Success is shown with a toast; a failed share shows nothing.
        ClassRoomManager.getInstance().requestTaskFromActivity(this, roomParam.getSid(), roomParam.getCourseId(),
                roomParam.getCourseName(), roomParam.getPhotourl(), roomParam.getBrief(), new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean suc, int retCode, String retMsg) {
                        if (suc) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("分享成功");
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onCollectClick() {
        // On success, both layouts are marked collected, matching what onCreate does for
        // isCollectSchool; on failure a toast is shown.
        ClassRoomManager.getInstance().requestTask(roomParam.getSid(), roomParam.getCourseId(), new OnTaskRet() {
            @Override
            public void onTaskRet(boolean suc, int retCode, String retMsg) {
                if (suc) {
                    showToast("收藏成功");
                    middleHolder.setCollected();
                    landscapeController.setCollected();
                } else {
                    showToast("收藏失败");
                }
            }
        });
    }

    private void showLoading(String str) {
        // Loading is shown only as hint text on the player fragment, so playerFragment must be set
        // before this is called.
        playerFragment.showHintText(str);
    }

    /**
     * 横竖屏切换
     */
    boolean isLandscape = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            // Landscape goes full screen: the player container fills the window, every portrait
            // holder is hidden, and the landscape controller and its title are shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            playerContainer.setLayoutParams(landscapeLayoutParams);

            portraitChatContent.setVisibility(View.GONE);
            middleHolder.setVisibility(View.GONE);
            bottomBarHolder.setVisibility(View.GONE);
            portraitTopHolder.setVisibility(View.GONE);
            landscapeController.setVisibility(View.VISIBLE);
            //展示标题
            landscapeController.setTitleVisible(true);
        } else {
            // Portrait hides the controller, leaves full screen, restores the fixed player height
            // and shows the portrait holders again.
            isLandscape = false;
            landscapeController.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            playerContainer.setLayoutParams(portraitLayoutParams);

            portraitChatContent.setVisibility(View.VISIBLE);
            middleHolder.setVisibility(View.VISIBLE);
            portraitTopHolder.setVisibility(View.VISIBLE);
            bottomBarHolder.setVisibility(View.VISIBLE);
        }
        // In both orientations, the private chat panel is closed and its target cleared, and the
        // local video holder is told the new orientation.
        privateChatHolder.setVisibility(View.GONE);
        privateChatHolder.clearToUser();
        localVideoHolder.setOrientation(newConfig.orientation);
    }

    private void logDebug(String msg) {
        // All debug output goes through the class tag.
        Log.d(TAG, msg);
    }
}
