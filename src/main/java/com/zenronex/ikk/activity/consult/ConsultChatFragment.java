/*
 * Runs the chat screen between a user who consults a school and that school's customer service,
 * seen from either side. createContentView registers the fragment with CkppManager for network
 * replies, wires the views, reads the arguments and registers ChatMsgCallback with ChatManager
 * before asking for the first page of history. History pages arrive in ChatMsgCallback.onMessages
 * and live messages in handleMessage; scrolling to the top requests older pages. ansnet receives
 * the assigned service and the online flag, which set chatTargetUid and drive sendAutoReply. The
 * static ids are shared by every instance, while the listener keys are copied per instance so
 * onDestroy unregisters the same pair.
 */
package com.zenronex.ikk.activity.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.adapter.BaseChatAdapter;
import com.zenronex.ikk.adapter.ConsultChatAdapter;
import com.zenronex.ikk.adapter.FacePagerAdapter;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.activity.school.SchoolDetailActivity;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.dialog.FixShowPopWindow;
import com.zenronex.ikk.ext.attachment.fragment.AttChoosePicFragment;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.protocol.chat.ChatAttachment;
import com.zenronex.ikk.net.protocol.chat.ChatCourseInfo;
import com.zenronex.ikk.net.protocol.chat.ChatIdentityInfo;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg.MsgType;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg.Question;
import com.zenronex.ikk.net.protocol.chat.SchoolCustomerService;
import com.zenronex.ikk.stat.FileUploader;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.view.custom.ChatEditText;
import com.zenronex.ikk.view.custom.LoadingFooterClickable;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("NewApi")
public class ConsultChatFragment extends ToolBarFragment implements BaseChatAdapter.DataChangeListener, NetCallback {

    /**
     * Set to false when the edit box is touched.
     */
    protected boolean isFaceShown;

    /**
     * Static, so a second instance overwrites these ids for every other instance and for any class
     * reading them.
     */
    static public long sponsorUid;
    static public long serviceUid;
    static public long schoolId;
    /**
     * Holds the school id until a service uid is assigned in ansnet, or the sponsor uid when this
     * user is the service side; each outgoing message is addressed to it.
     */
    static public long chatTargetUid;

    private InputMethodManager inputMethodManager;
    private ChatEditText editText;

    private View faceButton;
    private View picSendButton;
    private View textSendButton;

    private View picContainer;
    private View faceContainer;

    private ListView chatList;
    private ConsultChatAdapter chatAdapter;
    private LoadingFooterClickable loadingFooter;

    private ChatManager chatNet;

    private PopupWindow moreMenu;

    private View consultItem;
    private View schoolItem;
    private View homeItem;

    /**
     * Uid of the logged-in user; equal to sponsorUid when this user is the one consulting.
     */
    private long ownUid;

    /**
     * Starts at 1 for the first history page and is incremented by ChatScrollListener before each
     * older page; several checks run only while it is still 1.
     */
    private int pageIndex = 1;
    /**
     * A reply shorter than this many messages means no older history remains.
     */
    private int pageSize = 15;

    /**
     * Toggled in onPause and onResume and returned inverted from handleMessage.
     */
    private boolean paused = false;

    private Handler uiHandler = new Handler();

    private TextView noServeTip;
    private TextView noNetTip;
    private View resendLayout;
    private View cancelView;
    private View againView;
    /**
     * Cleared after the offline auto reply is inserted once, so later incoming messages do not
     * repeat it.
     */
    private boolean autoMsgEnabled = true;

    private String schoolName;

    /**
     * Set from the reply to command 50397202 in ansnet and copied into serviceInfo when the chat
     * is assigned to the school account.
     */
    private boolean serviceOnline = false;

    private long courseId;
    private String courseName;
    /**
     * Set from the arguments and cleared after the statistics card is built once in onMessages.
     */
    private boolean needStatis;

    private String imageUrl;


    private SchoolCustomerService serviceInfo;

    private ChatMsgCallback msgCallback;

    /**
     * Copies of the ids used to register the message listener, kept because the static ids can be
     * replaced by another instance before onDestroy.
     */
    private long msgListenerSchoolId;
    private long msgListenerSponsorUid;

    private ServiceCancelListener serviceCancelListener;

    /**
     * Set after the first history reply, so a later service reply in ansnet can still trigger
     * sendAutoReply.
     */
    boolean historyLoaded = false;


