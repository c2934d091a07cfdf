/*
 * Builds a room chat panel with a message list, a collapsible input bar with an emoji panel, and
 * send and speak buttons, all inflated into this LinearLayout. Button clicks pass through onClick,
 * which drops any click within one second of the last accepted one and dispatches by view id.
 * Sending trims the editor text, hands it to RoomNetClient and, when the client returns a positive
 * result, appends a local ChatMessage to the list. Tapping a list item switches the list between a
 * tall and a short height, and the message container slides in and out with the loaded animations.
 * setMediaRoom must be called before the input bar is opened, because opening it asks the activity
 * whether text may be sent.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.adapter.ChatMsgAdapter;
import com.zenronex.ikk.adapter.FacePanelController;
import com.zenronex.ikk.activity.OnlineMediaRoomActivity;
import com.zenronex.ikk.util.DisplayUtil;
import com.zenronex.ikk.util.NetworkUtils;
import com.zenronex.ikk.live.audiohandler.LiveAudioHandler;
import com.zenronex.ikk.net.RoomNetClient;
import com.zenronex.ikk.net.model.ChatMessage;
import com.zenronex.ikk.net.model.RoomMemberManager;
import com.zenronex.ikk.view.custom.ChatEditText;
import com.viewpagerindicator.CirclePageIndicator;

public class MediaRoomChatContainer extends LinearLayout 
	implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	View mChatMsgContainer; //聊天消息容器
	
	ImageButton mChatMsgHideBtn; //隐藏消息按钮
	private Button mChatEditHideBtn; //隐藏聊天输入组件按钮
	private View mChatEditContainer;//聊天输入组件
	ChatEditText mChatEdit; //聊天编辑
	private Button mChatSendBtn; //发送按钮

	View mChatFaceContainer; //聊天表情面板
	public static final int SHOW_BIG = 1;
	public static final int SHOW_SMALL = 2;
	/**
	 * Starts short, matching the 45 dp height set by changeMsgContainerHeight.
	 */
	private int mChatMsgShowMode = SHOW_SMALL; //聊天消息控件显示状态
	private Button mSpeakBtn;
	private ListView mMsgListView;
	private ChatMsgAdapter mChatMsgAdapter;
	private Context mContext;
	/**
	 * Bound to the constructing thread; it delays the container toggle.
	 */
	private Handler mHandler;
	
	/**
	 * Null until setMediaRoom is called.
	 */
	private OnlineMediaRoomActivity mRoom;

	Animation mChatMsgContainerInAnim;
	Animation mChatMsgContainerOutAnim;
	
	InputMethodManager mInputManager;
	
	
	public MediaRoomChatContainer(Context context) {
		this(context, null);
	}

	public MediaRoomChatContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHandler = new Handler();
		// The animations and the input manager are created before setupView because setListener
		// attaches a listener to the out animation and the edit listeners use the input manager.
		mChatMsgContainerInAnim = AnimationUtils.loadAnimation(context, R.anim.chat_msg_container_in);
		mChatMsgContainerOutAnim = AnimationUtils.loadAnimation(context, R.anim.chat_msg_container_out);
		mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		setupView();
	}
	
	/**
	 * Starts at 0, so the first click is always accepted.
	 */
	private long mLastClickTime;
	
	/**
	 * 检查网络
	 * @return
	 */
	private boolean hasNet(){
		if (!NetworkUtils.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Only accepted clicks move the timer: with clicks at 0, 500 and 1200 ms after an accepted
	 * one, the 500 ms click is dropped and the 1200 ms click passes.
	 */
	private boolean isValidClick(){
		long d = System.currentTimeMillis() - mLastClickTime;
		if (d>1000){
			mLastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	/**
	 * Toggles the mic: a user who is recording or listed as a speaker stops recording and releases
	 * the mic; anyone else asks to join the mic queue.
	 */
	private void prepareSpeak(){
		if (hasNet()){
			//如果正在话筒中说话
			if (LiveAudioHandler.getInstance().isRecording() || RoomMemberManager.getInstance().getSpeakerIds().contains(IkkApp.getInstance().getUserId())){
				
				LiveAudioHandler.getInstance().setCallback(null);
				LiveAudioHandler.getInstance().setRecording(false);
				mSpeakBtn.setBackgroundResource(R.drawable.livecourse_button_sound);
				RoomNetClient.getInstance().releaseMic();
			}else{
				RoomNetClient.getInstance().requestMic();//排麦
			}
		}
	}
	
	/**
	 * 发送聊天消息
	 * @return false - 本地文本框没有消息，不发送
	 */
	final boolean sendChatMsg(){

		// Returns true for any non-blank text, even when sending fails; it returns false only for
		// blank input.
		String msg = mChatEdit.getMsg().trim();
		if (TextUtils.isEmpty(msg)){
			Toast.makeText(mContext, "请输入内容后再发送", Toast.LENGTH_SHORT).show();
		} else{
			msg = trimBlank(msg);
			String uid = IkkApp.getInstance().getAccount().getUid() ;
			// A positive return from the client counts as sent. The local echo then takes the
			// editor text as it stands and clears the editor.
			if(RoomNetClient.getInstance().sendChatMsg(msg, uid) > 0){
				ChatMessage cm = new ChatMessage();
				cm.setUid(uid);
				cm.setContent(mChatEdit.getMsg());
				updateChatMsgList(cm);
				mChatEdit.setText("");
			}else{
				Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		
		return false;

	}
	
	private void setAdapter(){
		mChatMsgAdapter = new ChatMsgAdapter(mContext);
		// List item clicks come back to onItemClick here.
		mChatMsgAdapter.setItemClickListener(this);
		mMsgListView.setAdapter(mChatMsgAdapter);
	}
	
	/**
	 * 设置聊天组件展开和收放监听，设置表情显示隐藏监听，设置发言按钮监听，设置编辑框回车监听
	 */
	private void setListener(){
		mChatMsgHideBtn.setOnClickListener(this);
		mChatEditHideBtn.setOnClickListener(this);
		mCahtFaceHideBtn.setOnClickListener(this);
		mSpeakBtn.setOnClickListener(this);
		mChatSendBtn.setOnClickListener(this);
		
		mChatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On the IME send action, a successful send hides the keyboard and returns false
				// so default handling continues; blank input is consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_SEND){
					if (sendChatMsg()){
						mInputManager.hideSoftInputFromWindow(mChatEdit.getWindowToken(), 0);
					}else{
						return true;
					}
				}
				
				return false;
			}
		});
		

		mChatEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opening the keyboard by touching the editor hides the emoji panel; returning
				// false lets the editor still take the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
				        mChatFaceContainer.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		mChatMsgContainerOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The container is hidden only when the slide-out ends, so it stays visible while
				// it animates.
				mChatMsgContainer.setVisibility(View.GONE);
			}
		});
		// Runs after setupView has found the list view.
		setAdapter();
	}

	private void setupView(){
		// Inflates the layout directly into this view, so the findViewById calls below search its
		// children.
		View.inflate(mContext, R.layout.media_room_chat_container, this);
		mChatMsgContainer = findViewById(R.id.chat_msg_container);
		mChatMsgHideBtn = (ImageButton) findViewById(R.id.hide_chat_msg_btn);
		mSpeakBtn = (Button) findViewById(R.id.speak_btn);
		mMsgListView = (ListView) findViewById(R.id.room_text_msg_list);
		mChatEditHideBtn = (Button) findViewById(R.id.change_chat_edit_btn);
		mChatEditContainer = findViewById(R.id.chat_bar_bg);

		mCahtFaceHideBtn = (Button) findViewById(R.id.face_msg_btn);
		mChatEdit = (ChatEditText) findViewById(R.id.chat_edit_text);
		mChatSendBtn = (Button) findViewById(R.id.send_btn);
		mChatFaceContainer = findViewById(R.id.face_change_container);
		ViewPager pager = (ViewPager) findViewById(R.id.face_view_pager);
		CirclePageIndicator pointV = (CirclePageIndicator) findViewById(R.id.circle_point);
		// The controller is not kept in a field.
		new FacePanelController(mContext,pager, 
				mChatEdit, pointV);
		
		setListener();
	}
	
	private void showOrHideChatContainer(){
		// The list is first forced to the short height; if that changed anything, the show or hide
		// waits 250 ms, otherwise it runs at once.
		final boolean shrunk = changeMsgContainerHeight(SHOW_SMALL);

		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hideChatEditContainer();
				// Cancels any slide still running before choosing the direction from the current
				// visibility.
				mChatMsgContainer.clearAnimation();
				if (mChatMsgContainer.getVisibility() == View.VISIBLE){
					mChatMsgHideBtn.setImageResource(R.drawable.button_show_text);
					mChatMsgContainer.startAnimation(mChatMsgContainerOutAnim);
				}else{
					mChatMsgHideBtn.setImageResource(R.drawable.button_hide_text);
					mChatMsgContainer.setVisibility(View.VISIBLE);
					mChatMsgContainer.startAnimation(mChatMsgContainerInAnim);
				}
				
			}
		}, shrunk ? 250 : 0);
		
		
	}
	
	/**
	 * Opening needs a network and mRoom.canSendText(), with a toast on refusal; closing is always
	 * allowed.
	 */
	private void showOrHideChatEditContainer(){
		if (mChatEditContainer.getVisibility() != View.VISIBLE){
			if (hasNet()){
				if(!mRoom.canSendText()){
					Toast.makeText(mContext, "您暂时没有文本发言权限", Toast.LENGTH_LONG).show();
				}else {
					mChatEditContainer.setVisibility(View.VISIBLE);
				}
			}
		}else{
			hideChatEditContainer();
		}
	}
	
	private void showOrHidechatFaceContainer(){
		if (mChatFaceContainer.getVisibility() == View.VISIBLE){
			mChatFaceContainer.setVisibility(View.GONE);
		}else{
			// The keyboard is hidden when the emoji panel opens so the two are not shown together.
			mInputManager.hideSoftInputFromWindow(mChatEdit.getWindowToken(), 0);
			mChatFaceContainer.setVisibility(View.VISIBLE);
		}
	}
	
	
	private String trimBlank(String msg){
		StringBuilder t = new StringBuilder(msg);
		//去除开始的无效字符
		for (int i =0;i<msg.length(); i++){
			char c = msg.charAt(i);
			if (c=='\r' || c=='\n' || c=='\t'){
				t.deleteCharAt(i);
			}else{
				break;
			}
		}
		//去除最后面的无效字符
		for (int i =msg.length()-1;i>=0; i--){
			char c = msg.charAt(i);
			if (c=='\r' || c=='\n' || c=='\t'){
				t.deleteCharAt(i);
			}else{
				break;
			}
		}
		
		return t.toString();
	}
	
	
	
	/**
	 * Toggles the emoji panel through onClick.
	 */
	private Button mCahtFaceHideBtn; //隐藏表情按钮

	

	/**
	 * Returns false and does nothing when the mode is unchanged. Any mode other than SHOW_BIG gets
	 * the short 45 dp height, and the tall 110 dp height also closes the input bar.
	 */
	public boolean changeMsgContainerHeight(int mode){
		if (mChatMsgShowMode == mode){
			return false;
		}
		
		mChatMsgShowMode = mode;
		
		RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) mMsgListView.getLayoutParams();
		if (mChatMsgShowMode == SHOW_BIG){
			hideChatEditContainer();
			vl.height = DisplayUtil.dp2px(110f);
			mMsgListView.setLayoutParams(vl);
		}else{
			vl.height = DisplayUtil.dp2px(45f);
			mMsgListView.setLayoutParams(vl);
		}
		return true;
	}

	public void updateChatMsgList(ChatMessage msg) {
		mChatMsgAdapter.addMessage(msg);
		// Selects the newest item with its top 500 px above the list's top edge.
		mMsgListView.setSelectionFromTop(mChatMsgAdapter.getCount()-1, -500);
	}

	/**
	 * Clears any queue position shown on the button before switching its background.
	 */
	public void updateSpeaking(boolean isEnable) {
		mSpeakBtn.setText("");
		if (isEnable){
			mSpeakBtn.setBackgroundResource(R.drawable.livecourse_button_speaking);
		}else{
			mSpeakBtn.setBackgroundResource(R.drawable.livecourse_button_forbidden);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!isValidClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.hide_chat_msg_btn:
			showOrHideChatContainer();
			break;
			
		case R.id.send_btn:
			sendChatMsg();
			break;
		
		case R.id.change_chat_edit_btn:
			showOrHideChatEditContainer();
			break;
		
		case R.id.face_msg_btn:
			showOrHidechatFaceContainer();
			break;
			
		case R.id.speak_btn:
			prepareSpeak();
			break;
		}
	}
	
	public void setSpeakBtnEnable(boolean isEnable){
		mSpeakBtn.setEnabled(isEnable);
		// A disabled button also loses its queue number.
		if (!isEnable){
			mSpeakBtn.setText("");
		}
	}
	
	public void endSpeak(){
		mSpeakBtn.setText("");
		mSpeakBtn.setBackgroundResource(R.drawable.livecourse_button_sound);
	}
	
	public void setSpeakQuePosition(int position){
		// Shows the mic queue position as the button text; updateSpeaking and endSpeak clear it.
		mSpeakBtn.setText("" + position);
	}

	public boolean speakBtnIsEnabled(){
		return mSpeakBtn.isEnabled();
	}
	
	public void setMediaRoom(OnlineMediaRoomActivity room) {
		this.mRoom = room;
	}

	public void setSpeakBtnVisibility(int visibility){
		mSpeakBtn.setVisibility(visibility);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Tapping any message toggles the list between the tall and short heights.
		changeMsgContainerHeight(mChatMsgShowMode == SHOW_BIG ? SHOW_SMALL : SHOW_BIG);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//如果聊天输入组件或者聊天表情正在显示
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (mChatEditContainer.getVisibility() == View.VISIBLE || mChatFaceContainer.getVisibility() == View.VISIBLE)){
			hideChatEditContainer();
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}

	}
	
	/**
	 * Shared by the back key, the height change, the container toggle and the input bar toggle; it
	 * hides the keyboard, the emoji panel and the input bar together.
	 */
	public void hideChatEditContainer(){
		mInputManager.hideSoftInputFromWindow(mChatEdit.getWindowToken(), 0);
		mChatFaceContainer.setVisibility(View.GONE);
		mChatEditContainer.setVisibility(View.GONE);
	}

}
