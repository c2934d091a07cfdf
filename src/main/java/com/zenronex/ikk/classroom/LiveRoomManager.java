/*
 * Runs one live classroom session as a process-wide singleton on top of the base room callback. It
 * tracks the user's own info and role bits. A key-to-user-id map holds the rostrum seat and four
 * asker seats, and a bit set holds audio, mic and camera state. SDK callbacks update that state,
 * open or close the mic and camera as seats change, and post numbered messages to a Handler or
 * call listener interfaces. WebcastPrefs keeps mic, camera, hand and own-video flags so a
 * reconnect or rejoin can restore them. Callers set the context and handler with init(Context,
 * Handler) before joinRoom; room data is acted on only once onRoomJoin has marked the room joined.
 */
package com.zenronex.ikk.classroom;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zenronex.ikk.R;
import com.zenronex.ikk.classroom.listener.MicVolumeListener;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also receives phone call state, so a call that rings while the user is speaking closes the mic
 * and reopens it on off-hook.
 */
public class LiveRoomManager extends BaseRoomCallback implements PhoneStateReceiver.CallStateListener {
	
	/**
	 * In onRoomUserUpdate most of these notices go only to the first registered listener;
	 * onPresentorDemotedToPanelist goes to each one.
	 */
	public interface RoleChangeListener{
		void onPanelistPromotedToHost();
		void onPanelistPromotedToPresentor();
		void onPresentorDemotedToPanelist();
		void onPresentorPromotedToHost();
		void onDemoteToPanelist();
		void onDemoteToPresentor();
		
	}
	
	//用户信息
	private UserInfo selfInfo;
	//状态：空闲:1，加入中:2，已加入:3，重连中:4，离开中:5
	private AtomicInteger roomStatus = new AtomicInteger(1);
	/**
	 * Target of every sendMsg call; while null, all numbered messages are dropped.
	 */
	private Handler roomHandler = null;
	/**
	 * Set to the current time in milliseconds when the mic opens and reset to 0 when it closes.
	 */
	private long micOpenTime = 0;
	/**
	 * True only when the "hongbao.enable" setting arrives with value 1.
	 */
	private boolean hongbaoEnabled = false;
	/**
	 * A single listener. A true result from its open or preview requests stops this class's own
	 * SDK call or camera notice.
	 */
	private CameraMicListener cameraMicListeners;         //摄像头，麦克风的事件监听
	/**
	 * Created on the first addUserCountListener call and emptied by leaveRoom.
	 */
	private List<UserCountListener> userCountListeners;			//用户数量变化监听
	private AVStateListener avStateListener;
	private RollcallListener rollcallListener;
	private LotteryListener lotteryListener;

	private CameraStateListener cameraStateListener; 			//本地视频状态监听
	private UpgradeListener upgradeListener; 					//有新版本
	private List<NetworkListener> networkListeners; 			//网络状况
	private ReconnectListener reconnectListener; 				//重新连接
	private UserChangeListener userChangeListener; 				//用户上下线
	private ChatListener chatListener; 							//聊天监听
	private MicVolumeListener micVolumeListener;

	private Context context;
	/**
	 * Set only when the mic closes while the status is 4. The next open or close message carries
	 * the inverse of this flag, and onAudioMicOpened clears it.
	 */
	private AtomicBoolean micMuted= new AtomicBoolean(false); 	//麦克风是否在重连时被关闭
	/**
	 * Set from IsHost in onRoomJoin; cleared on demotion in onRoomUserUpdate and on leave.
	 */
	private boolean isHostInRoom = false; 						//是否以主持人身份在房间中
	private boolean flashOn = false;							//闪光灯是否打开
	/**
	 * Set in onVideoJoin when own video joins while on-demand playback runs; used and cleared in
	 * onLodStop, host branch only.
	 */
	private boolean selfVideoJoinPending = false; 				//点播结束后是否需要激活自己的视频
	private boolean lodStarted = false; 						//点播是否已开始
	/**
	 * While true, onAudioSpeakerOpened closes the speaker again at once.
	 */
	private AtomicBoolean speakerOn = new AtomicBoolean(false);	//为true时扬声器打开后立即关闭
	
	/**
	 * Bits: 0x01 audio joined, 0x02 mic available, 0x04 mic open, 0x08 mic to reopen after a call,
	 * 0x20 default video shown, 0x40 camera open, 0x80 camera closed for playback.
	 */
	private int statusFlags = 0;	//音频、麦克风、摄像头等状态位
	/**
	 * Only bit 0x01 is read, in onRoomPublish, where a clear bit lets a host start recording.
	 */
	private int publishFlags = 0;
	
	/**
	 * Filled from the "training.user.my.role" setting; bit 0x01 means joined as host, and 0x04
	 * with 0x01 and 0x02 clear means extended panelist.
	 */
	private AtomicInteger role = new AtomicInteger(0);	//角色位
	/**
	 * Last recording state from onRoomRecord; postRecord checks it before starting a recording.
	 */
	private byte recordState = 0;
	private int publishState = 0;
	
	/**
	 * Set from the "user.attendee.push" setting (1 is true). While false, countUserNumber stops
	 * counting and the "user.real.count" setting supplies userCount instead.
	 */
	private boolean attendeePushEnabled = true; 				//是否允许观众推流
	private String className;									//班级名字
	private String pendingName;
	/**
	 * Reset to 0 by joinRoom, raised by one per joined user while attendee push is on, overwritten
	 * by the real count setting otherwise.
	 */
	private long userCount;

	/**
	 * Read only in onRoomUserUpdate.
	 */
	private List<RoleChangeListener> roleListeners = new ArrayList<LiveRoomManager.RoleChangeListener>();

	private static LiveRoomManager instance;
	/**
	 * Seat map: "user.rostrum" and "user.asker" to "user.asker.3" map to user ids. -1 is the reset
	 * value, and a received 0 means the seat was vacated. onRoomData stores each value after
	 * handling it, so handleRoomData still sees the previous holder.
	 */
	private Map<String,Long> roomData = new HashMap<String, Long>();
	