    /**
     * Registers with CkppManager before initViews runs initChat, so replies to the commands sent
     * there reach ansnet; onDestroy removes the registration.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CkppManager.getInstance().addListener(this);

        View v = inflater.inflate(R.layout.activity_conslut_chat, null);
        initViews(v);
        SkeletonHelper.onEvent(getActivity(), "客服咨询_聊天界面PV");
        return v;
    }

    /**
     * Finishes the host activity when the state is 0 or 255; any other state leaves the screen
     * open.
     */
    @Override
    protected void userLoginStateChanged(int state) {
        if (state == 0) {
            getActivity().finish();
        } else if (state == 255) {
            getActivity().finish();
        }
    }

    /**
     * Finds the views, sets up the popup menu, list header and adapter, then binds listeners and
     * starts the chat; initPopupMenu must run before initChat, which sets consultItem's
     * visibility.
     */
    protected void initViews(View v) {
        resendLayout = v.findViewById(R.id.rl_send_again);
        cancelView = v.findViewById(R.id.tv_cancel);
        againView = v.findViewById(R.id.tv_again);

        faceButton = v.findViewById(R.id.bt_face);
        picSendButton = v.findViewById(R.id.bt_msg_pic_send);
        textSendButton = v.findViewById(R.id.bt_text_send);

        faceContainer = v.findViewById(R.id.face_container);
        picContainer = v.findViewById(R.id.choose_pic_photo_containner);

        editText = (ChatEditText) v.findViewById(R.id.et_chat_edittext);
        chatList = (ListView) v.findViewById(R.id.lv_consult_chat_list);
        noServeTip = (TextView) v.findViewById(R.id.tv_tip_noserve);
        noNetTip = (TextView) v.findViewById(R.id.tv_tip_nonet);
        initPopupMenu();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        new FacePagerAdapter(getActivity(), (ViewPager) v.findViewById(R.id.face_pager), editText, (CirclePageIndicator) v.findViewById(R.id.face_page_indicator));
        loadingFooter = new LoadingFooterClickable(getActivity());
        loadingFooter.setBackgroundResource(R.color.class_schedule_item_bg);
        // Added before setAdapter, as ListView needs on older platforms; passing false keeps the
        // header row from being selectable.
        chatList.addHeaderView(loadingFooter, null, false);
        // 翻页监听
        chatList.setOnScrollListener(new ChatScrollListener());

        // The adapter gets this fragment as its data-change listener and QuestionAnswerer as its
        // question click listener.
        if (chatAdapter == null) {
            chatAdapter = new ConsultChatAdapter(getActivity());
            chatAdapter.registerListener(this);
            chatAdapter.setListener(new QuestionAnswerer());
            chatList.setAdapter(chatAdapter);
        }
        chatNet = ChatManager.getInstance();
        bindListeners();
        initChat();

    }

    /**
     * Reads the ids and names from the arguments, chooses the chat partner, title and right button
     * by whether this user is the sponsor, then registers for messages and loads the first history
     * page.
     */
    private void initChat() {
        pendingPics = new ArrayList<File>();
        ownUid = IkkApp.getInstance().getUid();

        Bundle bundle = getArguments();
        schoolId = bundle.getLong("sid");
        courseId = bundle.getLong("courseID");
        sponsorUid = bundle.getLong("sponsorUID");
        serviceUid = bundle.getLong("serviceUID");

        schoolName = bundle.getString("schoolName");
        courseName = bundle.getString("courseName");
        imageUrl = bundle.getString("imageUrl");

        needStatis = bundle.getBoolean("needStatis");

        if (needStatis) {
            consultItem.setVisibility(View.VISIBLE);
        } else {
            consultItem.setVisibility(View.GONE);
        }

        // The reply to this command is handled in the 50397202 case of ansnet, where its Boolean
        // result sets serviceOnline.
        NetCommand.getInstance().sendLongValue(50397202, schoolId);
        SystemClock.sleep(200);

        // The sponsor is the consulting user: messages go to the school until a service is
        // assigned, and a greeting query is sent for the school and course.
        if (sponsorUid == ownUid) {
            chatTargetUid = schoolId;
            sendGreeting();
            SystemClock.sleep(500);
        } else {
            chatTargetUid = sponsorUid;
        }

        // The consulting user sees the school name and a "More" button that opens moreMenu; the
        // service side sees the sponsor's identity name and a "Home" button, matching the two
        // branches of onRightRightBtnClick.
        if (sponsorUid == ownUid) {
            setActionBarTitle(schoolName);
            setRightRightBtnText("更多");
        } else {
            String identityName = chatNet.getIdentityName(sponsorUid);
            if (identityName != null) {
                setActionBarTitle(identityName);
            }
            setRightRightBtnText("首页");
        }

        msgCallback = new ChatMsgCallback();
        // 设置接收消息监听
        msgListenerSchoolId = schoolId;
        msgListenerSponsorUid = sponsorUid;
        chatNet.registerMsgListener(schoolId, sponsorUid, msgCallback);
        // 加载聊天消息
        chatNet.loadMessages(schoolId, sponsorUid, 0, pageSize, pageIndex);

    }


    List<File> pendingPics;

    /**
     * Each picked file is uploaded on its own with a local placeholder message and a first retry
     * count of 1.
     */
    AttChoosePicFragment picChooseFragment = AttChoosePicFragment.newInstance(FileUtil.getPicDir(), pendingPics, new AttChoosePicFragment.PicChooseCallback() {

        @Override
        public void onImagesPicked(List<File> files) {
            if (files != null && files.size() > 0) {
                for(File f : files) {
                    uploadPic(f, true, 1);
                }
            }
        }

    });

    Random random = new Random(10000000L);

    /**
     * Only the service side renames the title, using the sponsor's nickname from the adapter; a
     * missing identity or nickname leaves the current title.
     */
    @Override
    public void onDataChanged() {
        if (sponsorUid == ownUid) {
            return;
        }

        ChatIdentityInfo identity = chatAdapter.findIdentity(sponsorUid, false);
        String name = null;
        if (identity != null) {
            name = identity.nickname;
        }

        if (name != null) {
            setActionBarTitle(name);
        }
    }


    /**
     * Removes the message listener under the saved key pair, the identity listener, the
     * CkppManager registration and the adapter listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        chatNet.unregisterMsgListener(msgListenerSchoolId, msgListenerSponsorUid);
        chatNet.unregisterIdentityListener(serviceCancelListener);

        CkppManager.getInstance().removeListener(this);
        chatAdapter.unregisterListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // The tag lookup stops the picker from being added again each time onStart runs; a picker
        // restored with a recreated screen has no callback or folder, so this one replaces it.
        String picBoardFragmentTag = "vr_board_container";
        Fragment boardF = fm.findFragmentByTag(picBoardFragmentTag);

        if (boardF != picChooseFragment) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.choose_pic_photo_containner, picChooseFragment, picBoardFragmentTag);
            ft.commit();
        } else {
            Log.i("ConsultChatFragment", "found existing attChoosePicFragment, no need to add it again !!");
        }

    }


    /**
     * Clears the unread count and notification for this chat, restores the draft kept in
     * AppConfig.cacheDir, and registers a new ServiceCancelListener each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        chatNet.clearUnread(schoolId, sponsorUid);
        chatNet.cancelNotification();
        paused = false;
        //初始化聊天的内容
        editText.setText(AppConfig.cacheDir);
        serviceCancelListener = new ServiceCancelListener();
        chatNet.registerIdentityListener(serviceCancelListener);
    }

    /**
     * Sends a staff query for the school and course with a fixed text and 0 as the third argument.
     */
    private void sendGreeting() {
        NetCommand.getInstance().sendStaffQuery(schoolId, courseId, 0, "nihao");
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * The retry listener, the touch and text listeners, the panel toggles and the send button all
     * share the face and picture containers, so each handler resets the other panel before showing
     * its own.
     */
    protected void bindListeners() {
        loadingFooter.setAgainLoadListener(new LoadingFooterClickable.AgainLoadListener() {

            // Retries the current page from the oldest loaded message without incrementing
            // pageIndex; with no messages loaded it asks from id 0.
            @Override
            public void againLoading() {
                SchoolChatMsg firstMsg = chatAdapter.getFirstMessage();
                long lastMsgId = firstMsg != null ? firstMsg.getChatId() : 0;
                chatNet.loadMessages(schoolId, sponsorUid, lastMsgId, pageSize, pageIndex);
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {// 编辑框获取焦点，隐藏表情面板
                // Closes both panels and resets both icons on touch down; returning false lets the
                // edit box still take focus and bring up the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    faceButton.setBackgroundResource(R.drawable.consult_face);
                    picSendButton.setBackgroundResource(R.drawable.consult_more);
                    isFaceShown = false;
                    picContainer.setVisibility(View.GONE);
                    faceContainer.setVisibility(View.GONE);
                }
                return false;
            }
        });

        editText.setTextChangedListener(new ChatEditText.TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the picture button in place of the send button, and every
                // change is mirrored into AppConfig.cacheDir, which onResume writes back into the
                // box.
                if (TextUtils.isEmpty(s)) {
                    textSendButton.setVisibility(View.GONE);
                    picSendButton.setVisibility(View.VISIBLE);
                } else {
                    textSendButton.setVisibility(View.VISIBLE);
                    picSendButton.setVisibility(View.GONE);
                }

                AppConfig.cacheDir = s.toString();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendLayout.setVisibility(View.GONE);
            }
        });