	/**
	 * Null users are ignored, and nothing is counted while attendee push is off.
	 */
	private void countUserNumber(UserInfo userInfo)
	{
		Log.e("RTLive", "countUserNumber userInfo=" + userInfo);
		if ((null==userInfo) || !attendeePushEnabled)
		{
			return;
		}
		userCount+=1;
	}
	/**
	 * Checks the four asker keys in order and returns the first key holding userId, or "" when
	 * none does. Example: if only "user.asker.2" holds 42, a call with 42 returns "user.asker.2".
	 */
	private String getAskerIdByUserId(long userId)
	{
		Log.e("RTLive", "getAskerIdByUserId userId=" + userId);
		String key = "";
		if (roomData.get("user.asker")==userId) {
			key = "user.asker";
		}
		if ("".equals(key)) {
			if(roomData.get("user.asker.1")==userId){
				key = "user.asker.1";
			}
		}
		if ("".equals(key)) {
			if(roomData.get("user.asker.2")==userId){
				key = "user.asker.2";
			}
		}
		if ("".equals(key)) {
			if(roomData.get("user.asker.3")==userId){
				key = "user.asker.3";
			}
		}
		return key;
	}
	/**
	 * Private, so getInstance is the only way in; seeds all five seats with -1.
	 */
	private LiveRoomManager(){
		super();
		initRoomData();
		className = "";
		pendingName = "";
	}
	
	/**
	 * Builds the instance lazily on the first call; creation runs inside a lock on the class with
	 * a second null check.
	 */
	public static LiveRoomManager getInstance(){
		if(null == instance){
			synchronized (LiveRoomManager.class) {
				if(null == instance){
					instance = new LiveRoomManager();
					GenseeLog.d("RTLive" , "getIns ins = " + instance.hashCode());
				}
			}
		}
		return instance;
	}
	/**
	 * Also reused by releaseRoomData to empty every seat back to -1.
	 */
	private void initRoomData(){
		roomData.put("user.rostrum", (long)-1);
		roomData.put("user.asker", (long)-1);
		roomData.put("user.asker.1", (long)-1);
		roomData.put("user.asker.2", (long)-1);
		roomData.put("user.asker.3", (long)-1);
	}
	private boolean isHostJoin(){
		Log.e("RTLive", "isHostJoin join=" + role.get());
		return ((role.get() & 0x01) == 0x01);
	}
	/**
	 * Example: role 0x04 gives true; 0x05 or 0x06 give false because the host or 0x02 bit is set.
	 */
	private boolean isPanelistEx(){
		int join = role.get();
		boolean isPanelistEx = ((0x01 != (join & 0x01)) && (0x02 != (join & 0x02)) && (0x04 == (join & 0x04)));
		Log.e("RTLive", "isPanelistEx isPanelistEx=" + isPanelistEx);
		return isPanelistEx;
	}
	/**
	 * False when selfInfo is null; otherwise true if any of the four asker seats holds the own id.
	 */
	private boolean isSelfOnAsker(){
		boolean isSelfOnAsker = false;
		if ((null!=selfInfo) && ((roomData.get("user.asker") == selfInfo.getId()) 
				|| (roomData.get("user.asker.1") == selfInfo.getId())||
				(roomData.get("user.asker.2") == selfInfo.getId())||
				(roomData.get("user.asker.3") == selfInfo.getId()))) {
			isSelfOnAsker = true;
		}
		Log.e("RTLive", "isSelfOnAsker selfOnAsker=" + isSelfOnAsker);
		return isSelfOnAsker;
	}