        againView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendLayout.setVisibility(View.GONE);
            }
        });

        resendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendLayout.setVisibility(View.GONE);
            }
        });

        faceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picContainer.setVisibility(View.GONE);
                // Toggles the face panel: closing it refocuses the edit box and shows the
                // keyboard, opening it hides the keyboard and switches the icon to the keyboard
                // drawable.
                if (faceContainer.isShown()) {
                    faceButton.setBackgroundResource(R.drawable.consult_face);
                    faceContainer.setVisibility(View.GONE);
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, 0);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    faceButton.setBackgroundResource(R.drawable.consult_keyboard);
                    faceContainer.setVisibility(View.VISIBLE);
                    picSendButton.setBackgroundResource(R.drawable.consult_more);
                }
            }
        });

        picSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always closes the face panel and keyboard first, then toggles the picture panel
                // and its button icon.
                faceContainer.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                faceButton.setBackgroundResource(R.drawable.consult_face);
                if (picContainer.isShown()) {
                    picContainer.setVisibility(View.GONE);
                    picSendButton.setBackgroundResource(R.drawable.consult_more);
                } else {
                    picSendButton.setBackgroundResource(R.drawable.consult_shut_more);
                    picContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        textSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发送消息，通过网络通讯，实时更新adapter
                String msg = editText.getMsg();

                if (NetworkUtils.isConnected(getActivity())) {
                    noNetTip.setVisibility(View.GONE);
                    // A send id greater than 0 counts as sent and clears the box and the stored
                    // draft; any other value keeps the text and shows a failure toast.
                    long sendId = chatNet.sendMessage(sponsorUid, schoolId, courseId, chatTargetUid, msg);

                    if (sendId > 0) {
                        editText.setText("");
                        AppConfig.cacheDir = "";
                    } else {
                        showToast("发送失败");
                    }
                } else {
                    // Offline, the no-service tip is hidden so only the network tip shows, and the
                    // unsent text stays in AppConfig.cacheDir.
                    showToast(R.string.not_network);
                    noServeTip.setVisibility(View.GONE);
                    noNetTip.setText("网络不给力，检查一下吧");
                    noNetTip.setVisibility(View.VISIBLE);
                    AppConfig.cacheDir = msg;
                }
            }
        });
    }

    @Override
    protected void onRightRightBtnClick() {
        // The consulting user gets the drop-down menu; on the service side the button leaves this
        // screen and opens MainActivity_v2.
        if (sponsorUid == ownUid) {
            try {
                moreMenu.showAsDropDown(rightRightBtn, 20, 0,
                        5);
            } catch (Exception e) {
            }

            SkeletonHelper.onEvent(getActivity(), "聊天界面_更多_咨询者click");
        } else {
            SkeletonHelper.onEvent(getActivity(), "聊天界面_更多_首页_客服click");
            onBackPressed();
            getActivity().startActivity(new Intent(getActivity(), MainActivity_v2.class));
            moreMenu.dismiss();
        }
    }

    /**
     * Shows the service greeting or the offline handling once both the service info and the first
     * history page are in; it is called from onMessages and from ansnet, whichever arrives last.
     */
    private void sendAutoReply() {
        // Skipped after the first page, before serviceInfo is known, or when the logged-in user is
        // the school account.
        if (pageIndex != 1 || serviceInfo == null || schoolId == IkkApp.getInstance().getUid()) {
            return;
        }

        if (IkkApp.getInstance().getUid() == serviceInfo.getServiceUid()) { // 自己是客服，不需要接收自动回复
            return;
        }

        //发送自助回复
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // Online with a non-empty slogan inserts a welcome message; offline either inserts
                // the auto message or shows the no-service tip, then asks for the school's
                // self-help questions.
                if (serviceInfo.isServiceOnline()) {
                    noServeTip.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(serviceInfo.getWelcomeSlogan())) {
                        SchoolChatMsg chatMsg = buildMsg(MsgType.WEL_MSG, serviceInfo);
                        msgCallback.handleMessage(chatMsg);
                    }
                } else {
                    showWaitDialog();
                    if (serviceInfo.getAutoCustomer() != 0) {
                        SchoolChatMsg chatMsg = buildMsg(MsgType.AUTO_MSG, serviceInfo);
                        msgCallback.handleMessage(chatMsg); // 自动回复
                    } else {
                        noServeTip.setText("当前没有在线客服，您的问题将稍后给予回复");
                        noServeTip.setVisibility(View.VISIBLE);
                    }

                    // 向服务器请求自助问题列表
                    ApiServiceHolder.getQuestionList(new WeakResponseHandler(getActivity()) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res, Object extra) {
                            handleSuccess(statusCode, headers, res, (Activity) extra);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t, Object extra) {
                            handleFailure(statusCode, headers, res, t, (Activity) extra);
                        }

                        public void handleFailure(int statusCode, Header[] headers, String res, Throwable t, Activity activity) {
                            hideWaitDialog();
                            Logger.error("ConsultChatFragment", "请求学校自助问题列表失败：" + res + " e:" + t.toString());
                        }

                        public void handleSuccess(int statusCode, Header[] headers, String res, Activity activity) {
                            hideWaitDialog();
                            if (!TextUtils.isEmpty(res)) {
                                try {
                                    Logger.debug("ConsultChatFragment", JSONObject.parseObject(res).toJSONString());
                                    JSONObject obj = JSONObject.parseObject(res);
                                    // Only result 10000 is parsed; each array item becomes a
                                    // Question, and a question message with chat id 10020 is added
                                    // only when the array is not empty.
                                    if (obj.getIntValue("result") == 10000) {
                                        JSONArray array = obj.getJSONArray("data");
                                        ArrayList<Question> questions = new ArrayList<>();
                                        for (int i = 0; i < array.size(); i++) {
                                            JSONObject item = array.getJSONObject(i);
                                            Question question = new Question();
                                            question.questionId = item.getLongValue("qid");
                                            question.question = item.getString("question");
                                            question.answerId = item.getLongValue("create_time");
                                            questions.add(question);
                                        }
                                        if (array.size() > 0) {
                                            SchoolChatMsg msg = buildMsg(MsgType.QUESTION_MSG, null);
                                            msg.setChatId(10020);
                                            msg.setQuestions(questions);
                                            msgCallback.handleMessage(msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.error("ConsultChatFragment", "解析客服自助问题数据失败：" + res);
                                }

                            }

                        }
                    }, schoolId);
                }
            }
        });
    }

    /**
     * Builds a local message from the logged-in user to chatTargetUid with the current time in
     * seconds and a random chat id; only AUTO_MSG and WEL_MSG get text, and only those two read
     * serviceInfo, so other types may pass null.
     */
    private SchoolChatMsg buildMsg(MsgType msgTyp, SchoolCustomerService serviceInfo) {
        SchoolChatMsg chatMsg = new SchoolChatMsg();
        chatMsg.setMsgType(msgTyp);
        chatMsg.setSourceUid(IkkApp.getInstance().getUid());
        chatMsg.setSentTime((int) (System.currentTimeMillis() / 1000));
        chatMsg.setTargetUid(chatTargetUid);
        chatMsg.setSponsorUid(IkkApp.getInstance().getUid());
        chatMsg.setChatId(random.nextLong());
        if (msgTyp == MsgType.AUTO_MSG) {
            // The start and end times go through formatDuration, e.g. 34200 and 64800 seconds give
            // "9:00-18:00".
            chatMsg.setChatMsg("抱歉，现在客服不在线哦；本校客服在线时间是" + serviceInfo.getAutoServiceDays() + formatDuration(serviceInfo.getCustomerStartTime()) + "-"
                    + formatDuration(serviceInfo.getCustomerEndTime()) + "。" + "你可以在线留言，我们上线后会立即联系你的~");
        } else if (msgTyp == MsgType.WEL_MSG) {
            chatMsg.setChatMsg(serviceInfo.getWelcomeSlogan());
        }
        return chatMsg;
    }

    /**
     * Receives live and loaded messages from ChatManager and local ones built in this fragment,
     * all of which end up in the adapter.
     */
    class ChatMsgCallback implements ChatManager.MsgListener {

        /**
         * The statistics card built in onMessages; it is shown at once but handed to
         * chatNet.addStatMessage only when the next message is handled, then dropped.
         */
        private SchoolChatMsg pendingStatMsg;

        @Override
        public boolean handleMessage(SchoolChatMsg chatMsg) {
            Logger.debug("ConsultChatFragment", "" + chatMsg.toString());
            if (chatMsg != null && pendingStatMsg != null) {
                chatNet.addStatMessage(schoolId, sponsorUid, pendingStatMsg.getStatisInfo(), schoolName);
                pendingStatMsg = null;
            }
            // A normal message to the current target means the conversation is answered, so the
            // no-service tip is hidden.
            if (noServeTip.isShown() && chatTargetUid == chatMsg.getTargetUid() && chatMsg.getMsgType() == MsgType.NOMAL_MSG) {
                noServeTip.setVisibility(View.GONE);
            }
            // 更新View，在adapter中更新
            if (chatAdapter != null) {
                chatAdapter.addMessage(chatMsg);
                chatAdapter.notifyDataSetChanged();
            }
            // The first normal message not sent by this user, while the service is offline with
            // auto reply enabled, inserts the auto message once; that message is AUTO_MSG, so the
            // recursive call does not trigger again.
            if (autoMsgEnabled && serviceInfo != null && chatMsg.getMsgType() == MsgType.NOMAL_MSG && chatMsg.isSelfSent() == false) {
                // 第一条真实消息收到后，发送自动回复
                if (!serviceInfo.isServiceOnline() && serviceInfo.getAutoCustomer() != 0 && schoolId != IkkApp.getInstance().getUid()) {
                    autoMsgEnabled = false;
                    handleMessage(buildMsg(MsgType.AUTO_MSG, serviceInfo));
                }
            }
            // Returns true while the fragment is resumed and false after onPause.
            return paused ? false : true;
        }

        @Override
        public void onMessages(ArrayList<SchoolChatMsg> msgs, boolean isUnknow) {
            // Later pages turn off transcript scrolling so added history does not jump the list to
            // the bottom; it is turned back on after one second below.
            if (pageIndex != 1) {
                chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED); // 更新数据的时候ListView变成不自动滚动的模式
            }

            // A failed load puts the header into its failed state, whose retry goes through
            // againLoading.
            if (isUnknow) {
                loadingFooter.loadedFialed();
                showToast("获取聊天消息历史失败");
                return;
            }

            if (msgs == null) {
                return;
            }

            Logger.debug("ConsultChatFragment", "" + msgs.toString());

            // 获取历史聊天消息的结果
            if (chatAdapter != null) {
                chatAdapter.addHistoryMessages(msgs);
                chatAdapter.notifyDataSetChanged();
            }

            // 如果需要上报数据统计行为
            if (needStatis && schoolId != IkkApp.getInstance().getUid() && (serviceInfo == null || serviceInfo.getServiceUid() != IkkApp.getInstance().getUid())) {
                needStatis = false;
                // 对接数据统计
                ChatCourseInfo chatCourseInfo = new ChatCourseInfo();
                chatCourseInfo.setSid(schoolId);
                chatCourseInfo.setCourseId(courseId);
                chatCourseInfo.setImageUrl(imageUrl);

                if (courseId <= 0) {
                    chatCourseInfo.setName(schoolName);
                } else {
                    chatCourseInfo.setName(courseName);
                }

                chatCourseInfo.setStatis(chatCourseInfo.toJson());

                pendingStatMsg = new SchoolChatMsg();
                pendingStatMsg.setSid(schoolId);
                pendingStatMsg.setSponsorUid(sponsorUid);
                pendingStatMsg.setChatId(-999);
                pendingStatMsg.setSentTime((int) (System.currentTimeMillis() / 1000));
                pendingStatMsg.setChatMsg(chatCourseInfo.getStatis()); // 原始字符串显示
                pendingStatMsg.setStatisInfo(chatCourseInfo);
                pendingStatMsg.setMsgType(MsgType.STAT_MSG);

                // 更新View，在adapter中更新
                if (chatAdapter != null) {
                    chatAdapter.addMessage(pendingStatMsg);
                    chatAdapter.notifyDataSetChanged();
                }
            }

            // Fewer than pageSize messages, e.g. 9 of 15, means no older history; after one second
            // the header is removed if it is still the first visible row.
            if (msgs.size() < pageSize) {
                loadingFooter.loadedNoData();
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int firstVisisbeItemIndex = chatList.getFirstVisiblePosition();
                        View firstItem = chatList.getChildAt(firstVisisbeItemIndex);
                        if (firstItem != null && firstItem.equals(loadingFooter)) {
                            chatList.removeHeaderView(loadingFooter);
                            loadingFooter.gone();
                        }
                    }
                }, 1000);
            } else {
                loadingFooter.loadComplete();
            }
            if (msgs.size() >= 0) {
                // 定位到消息的尾部
                chatList.setSelection(msgs.size());
            }

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }, 1000);

            // 学校自动回复
            if (pageIndex == 1 && serviceInfo != null) {
                sendAutoReply();
            }
            historyLoaded = true;
        }
    }

    class ChatScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * Loads the next older page when scrolling stops with the first row in view and the header
         * state is 0; startLoading is called first, before the request.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadingFooter.getState() == 0) {
                if (view.getFirstVisiblePosition() == 0) {
                    loadingFooter.startLoading();
                    SchoolChatMsg firstMsg = chatAdapter.getFirstMessage();
                    long lastMsgId = firstMsg != null ? firstMsg.getChatId() : 0;
                    // Incremented before the request, so later pages skip the first-page-only
                    // checks in onMessages and sendAutoReply.
                    pageIndex++;
                    chatNet.loadMessages(schoolId, sponsorUid, lastMsgId, pageSize, pageIndex);
                }
            }

            // Starting a drag hides the keyboard.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * On the service side, an identity change of type 0 for this school shows a notice and leaves
     * the chat.
     */
    class ServiceCancelListener implements ChatManager.IdentityListener {

        @Override
        public void onIdentityChanged(ChatAttachment chatAtt) {
            if (sponsorUid != ownUid && chatAtt.getType() == 0 && chatAtt.getId() == schoolId) {
                showToast("您的客服身份已被取消");
                onBackPressed();
            }
        }
    }

    /**
     * Set on the adapter in initViews; asks the server for the answer to a tapped self-help
     * question and shows it as an answer message.
     */
    class QuestionAnswerer implements QuestionClickListener {

        @Override
        public void onQuestionClick(final Question question) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sid", schoolId);
            params.put("qid", question.questionId);

            // Only success is handled: a non-empty answer is stored on the question and passed
            // through msgCallback like any message; an empty one adds nothing.
            ApiCallback<BaseResponse2<String>> callback = new ApiCallback<BaseResponse2<String>>() {

                @Override
                public void onSucess(Call<BaseResponse2<String>> response, Response<BaseResponse2<String>> res) {
                    String answer = res.body().data;
                    if (!TextUtils.isEmpty(answer)) {
                        Log.d("ConsultChatFragment", answer);
                        question.answer = answer;
                        SchoolChatMsg msg = buildMsg(MsgType.ANSWER_MSG, null);
                        msg.setQuestion(question);
                        msgCallback.handleMessage(msg);
                    }
                }
            };

            enQueue(Skeleton.getComponent().getApiService()
                            .answerQuestion(schoolId, question.questionId, ApiSigner.addSignedParams(params)),
                    callback);

        }
    }

    /**
     * Turns a number of seconds into hours and zero-padded minutes, dropping leftover seconds,
     * e.g. 45900 gives 765 minutes, so hour 12 and minute 45, "12:45"; 32400 gives "9:00".
     */
    private String formatDuration(int time) {
        int minute = time / 60;
        int hour = minute / 60;
        minute = minute % 60;
        return "" + hour + ":" + (minute < 10 ? ("0" + minute) : ("" + minute + ""));
    }

    /**
     * Copies the picture into the cache under its MD5 name, sends a placeholder text naming that
     * file, and uploads the cached copy.
     */
    private void uploadPic(final File picFile, final boolean showLocal, final int retryCount) {
        // 计算图片的MD5字符串，作为缓存图片的文件名
        String picMd5 = FileUtil.computeMd5(picFile);

        // A hash shorter than 32 characters is treated as an unreadable file.
        if (TextUtils.isEmpty(picMd5) || picMd5.length() < 32) {
            Toast.makeText(getActivity(), "读取图片失败", Toast.LENGTH_LONG).show();
            return;
        }
        File cachedPicFile = null;
        try {
            cachedPicFile = FileUtil.saveImageToCache(picFile, picMd5);
        } catch (Exception e) {
            showToast("上传失败");
            e.printStackTrace();
            return;
        }

        // Offline, nothing is sent or uploaded; the cached copy is already written.
        if (!NetworkUtils.isConnected(getActivity())) {
            showToast(R.string.not_network);
            return;
        }

        // Only the first call passes showLocal, so retries upload again without a second
        // placeholder message.
        if (showLocal) {
            String showLocal_tmp = "[Image:{" + picMd5 + ".jpg}]";
            chatNet.sendMessage(sponsorUid, schoolId, courseId, chatTargetUid, showLocal_tmp);
        }

        // 执行图片上传
        FileUploader fup = new FileUploader();
        fup.upload(cachedPicFile, new FileUploader.UploadListener() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(int errCode, String oriFilesUrlStr) {
                if (errCode == -1) {//失败的情况
                    // The first call uses 1 and each failure retries while the count is at most 5,
                    // so a picture is uploaded up to six times; each retry recomputes the hash and
                    // copies the file again.
                    if (retryCount <= 5) {
                        uploadPic(picFile, false, retryCount + 1);
                    }
                }
            }
        });
    }

    /**
     * The consult item is shown or hidden later by initChat from needStatis; each item logs an
     * event, navigates and dismisses the menu.
     */
    private void initPopupMenu() {
        View menuView = View.inflate(getActivity(), R.layout.popup_chat_return_list, null);
        consultItem = menuView.findViewById(R.id.tv_list_consults);
        homeItem = menuView.findViewById(R.id.tv_list_home);
        schoolItem = menuView.findViewById(R.id.tv_list_school);
        // Focusable, so it takes the touches and the back key while shown. The ColorDrawable gives
        // a transparent background.
        moreMenu = new FixShowPopWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        moreMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreMenu.setOutsideTouchable(false);
        moreMenu.setAnimationStyle(R.style.PopDownMenuRight);
        moreMenu.setTouchable(true);
        moreMenu.setFocusable(true);
        moreMenu.update();

        consultItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SkeletonHelper.onEvent(getActivity(), "聊天界面_更多_消息_咨询者click");

                // Leaves the chat, then opens the message list in SimpleBackActivity.
                ConsultChatFragment.this.onBackPressed();
                SimpleBackActivity.start(ConsultChatFragment.this.getActivity()
                        , null
                        , null
                        , MyMessageViewPagerFragment.class);

                ConsultChatFragment.this.moreMenu.dismiss();

            }

        });

        homeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SkeletonHelper.onEvent(getActivity(), "聊天界面_更多_首页_咨询者click");
                // Goes back twice before starting MainActivity_v2.
                ConsultChatFragment.this.onBackPressed();
                ConsultChatFragment.this.onBackPressed();
                ConsultChatFragment.this.getActivity().startActivity(new Intent(
                        ConsultChatFragment.this.getActivity(),
                        MainActivity_v2.class));
                moreMenu.dismiss();

            }

        });

        schoolItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SkeletonHelper.onEvent(getActivity(), "聊天界面_更多_学校_咨询者click");
                SchoolDetailActivity.start(ConsultChatFragment.this.getActivity(), schoolId);
                moreMenu.dismiss();
            }

        });
    }

    /**
     * Handles replies from CkppManager by command number and always returns 0; other commands are
     * ignored.
     */
    @Override
    public int ansnet(byte[] data, int cmd, Map<String, Object> dataMap) {
        Object tmp;
        switch (cmd) {
            case 67371203:
                tmp = dataMap.get("resultData");
                // Stores the service info, then falls back to the school as target when the
                // response code is non-zero or no service uid was assigned.
                if (tmp == null || !(tmp instanceof SchoolCustomerService)) {
                    break;
                }
                serviceInfo = (SchoolCustomerService) tmp;
                if (historyLoaded) {
                    sendAutoReply();
                }
                if (serviceInfo.getRspCode() != 0) {
                    chatTargetUid = schoolId;
                    break;
                }
                Logger.debug("ConsultChatFragment", "获取客服成功：" + serviceInfo.toString());
                if (serviceInfo.getServiceUid() == 0) { // 没有可分配的客服，出错处理
                    chatTargetUid = schoolId;
                } else {
                    chatTargetUid = serviceInfo.getServiceUid();
                }

                // When this user is the assigned service, no tip is changed.
                if (chatTargetUid == IkkApp.getInstance().getUid()) {
                    break;
                }

                // A chat assigned to the school account takes its online state from serviceOnline,
                // set by the earlier 50397202 reply.
                if (chatTargetUid == schoolId) { // 分配给学校账户
                    serviceInfo.setServiceOnline(serviceOnline); // 是否有客服在线
                }

                if (serviceInfo.isServiceOnline()) {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            noServeTip.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Offline with auto reply enabled shows no tip here, since sendAutoReply and
                    // handleMessage insert the auto message.
                    if (serviceInfo.getAutoCustomer() == 0) { // 没有在线客服，显示提示信息
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                noServeTip.setText("当前没有在线客服，您的问题将稍后给予回复");
                                noServeTip.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                break;

            case 50397202:
                tmp = dataMap.get("resultData");
                if (tmp == null || !(tmp instanceof Boolean)) {
                    break;
                }
                serviceOnline = (Boolean) tmp;
                break;

            default:
                break;
        }
        return 0;
    }


    /**
     * Called with the tapped question; QuestionAnswerer is the implementation set on the adapter.
     */
    public interface QuestionClickListener {

        void onQuestionClick(Question question);
    }

    @Override
    protected boolean receiveLoginStateChanged() {
        return true;
    }
}