	/**
	 * Runs only for non-hosts in the joined state, before the new value is stored, so the roomData
	 * reads here see the old seat holders.
	 */
	private void handleRoomData(String key,long value){
		Log.e("RTLive", "onReceiverRoomData key=" + key + " value=" + value);
		if ("user.rostrum".equals(key)) {
			// Rostrum vacated: the mic and camera close only if the user held the rostrum and has
			// no asker seat that still needs them.
			if (0 == value) {
				if (roomData.get("user.rostrum") == selfInfo.getId() && !isSelfOnAsker()) {
					closeMic();
					closeCamera();
				}
			} else {
				// Local copy from getSelfInfo; it hides the field for the rest of this branch.
				UserInfo selfInfo = getSelfInfo();
				if (null != selfInfo) {
					// The user was given the rostrum. Any asker seat they hold is released and
					// their hand lowered. The mic opens unless already open. If they already held
					// the rostrum, as after a reconnect, the mic opens only when the saved
					// MIC_STATUS is 1.
					if (value == selfInfo.getId()) {
						if (((roomData.get("user.asker") == value) || (roomData.get("user.asker.1") == value)
								|| (roomData.get("user.asker.2") == value) || (roomData.get("user.asker.3") == value))) {
							String assertKey = getAskerIdByUserId(value);
							if (!"".equals(assertKey)) {
								getSdk().roomSetData(assertKey, 0, null);
							}
						}
						getSdk().roomHanddown(false, null);
						if ((0x04 != (statusFlags & 0x04))
								&& (roomData.get("user.rostrum") != selfInfo.getId() || (1 == WebcastPrefs
										.getInstance().getInt("MIC_STATUS")))) {
							openMic();
						}

						// The camera opens, with own video marked active, under the same rostrum
						// and CAMERA_STATUS rule as the mic; a camera already open just gets own
						// video activated.
						if (!(0x40 == (statusFlags & 0x40))) {
							if ((roomData.get("user.rostrum") != selfInfo.getId() || (1 == WebcastPrefs
									.getInstance().getInt("CAMERA_STATUS")))) {
								WebcastPrefs.getInstance().putInt("VIDEO_SELF_ACTIVED", 1);
								openCamera(false);
							}
						} else {
							getInstance().getSdk().videoActive(selfInfo.getId(), true, null);
						}
					} else if (roomData.get("user.rostrum") == selfInfo.getId() && selfInfo.getId() != value) {
						closeMic();
						closeCamera();
					}
				}
			}
		}else if ("user.asker".equals(key) || "user.asker.1".equals(key) || "user.asker.2".equals(key) || "user.asker.3".equals(key)) {
			if (0 == value) {
				if (roomData.get(key) == selfInfo.getId() && roomData.get("user.rostrum") != selfInfo.getId()) {
					closeMic();
					closeCamera();
				}
			} else{
				// The user was given this asker seat, so they leave the rostrum. The mic and
				// camera open unless already open; if the user already sits in an asker seat, they
				// reopen only when the saved flag is 1. The camera opens with flag true.
				if (value == selfInfo.getId()) {
					if (roomData.get("user.rostrum") == value) {
						getSdk().roomSetData("user.rostrum", 0, null);
					}
					
					if (0x04 != (statusFlags & 0x04)) {
						if (!isSelfOnAsker() || (1 == WebcastPrefs.getInstance().getInt("MIC_STATUS"))){
							openMic();
						}
					}
					
					if (0x40 != (statusFlags & 0x40)) {
						if (!isSelfOnAsker() || (1 == WebcastPrefs.getInstance().getInt("CAMERA_STATUS"))){
							openCamera(true);
						}
					}else{
						if (isSelfVideoActive()) {
							getInstance().getSdk().videoActive(selfInfo.getId(), false, null);
						}
					}
					getSdk().roomHanddown(false, null);
				}else if (value != selfInfo.getId() && roomData.get(key) == selfInfo.getId()) {
					closeMic();
					closeCamera();
				}
			}
		}
	}
	/**
	 * Waits 1000 ms on roomHandler, then starts recording unless recordState already shows it
	 * running; with no handler nothing is scheduled.
	 */
	private void postRecord() {
		Log.e("RTLive", "postRecord ");
		Handler handler = roomHandler;
		if (null != handler) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (recordState != State.S_RUNNING.getValue()){
					sendRecord(State.S_RUNNING.getValue());
					}
				}
			}, 1 * 1000);
		}
	}
	/**
	 * Acts only if 0x08 was set by onCallRinging, clearing it so the mic reopens once. Called on
	 * off-hook, and when audio join and mic availability both become true.
	 */
	private void reOpenMic() {
		Log.e("RTLive", "reOpenMic ");
		if (0x08 == (statusFlags & 0x08)) {
			statusFlags = statusFlags & (~0x08);
			openMic();
		}
	}
	/**
	 * Resets seats to -1 rather than clearing the map, so later seat lookups still find every key.
	 */
	private void releaseRoomData(){
		Log.e("RTLive","releaseRoomData ");
		if (null != roomData) {
			initRoomData();
		}
	}
	/**
	 * A null obj sends an empty message; otherwise obj (often a boxed Boolean or Integer) travels
	 * as the message object. A null handler drops the message.
	 */
	private void sendMsg(Handler handler, int what, Object obj) {
		Log.e("RTLive","sendMsg what=" + what + " obj=" + obj);
		if (null != handler) {
			if (null == obj) {
				handler.sendEmptyMessage(what);
			}else{
				handler.sendMessage(handler.obtainMessage(what,obj));
			}
		}
	}
	private void setStatus(int status){
		Log.e("RTLive","setStatus status=" + status);
		roomStatus.set(status);
	}
	@Override
	public void OnUpgradeNotify(String noNotify) {
		Log.e("RTLive","OnUpgradeNotify notify=" + noNotify);
		// An empty notice string is not forwarded.
		if (null != upgradeListener && !"".equals(noNotify)) {
			upgradeListener.onUpgradeNotify(noNotify);
		}
	}

	/**
	 * The list is created on first use; a listener equal to one already present is not added
	 * twice.
	 */
	public void addUserCountListener(UserCountListener userCountListener) {
		if (null == userCountListeners) {
			userCountListeners = new ArrayList<UserCountListener>();
		}
		if (!userCountListeners.contains(userCountListener)) {
			userCountListeners.add(userCountListener);
		}
	}

	/**关闭麦克风 */
	public void closeMic(){
		Log.e("RTLive","audioCloseMic ");
		getSdk().audioCloseMic(null);
		if(null != cameraMicListeners){
			cameraMicListeners.onMicStopRequested();
		}
	}
	
	
	/**
	 * 关闭扬声器
	 */
	public void closeSpeaker(){
		Log.e("RTLive","audioCloseSpeaker ");
		if (0x01 == (statusFlags & 0x01)) {
			getSdk().audioCloseSpeaker(null);
		}
	}
	
	/***
	 * 麦克风发言
	 */
	public void openMic(){
		Log.e("RTLive","audioOpenMic ");
		// Skipped while the mic is open; the SDK call is made only when no listener is set or its
		// onMicOpenRequest returns false.
		if (0x04 != (statusFlags & 0x04) ) {
			if(null == cameraMicListeners || (null!=cameraMicListeners && (!cameraMicListeners.onMicOpenRequest()))){
				getSdk().audioOpenMic(null);
			}
		}
	}
	
	/**
	 * 打开扬声器
	 */
	public void openSpeaker(){
		Log.e("RTLive","audioOpenSpeaker ");
		if (0x01 == (statusFlags & 0x01)) {
			getSdk().audioOpenSpeaker(null);
		}
	}
	/**电话接通 */
	@Override
	public void onCallOffHook() {
		Log.e("RTLive","callOffHook ");
		reOpenMic();
	}
	
	@Override
	public void onCallRinging() {
		Log.e("RTLive","callRinging ");
		if (0x04 == (statusFlags & 0x04)) {
			statusFlags = statusFlags | 0x08;//电话响铃时正在发言，挂断后重新打开麦克风
			statusFlags = statusFlags &(~0x04);
			closeMic();
		}
	}
	
	public void submitCard(int [] cards, OnTaskRet callback){
		getSdk().cardSubmit(cards, callback);
	}
	/***
	 * 点对点聊天
	 */
	public void chatWithPerson(final String text,final String richText,final long receiverId) {
		getSdk().chatWithPersion(text, richText, receiverId, null);
	}
	
	/*** 向公共聊天发消息
	 */
	public void chatWithPublic(String text ,String richText) {
		getSdk().chatWithPublic(text,richText, null);
	}
	
	/**
	 * Posts message code 5000 with no payload.
	 */
	public void notifyRoomRefresh(){
		sendMsg(roomHandler, 5000, null);
	}
	
	@Override
	protected boolean displayVideo(long userId) {
		Log.e("RTLive","displayVideo userId=" + userId + " ifSelf=" + (null != selfInfo && selfInfo.getId() == userId));
		if (null != selfInfo && selfInfo.getId() == userId) {
			return false;
		}
		return super.displayVideo(userId);
	}
	
	public UserInfo getSelfInfo(){
		return selfInfo;
	}
	
	public int getRoomStatus(){
		return roomStatus.get();
	}

	public UserInfo getUserById(long userId) {
		return getSdk().getUserById(userId);
	}

	/**
	 * A null context keeps the previous one, because onChatMode and onGetContext read it; the
	 * handler is always replaced, even with null.
	 */
	public void init(Context context,Handler handler) {
		if (null != context) {
			this.context = context;
		}
		this.roomHandler = handler;
	}

	/**
	 * Reads the current selfInfo, unlike isHostInRoomMode, which reflects the role at join time
	 * until a demotion.
	 */
	public boolean isHost() {
		return null != selfInfo &&  selfInfo.IsHost();
	}
	
	public boolean isHostInRoomMode(){
		return isHostInRoom;
	}
	public boolean isJoined() {
		return (getRoomStatus() == 3); 
	}

	/**
	 * Also true while 0x08 is set, so a mic interrupted by a phone call still counts as open when
	 * onRoomReconnecting saves MIC_STATUS.
	 */
	public boolean isMicOpen() {
		Log.e("RTLive","isMicOpen ");
		return (0x08 == (statusFlags & 0x08) || (0x04 == (statusFlags & 0x04)));
	}
	
	public boolean isRostrum() {
		if (null == selfInfo) {
			return false;
		}
		return (roomData.get("user.rostrum") == selfInfo.getId());
	}

	/**
	 * True when the user id shown by the base class is the own id; false before selfInfo is known.
	 */
	public boolean isSelfVideoActive() {
		boolean able = false;
		if(null != selfInfo){
			able = (selfInfo.getId() == getDisplayedUserId()); 
		}
		Log.e("RTLive","isSelfVideoActiveId actived=" + able);
		return able;
	}

	public boolean isCameraOpen() {
		return (0x40 == (statusFlags & 0x40));
	}

	/**
	 * Status 2 marks joining. The String argument selects the base class's init overload, not
	 * init(Context, Handler).
	 */
	public void joinRoom(String msg) {
		userCount = 0;
		setStatus(2);
		init(null,msg);
	}

	/*** 
	 * @param realse
	 */
	@Override
	public void leaveRoom(boolean realse) {
		if (null != userCountListeners) {
			userCountListeners.clear();
		}
		GenseeLog.d("RTLive test video leave");
		
		attendeePushEnabled = true;
		publishFlags = 0;
		statusFlags = 0;
		setStatus(5);
		isHostInRoom = false;
		micMuted.set(false);
		flashOn = false;
		selfVideoJoinPending = false;
		lodStarted = false;
		if(null != selfInfo){
			if (isSelfOnAsker()) {
				String assertKey = getAskerIdByUserId(selfInfo.getId());
				if (!"".equals(assertKey)) {
					getSdk().roomSetData(assertKey, 0, null);
				}
			}
			if (roomData.get("user.rostrum") == selfInfo.getId()) {
				getSdk().roomSetData("user.rostrum", 0, null);
			}
		}
		releaseRoomData();
		super.leaveRoom(realse);
	}

	@Override
	public void onAsBegin(long user) {
		Log.e("RTLive","onAsBegin owner=" + user);
		super.onAsBegin(user);
		
		if (isHostInRoom && null != selfInfo && user != selfInfo.getId()) {
			sendMsg(roomHandler, 8000, null);
		}
		
		if (!isHostInRoom && isSelfVideoActive()) {
			if (null != avStateListener) {
				avStateListener.onShareStart();
			}
			notifyRoomRefresh();
		}
		sendMsg(roomHandler, 9000, null);
	}

	@Override
	public void onAsEnd() {
		Log.e("RTLive","onAsEnd ");
		super.onAsEnd();
		
		if (isHostInRoom) {
			sendMsg(roomHandler, 8001, null);
		}

		if (!isHostInRoom && isSelfVideoActive()) {
			if (null != avStateListener) {
				avStateListener.onShareEnd();
			}
			notifyRoomRefresh();
			sendMsg(roomHandler, 2005, isSelfVideoActive());
		}
		sendMsg(roomHandler, 9001, null);
	}

	@Override
	public void onInit(boolean success) {
		if (success && isPanelistEx()) {
            onRoomJoin(1011, selfInfo, false);
            return;
        }

        if(isHostJoin()){
            sendMsg(roomHandler, 1012, success);
            
        }
		super.onInit(success);
	}

	@Override
	public void onAudioJoinConfirm(boolean confirm) {
		Log.e("RTLive","onAudioJoinConfirm confirm=" + confirm);
		if (confirm) {
			statusFlags = statusFlags | 0x01;
			 if (0x02 == (statusFlags & 0x02)) {
				reOpenMic();
			}
		}
	}
	
	@Override
	public void onAudioLevel(int level, long id) {
		if (null != selfInfo && id == selfInfo.getId() && null != avStateListener) {
			avStateListener.onAudioLevel2(level);
		}
		if (null != selfInfo && id == selfInfo.getId() && null != micVolumeListener) {
			micVolumeListener.onVolumeChanged(level);
		}
	}

	@Override
	public void onAudioMicAvailable(boolean isAvailable) {
		Log.e("RTLive","onAudioMicAvailable available=" + isAvailable);
		if (isAvailable) {
			statusFlags = statusFlags | 0x02;
			 if (0x01 == (statusFlags & 0x01)){
				reOpenMic(); 
			}
		}
	}
	/*** 关闭麦克回调*/
	@Override
	public void onAudioMicClosed() {
		Log.e("RTLive","onAudioMicClosed ");
		GenseeLog.d("RTLive" ,"onAudioMicClosed");
		if (0x04 == (statusFlags & 0x04)) {
			if(roomStatus.get() == 4){
				micMuted.set(true);
			}
			sendMsg(roomHandler, 3001, !micMuted.get());
		}
		statusFlags &= (~(0x04));
		micOpenTime = 0;
	}
	
	@Override
	public void onAudioMicOpened() {
		Log.e("RTLive","onAudioMicOpened ");
		statusFlags |= 0x04;
		micOpenTime = System.currentTimeMillis();
		sendMsg(roomHandler, 3000, !micMuted.get());
		micMuted.set(false);
		WebcastPrefs.getInstance().putInt("MIC_STATUS", 0);
	}

	@Override
	public void onAudioSpeakerOpened() {
		Log.e("RTLive","onAudioSpeakerOpened ");
		super.onAudioSpeakerOpened();
		
		if (speakerOn.get()) {
			closeSpeaker();
		}
	}

	@Override
	public void onChatMode(int mode) {
		super.onChatMode(mode);
		if (chatListener != null && !isHostInRoomMode()) {
			if (mode == 0) {
				chatListener.onChatNotice(mode, context.getResources().getString(R.string.room_chat_publicchat_close));
			} else if(mode == 1){
				chatListener.onChatNotice(mode, context.getResources().getString(R.string.room_chat_publicchat_open));
			}
		}
	}

	@Override
	public Context onGetContext() {
		return context;
	}

	/**
	 * Left empty, so this callback changes nothing here; join state is set in onRoomJoin.
	 */
	@Override
	public void onJoin(boolean success) {
	}


	@Override
	public void onLodPause(LiveodItem liveodItem) {
		Log.e("RTLive","onLodPause item=" + liveodItem);
		super.onLodPause(liveodItem);
		if (!isHostInRoom && null != selfInfo && roomData.get("user.rostrum") == selfInfo.getId() && 0x80 == (statusFlags & 0x80)) {
			statusFlags = statusFlags & (~0x80);
			WebcastPrefs.getInstance().putInt("VIDEO_SELF_ACTIVED", 1);
			openCamera(false);
		}
	}

	@Override
	public void onLodStart(LiveodItem liveodItem) {
		Log.e("RTLive","onLodStart liveodItem=" + liveodItem);
		lodStarted = true;
		if (isHostInRoom) {
			getInstance().getSdk().lodStop(liveodItem.getId(), null);
		} else {
			if (null != selfInfo  
					&& 0x40 == (statusFlags & 0x40) 
					&& roomData.get("user.rostrum") == (selfInfo.getId())) {
				statusFlags = statusFlags | 0x80;
				closeCamera();
			}
		}
		super.onLodStart(liveodItem);
	}

	@Override
	public void onLodStop(LiveodItem liveodItem) {
		Log.e("RTLive","onLodStop liveodItem=" + liveodItem);
		super.onLodStop(liveodItem);
		lodStarted = false;
		if (!isHostInRoom) {
			if (null != selfInfo && roomData.get("user.rostrum") == selfInfo.getId()
					&& 0x80 == (statusFlags & 0x80)) {
				statusFlags = statusFlags & (~0x80);
				WebcastPrefs.getInstance().putInt("VIDEO_SELF_ACTIVED", 1);
				openCamera(false);
			}
		}else {
			if (selfVideoJoinPending) {
				if (null != selfInfo) {
					GenseeLog.d("RTLive" , "onLodStop bSelfActivedVideoJoin = " + selfVideoJoinPending);
					getInstance().getSdk().videoActive(selfInfo.getId(), selfVideoJoinPending, null);
				}
				selfVideoJoinPending = false;
			}
		}
	}

	/*** 抽奖结果*/

	@Override
	public void onLottery(final byte status, final String userIds) {
		notifyRoomRefresh();
		if (null != lotteryListener) {
			lotteryListener.onLottery2(status, userIds);
		}
	}

	@Override
	public void onNetworkReport(byte quality) {
		if (null != networkListeners && networkListeners.size() > 0) {
			for (NetworkListener listener: networkListeners) {
				listener.onNetworkReport2(quality);
			}
		}
	}

	@Override
	protected void onLeaveComplete(int result) {
		GenseeLog.d("RTLive test video onRelease");
		releaseRoomData();
		publishFlags = 0;
		statusFlags = 0;

		isHostInRoom = false;
		micMuted.set(false);
		setStatus(1);
		publishState = 0;
		recordState = 0;
		attendeePushEnabled = true;
		flashOn = false;
		selfVideoJoinPending = false;
		lodStarted = false;
		sendMsg(roomHandler, 1008, result);
	}

	@Override
	public void onRoomBroadcastMsg(String content) {
		if (null != chatListener) {
			chatListener.onBroadcast(content);
		}
		super.onRoomBroadcastMsg(content);
	}

	@Override
	public void onRoomData(String name, long value) {
		Log.e("RTLive","onRoomData key=" + name + " value=" + value);
		if (!isJoined()) {
			GenseeLog.d("RTLive" , "onRoomData key = " + name + "value = " + value + " isJoin = " + isJoined());
			return;
		}
		GenseeLog.d("RTLive" , "onRoomData key = " + name + "value = " + value);
		if (!isHostInRoomMode()) {
			handleRoomData(name, value);
		}else {
			if ("user.rostrum".equals(name)) {
				if (null != selfInfo && roomData.get("user.rostrum") == selfInfo.getId() && selfInfo.getId() == value) {
					roomData.put(name,value);
					sendMsg(roomHandler, 6005, 6008);
				}
			}
		}
		roomData.put(name, value);
	}

	/*** 降手*/
	@Override
	public void onRoomHanddown(long userId) {
		Log.e("RTLive","onRoomHanddown userId=" + userId);
		if (null != selfInfo && userId == selfInfo.getId()) {
			sendMsg(roomHandler, 1005, null);
		}
	}

	@Override
	public void onRoomHandup(long userId, String userName) {
		Log.e("RTLive","onRoomHanddown userId=" + userId + " value=" + userName);
		if (null != selfInfo && userId == selfInfo.getId()) {
			sendMsg(roomHandler, 1004, null);
		}
	}

	/*** rejoin 是否再次加入*/

	@Override
	public void onRoomJoin(int result, UserInfo userInfo, boolean rejoin) {
		super.onRoomJoin(result, userInfo, rejoin);
		setStatus(result==0?3:1);
		selfInfo = userInfo;
		if (result != 0) {
			getSdk().release(null);
		}else{
			isHostInRoom = (null != userInfo && userInfo.IsHost());
            if (rejoin && !isHostInRoom) {
                if (roomData.get("user.rostrum") == userInfo.getId()) {
                    getSdk().roomSetData("user.rostrum", userInfo.getId(), null);
                }
                if (isSelfOnAsker()) {
                    String assertKey = getAskerIdByUserId(userInfo.getId());
                    if (!"".equals(assertKey)) {
                        getSdk().roomSetData(assertKey, userInfo.getId(), null);
                    }
                }
            }
            if (isHostInRoom) {
                getSdk().roomSetData("user.rostrum", getInstance().getSelfInfo().getId(), null);
            }
            if (WebcastPrefs.getInstance().getInt("HAND_STATUS") > 0) {
                getInstance().getSdk().roomHandup("", null);
            }
        }
        sendMsg(roomHandler, 1000, result);
	}

	/*** 发布状态*/
	@Override
	public void onRoomPublish(State state) {
		publishState = state.getValue();
		if ((0x01 != (publishFlags & 0x01)) && publishState == 1) {
			UserInfo userInfo = getSelfInfo();
			if (null != userInfo && userInfo.IsHost()) {
				postRecord();
			}
		}
		sendMsg(roomHandler, 1007, state.getValue());
	}

	@Override
	public void onRoomReconnecting() {
		if (1 != WebcastPrefs.getInstance().getInt("CAMERA_STATUS")) {
			WebcastPrefs.getInstance().putInt("CAMERA_STATUS", isCameraOpen() ?1:0);
		}
		if (1 != WebcastPrefs.getInstance().getInt("MIC_STATUS")) {
			WebcastPrefs.getInstance().putInt("MIC_STATUS", isMicOpen() ? 1: 0);
		}

		if (flashOn) {
			WebcastPrefs.getInstance().putInt("FLASH_STATUS", 1);
		}
		setStatus(4);
		statusFlags &= (~(0x20));
		if (null != reconnectListener) {
			reconnectListener.onReconnect();
		}
		
		if (0x40 == (statusFlags & 0x40)) {
			onVideoCameraClosed();
		}
		sendMsg(roomHandler, 1009, 0);
		super.onRoomReconnecting();
	}

	/*** 录制状态*/
	@Override
	public void onRoomRecord(State state) {
		recordState = state.getValue();

	}

	@Override
	public void onRoomRollcall(int status) {
		notifyRoomRefresh();
		if (null != rollcallListener) {
			rollcallListener.onRollcall(status);
		}
	}

	@Override
	public void onRoomUserJoin(UserInfo userInfo) {
		super.onRoomUserJoin(userInfo);
		if (null != userCountListeners && userCountListeners.size() > 0) {
			for (UserCountListener listener : userCountListeners) {
				listener.onUserCountChanged(UserManager.getIns().getUserCount()
						+ "");
			}
		}
        countUserNumber(userInfo);

        if (null != selfInfo && isHostInRoomMode() && userInfo.getId() != selfInfo.getId() && userInfo.IsPresentor()) {
            GenseeLog.d("RTLIVe onRoomUserJoin roomGrantPresentor userId = " + selfInfo.getId());
            getSdk().roomGrantPresentor(selfInfo.getId(), null);
        }
		if (null != userChangeListener) {
			userChangeListener.onUserJoin(userInfo);
		}
	}

	@Override
	public void onRoomUserLeave(UserInfo userInfo) {
		super.onRoomUserLeave(userInfo);
		if (null != userChangeListener) {
			userChangeListener.onUserLeave(userInfo);
		}

		if (null != userCountListeners && userCountListeners.size() > 0) {
			for (UserCountListener listener : userCountListeners) {
				listener.onUserCountChanged(UserManager.getIns().getUserCount()
						+ "");
			}
		}
	}

	@Override
	public void onRoomUserUpdate(UserInfo userInfo) {
		super.onRoomUserUpdate(userInfo);
		if (userInfo == null || selfInfo == null) {
            return;
        }
        if (selfInfo.getId() == userInfo.getId()) {
            if (isHostInRoom && selfInfo.IsHost() && !userInfo.IsHost()){
                isHostInRoom = false;

                if (selfInfo.IsHost() && !userInfo.IsHost() && userInfo.IsPresentor()) {

                    sendMsg(roomHandler, 6005, 6007);

                    GenseeLog.d(" onRoomUserUpdate roleHostToPresentor");

                    if (roleListeners.iterator().hasNext()) {
                        roleListeners.iterator().next().onDemoteToPresentor();
                    }
                }

                if (selfInfo.IsHost() && !userInfo.IsHost() && !userInfo.IsPresentor() && userInfo.IsPanelist()) {

                    sendMsg(roomHandler, 6005, 6001);

                    GenseeLog.d(" onRoomUserUpdate roleHostToPanelist");

                    if (roleListeners.iterator().hasNext()) {
                        roleListeners.iterator().next().onDemoteToPanelist();
                    }
                }

                if (!selfInfo.IsHost() && selfInfo.IsPresentor() && userInfo.IsHost()) {

                    GenseeLog
                            .d(" onRoomUserUpdate rolePresentorToHost");

                    sendMsg(roomHandler, 6005, 6000);

                    if (roleListeners.iterator().hasNext()) {
                        roleListeners.iterator()
                                .next()
                                .onPresentorPromotedToHost();
                    }

                }

                if (!selfInfo.IsHost() && !selfInfo.IsPresentor() && selfInfo.IsPanelist() && userInfo.IsHost()) {

                    sendMsg(roomHandler, 6005, 6002);

                    GenseeLog
                            .d(" onRoomUserUpdate rolePanelistToHost");

                    if (roleListeners.iterator().hasNext()) {
                        roleListeners.iterator().next().onPanelistPromotedToHost();
                    }

                }

                if (!selfInfo.IsHost() && !selfInfo.IsPresentor() && selfInfo.IsPanelist() && !userInfo.IsHost() && userInfo.IsPresentor()) {

                    sendMsg(roomHandler, 6005, 6003);

                    GenseeLog
                            .d(" onRoomUserUpdate rolePanelistToPresentor");

                    if (roleListeners.iterator().hasNext()) {
                        roleListeners.iterator()
                                .next()
                                .onPanelistPromotedToPresentor();
                    }

                }

                if (!selfInfo.IsHost() && selfInfo.IsPresentor() && !userInfo.IsHost() && !userInfo.IsPresentor() && userInfo.IsPanelist()) {

                    sendMsg(roomHandler, 6005, 6004);

                    GenseeLog
                            .d(" onRoomUserUpdate rolePresentorToPanelist");

                    for (RoleChangeListener listener :roleListeners) {
                        listener.onPresentorDemotedToPanelist();
                    }

                }
            }
            selfInfo = userInfo;
        }
	}

	@Override
	public String onSettingQuery(String arg) {
		if ("app.platform".equals(arg)) {
            return "phone";
        }
        return "";
	}

	@Override
	public void onSettingSet(String key, int value) {
		Log.e("RTLive","onSettingSet key=" + key + " val=" + value);
		if ("training.user.my.role".equals(key)) {
			role.set(value);
		}else if ("user.real.count".equals(key) && !attendeePushEnabled) {
			if (null != userCountListeners && userCountListeners.size() > 0) {
				for (UserCountListener listener : userCountListeners) {
					listener.onUserCountChanged(UserManager.getIns().getUserCount() + "");
                }
            }
    		userCount = value;
		}else if ("chat.disable.attendee.private".equals(key)) {
			int chatType = value == 0 ? 101 : 100;
			if (null != chatListener) {
				chatListener.onChatMode2(chatType);
			}
		}else if ("hongbao.enable".equals(key)) {
			hongbaoEnabled = value==1 ? true :false;
		}else if ("user.attendee.push".equals(key)) {
			attendeePushEnabled = value==1 ? true : false;
		}

		super.onSettingSet(key, value);
	}

	@Override
	public void onSettingSet(String key, String value) {
		Log.e("RTLive","onSettingSet key=" + key + " value=" + value);
		if ("training.class.name".equals(key)) {
			sendMsg(roomHandler, 1006, value);
			if (!TextUtils.isEmpty(value)) {
				className = value;
			}
		}
	}

	/**当前用户视频从关闭到打开，
	 * 或从打开到关闭*/
	@Override
	public void onVideoActived(UserInfo userInfo, boolean active) {
		Log.e("RTLive","onVideoActived user=" + userInfo.getId() + " userName=" + userInfo.getName() + " actived=" + active);
		if (roomData.get("user.rostrum") == userInfo.getId()) {
			super.onVideoActived(userInfo, active);
		}

		GenseeLog.d("RTLive" , "onVideoActived user = " + userInfo.getId() + " bActived = " + active);
		if (null == selfInfo || isHostInRoom) {
			return;
		}

		if (selfInfo.getId() == userInfo.getId()) {
			WebcastPrefs.getInstance().putInt("VIDEO_SELF_ACTIVED", active ?1:0);
			if (active && (0x40 != (statusFlags & 0x40))) {
				return;
			}
			sendMsg(roomHandler, 2005, active);
		} else if (selfInfo.getId() != userInfo.getId() && active) {
			WebcastPrefs.getInstance().putInt("VIDEO_SELF_ACTIVED", 0);
			sendMsg(roomHandler, 2005, false);
		}
	}

	@Override
	public void onVideoCameraClosed() {
		Log.e("RTLive","onVideoCameraClosed");
		super.onVideoCameraClosed();
		statusFlags &= (~(0x40));
		if (!isHostInRoom) {
			  if (cameraStateListener != null) {
				  cameraStateListener.onCameraClosed();
		      }
		}
		sendMsg(roomHandler, 2002, null);
		
		if(null != cameraMicListeners){
			cameraMicListeners.onCameraStopRequested();
		}
	}

	@Override
	public void onVideoCameraOpened() {
		Log.e("RTLive","onVideoCameraOpened");
		super.onVideoCameraOpened();
		GenseeLog.d("RTLive test video onVideoCameraOpened");

		// For a host the camera is always marked open and its video resumed. For others the flag
		// is set too, but the listener is told only while own video isn't displayed. For users in
		// no seat, the listener is also told only when no CameraMicListener is set or its
		// onPreviewRequest returns false.
		if (isHostInRoom) {
			resumeVideo();
			WebcastPrefs.getInstance().putInt("VIDEO_SELF_ACTIVED", 1);
			statusFlags |= 0x40;
			sendMsg(roomHandler, 2003, 0);
        }else{
        	if (isSelfOnAsker() || isRostrum()) {
				statusFlags |= 0x40;
				if (!isSelfVideoActive()) {
					if (null != cameraStateListener) {
						cameraStateListener.onCameraOpened();
					}
				}
			} else{
				statusFlags |= 0x40;
				if ((null == cameraMicListeners || (null != cameraMicListeners && (!cameraMicListeners.onPreviewRequest())))&& !isSelfVideoActive()) {
					if(null != cameraStateListener){
						cameraStateListener.onCameraOpened();
					}
				}
            }
        }
		WebcastPrefs.getInstance().putInt("CAMERA_STATUS", 0);
	}

	@Override
	public void onVideoJoin(UserInfo userInfo) {
		Log.e("RTLive","onVideoJoin user=" + userInfo.getName() + ":" + userInfo.getId());
		super.onVideoJoin(userInfo);
		
		if (null != userInfo && (0 == userInfo.getId() || 9151314442816847872L == userInfo.getId())) {
			if (!isHostInRoom && isSelfVideoActive()) {
				if (null != avStateListener) {
					avStateListener.onVideoJoin2();
				}
				notifyRoomRefresh();
			}
		}
		
		boolean bSelfActived = (WebcastPrefs.getInstance().getInt("VIDEO_SELF_ACTIVED") == 1 ? true : false);
		if (null != selfInfo && selfInfo.getId() == userInfo.getId() && bSelfActived) {
			GenseeLog.d("RTLive" ,"onVideoJoin bSelfActived = " + bSelfActived + " bLodStart = " + lodStarted);
			if (lodStarted) {
				selfVideoJoinPending = true;
			}else{
            	getInstance().getSdk().videoActive(selfInfo.getId(), bSelfActived, null);
            }
        }

		if (9151314442816847872L == userInfo.getId()) {
			sendMsg(roomHandler, 9000, null);
		}
		//讲台用户加入视频时激活其视频
		if (roomData.get("user.rostrum") == userInfo.getId()) {
			onVideoActived(userInfo, true);
		}
	}

	@Override
	public void onVideoLeave(long userId) {
		Log.e("RTLive","onVideoLeave user=" + userId);
		super.onVideoLeave(userId);
		
		if (0 == userId || 9151314442816847872L == userId) {
			int bSelfActived = WebcastPrefs.getInstance().getInt("VIDEO_SELF_ACTIVED") == 1 ? 1:0;
			if (!isHostInRoom && bSelfActived == 1) {
				if (null != avStateListener) {
					avStateListener.onVideoLeave2();
				}
				notifyRoomRefresh();
			}
		}
	}

	@Override
	protected void showDefaultVideo() {
		Log.e("RTLive","onVideoStart ");
		statusFlags |= 0x20;
		sendMsg(roomHandler, 2000, null);
	}

	@Override
	protected void hideDefaultVideo() {
		Log.e("RTLive","onVideoEnd ");
		statusFlags &= (~(0x20));
		sendMsg(roomHandler, 2001, null);

	}
	@Override
	public void onVideoUndisplay(long userId) {
		Log.e("RTLive","onVideoUndisplay userId=" + userId);
		sendMsg(roomHandler, 2004, null);
	}
	public void sendRecord(byte recordType){
        getSdk().roomRecord(recordType, null);
	}
	
	public void sendRollcallAck(){
		getSdk().roomRollcallAck(null);
	}
	
	/**
	 * Passing true makes every later speaker open be followed by a close.
	 */
	public void setSpeakerEnabled(boolean enabled) {
		speakerOn.set(enabled);
	}

	public void setChatCallback(IChatCallBack chatCallBack) {
		getSdk().setChatCallback(chatCallBack);
	}

	public void setLocalVideoView(ILocalVideoView liveodView){
		getSdk().setLocalVideoView(liveodView);
	}
	
	public void setCameraStateListener(CameraStateListener listener){
		cameraStateListener = listener;
	}
	
	public void setRollcallListener(RollcallListener listener){
		rollcallListener = listener;
	}
	
	public void setChatListener(ChatListener listener){
		chatListener = listener;
	}
	
	public void setUserChangeListener(UserChangeListener listener){
		userChangeListener = listener;
	}
	
	public void setAVStateListener(AVStateListener listener){
		avStateListener = listener;
	}
	
	public void setVoteCallback(IVoteCallBack callback){
		getSdk().setVoteCallback(callback);
	}
	
	public void setMicVolumeListener(MicVolumeListener listener){
		micVolumeListener = listener;
	}

	public void setCameraMicListener(CameraMicListener listener){
		cameraMicListeners = listener;
	}

	/**关闭摄像头 */
	public void closeCamera() {
		Log.e("RTLive","videoCloseCamera");
		getSdk().videoCloseCamera(null);		//关闭摄像头
		if (null != cameraMicListeners) {
			cameraMicListeners.onCameraStopRequested();
		}
	}

	/** *发起摄像头请求*/
	public void openCamera(boolean isFlag) {
		Log.e("RTLive","videoOpenCamera");
		if ((0x40 != (statusFlags & 0x40))) {
            if (null == cameraMicListeners || (null != cameraMicListeners && (!cameraMicListeners.onCameraOpenRequest(isFlag)))) {
               getSdk().videoOpenCamera(null);
            }
        }
	}

	public interface CameraStateListener {
		void onCameraOpened();
		void onCameraClosed();
	}
	
	public interface UpgradeListener {
		void onUpgradeNotify(String notify);
	}

	/**
	 * The count arrives as a decimal string.
	 */
	public interface UserCountListener {
		void onUserCountChanged(String count);
	}

	/**
	 * A true result from onCameraOpenRequest, onMicOpenRequest or onPreviewRequest stops this class
	 * from making its own open call or camera notice.
	 */
	public interface CameraMicListener{
		boolean onCameraOpenRequest(boolean isFlag);
		void onCameraStopRequested();
		void onMicStopRequested();
		boolean onMicOpenRequest();
		boolean onPreviewRequest();
	}
	
	/**
	 * onChatMode2 gets 100 or 101 from the private-chat setting; onChatNotice gets mode 0 or 1
	 * with a resource string.
	 */
	public interface ChatListener{
		void onChatMode2(int type);
		void onBroadcast(String message);
		void onChatNotice(int type, String message);
	}
	
	public interface NetworkListener{
		void onNetworkReport2(byte level);
	}
	
	public interface ReconnectListener{
		void onReconnect();
	}
	
	public interface RollcallListener{
		void onRollcall(int type);
	}
	
	public interface UserChangeListener{
		void onUserJoin(UserInfo userInfo);
		void onUserLeave(UserInfo userInfo);
	}
	public interface LotteryListener{
		void onLottery2(byte type, String userIds);
	}
	/**
	 * The "2" methods are called only for a non-host whose own video is involved, except
	 * onAudioLevel2, which gets every own-user level.
	 */
	public interface AVStateListener{
		void onVideoJoin2();
		void onVideoLeave2();
		void onAudioLevel2(int level);
		void onShareStart();
		void onShareEnd();
	}
}
