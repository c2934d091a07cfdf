/*
 * Wraps one RtSdk session and receives its room, audio, video, screen-share and live-on-demand
 * events, deciding which single user's camera frames reach the attached IVideoIndication. The call
 * order is init, which hands this object to the SDK as room callback, then onInit, which registers
 * this object for the other event kinds and joins; leaveRoom and onRoomLeave release the SDK. The
 * flags hostVideoJoined, displayedUserId, asStarted, videoEnabled, renderEnabled and
 * firstFrameRendered are shared by all handlers and gate rendering: while the fixed id
 * 9151314442816847872L has video, its frames take precedence over the user chosen through
 * onVideoActived. Subclasses supply showDefaultVideo and hideDefaultVideo and may override
 * onLeaveComplete and the empty event hooks.
 */
package com.zenronex.ikk.classroom;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.room.RtSdk;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.IVideoIndication;

public abstract class BaseRoomCallback implements IAsCallBack, IAudioCallBack, ILodCallBack, IRoomCallBack, IVideoCallBack {

    /**
     * Target for camera frames from renderFrame; onRoomLeave sets it to null once release
     * completes, so it has to be set again before frames can show after a leave.
     */
    public void setVideoIndication(IVideoIndication videoIndication){
        this.videoIndication=videoIndication;
    }

    /**
     * Target for screen-share frames from onAsData; unlike videoIndication it is kept when the
     * room is left.
     */
    public void setAsIndication(IVideoIndication asIndication){
        this.asIndication=asIndication;
    }

    /**
     * Passes the view straight to the SDK; no reference is kept in this class.
     */
    public void setDocView(GSDocViewGx view){
        sdk.setGSDocViewGx(view);
    }

    /**
     * Created with the callback object and never reassigned, so the same SDK instance serves every
     * join and leave.
     */
    private RtSdk sdk=new RtSdk();
    private IVideoIndication videoIndication;
    private IVideoIndication asIndication;
    /**
     *  the user that is being displayed currently
     */
    private long displayedUserId=0;
    /**
     * if true, use host's video as default
     */
    private boolean hostVideoJoined=false;

    /**
     * True between onAsBegin and onAsEnd; onAsData drops frames while it is false.
     */
    private boolean asStarted=false;

    //-------video control functionality begin-------
    private boolean videoEnabled=true;
    /**
     * Checked for each camera and screen-share frame; turning it off leaves the SDK display
     * requests in place but stops frames reaching the indications.
     */
    private boolean renderEnabled=true;

    public void setRenderEnabled(boolean enabled){
        this.renderEnabled=enabled;
    }

    /**
     * Re-requests whichever stream should be visible: the fixed id's stream when that video has
     * joined, else the chosen user's, and nothing when displayedUserId is 0.
     */
    public void resumeVideo(){
        videoEnabled=true;
        if (hostVideoJoined){
            displayVideo(9151314442816847872L);
        }else if (displayedUserId>0){
            displayVideo(displayedUserId);
        }
    }

    public long getDisplayedUserId(){
        return displayedUserId;
    }

    public RtSdk getSdk() {
        return sdk;
    }

    //-------video control functionality end ---------


    public void init(String domain,String webcastId){
        // The SDK answers through onInit, which completes the join.
        sdk.initWithParam(domain, webcastId, this);
    }

    /**
     * Flags are cleared before the SDK confirms the leave, so onVideoDataRender stops rendering
     * the fixed-id stream and the previously chosen user at once.
     */
    public void leaveRoom(boolean m){
        //reset all flags
        asStarted=false;
        hostVideoJoined=false;
        displayedUserId=0;
        videoEnabled=true;

        // The flag m goes to the SDK unchanged; when the task reports failure with code 1,
        // onRoomLeave(0) is called here so release and onLeaveComplete still run, and any other
        // result does nothing in this callback.
        sdk.leave(m, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean b, int i, String s) {
                // result code 1 without success: trigger onRoomLeave here
                if (1==i && !b)
                    onRoomLeave(0);
            }
        });
    }

    @Override
    public void onAsBegin(long l) {
        this.asStarted=true;
    }

    @Override
    public void onAsEnd() {
        this.asStarted=false;
    }

    @Override
    public void onAsData(byte[] buffer, int offset, int length) {
        // Screen-share frames pass only after at least one camera frame has been rendered since
        // the last leave or reconnect, while sharing is active and both enable flags are on.
        if (!firstFrameRendered || !videoEnabled || !renderEnabled || !asStarted)
            return;
        if(asIndication!=null)asIndication.onReceiveFrame(buffer,offset,length);
    }

    @Override
    public void onVideoJoin(UserInfo user) {
        if (null==user)
            return;
        long id=user.getId();
        // Only the fixed id is handled here; other users joining video change nothing until
        // onVideoActived chooses them.
        if (9151314442816847872L == id){//host
            if (!hostVideoJoined)
                hostVideoJoined =true;
            // A chosen user's stream is dropped so the fixed-id stream replaces it; with nothing
            // chosen, the default video area is shown first.
            if (displayedUserId>0)
                undisplayVideo(displayedUserId);
            else{
                showDefaultVideo();
            }
            // displayedUserId is left as it was, so onVideoLeave for the fixed id can bring that
            // user back.
            displayVideo(id);
        }
    }

    @Override
    public void onVideoLeave(long id) {
        // When the fixed id leaves, the chosen user is displayed again if there is one, otherwise
        // the default area is hidden; any other id is handled as the chosen user possibly going
        // away.
        if (9151314442816847872L == id){
            undisplayVideo(id);
            hostVideoJoined =false;
            if (displayedUserId>0)
                displayVideo(displayedUserId);
            else{
                hideDefaultVideo();
            }
        }else {
           clearDisplayedUser(id);
        }
    }

    @Override
    public void onVideoActived(UserInfo userInfo, boolean b) {
        if (null==userInfo)
            return;
        // Activation makes this user the chosen one, undisplaying a different previous user first;
        // while the fixed-id video is present the request is still made, but onVideoDataRender
        // renders only fixed-id frames.
        if (b){
            if (0!=displayedUserId && displayedUserId!=userInfo.getId())
                undisplayVideo(displayedUserId);
            displayedUserId=userInfo.getId();
            displayVideo(displayedUserId);
            if (!hostVideoJoined)
                showDefaultVideo();
        }else{
            clearDisplayedUser(userInfo.getId());
        }
    }

    /**
     * Does nothing unless id equals the current chosen user; the default area is hidden only when
     * no fixed-id video is present.
     */
    private void clearDisplayedUser(long id) {
        if (displayedUserId >0 && id == displayedUserId){
            displayedUserId =0;
            if (!hostVideoJoined)
                hideDefaultVideo();
            undisplayVideo(id);
        }
    }

    /**
     * Example: with the fixed-id video joined and displayedUserId 5, frames for user 5 are
     * dropped; with it absent, only frames whose userId equals 5 reach renderFrame.
     */
    @Override
    public void onVideoDataRender(long userId, int videoNumber, int videoNumberInfo, int videoW, float cpuratio, byte[] buffer) {
        if (!videoEnabled)
            return;
        if (hostVideoJoined){
            if (9151314442816847872L==userId && renderEnabled)
                renderFrame(userId, videoNumber, videoNumberInfo, videoW, cpuratio, buffer);
        }else if (displayedUserId==userId && renderEnabled){
            renderFrame(userId, videoNumber, videoNumberInfo, videoW, cpuratio, buffer);
        }
    }

    /**
     * Set on the first frame delivered to videoIndication and cleared on leave or reconnect;
     * onAsData waits on it.
     */
    private boolean firstFrameRendered=false;

    /**
     * Only buffer, videoNumber and videoNumberInfo reach the indication; videoW and cpuratio are
     * available to overriding subclasses.
     */
    protected void renderFrame(long userId, int videoNumber, int videoNumberInfo, int videoW, float cpuratio, byte[] buffer) {
        if(videoIndication!=null){
            videoIndication.onReceiveFrame(buffer, videoNumber, videoNumberInfo);
            firstFrameRendered=true;
        }
    }

    @Override
    public void OnUpgradeNotify(String s) {

    }


    @Override
    public void onInit(boolean b) {
        // Registers this object for audio, screen-share, video and live-on-demand events before
        // asking to join; the join task result is only logged.
        if (b){
            sdk.setAudioCallback(this);
            sdk.setAsCallBack(this);
            sdk.setVideoCallBack(this);
            sdk.setLodCallBack(this);
            sdk.join(new OnTaskRet() {
                @Override
                public void onTaskRet(boolean b, int i, String s) {
                    GenseeLog.d("onInit join ret = " + b);
                }
            });
        }else{
            // Failure is reported through onRoomJoin with a null user, so overrides of onRoomJoin
            // must accept a null userInfo.
            int errorCode=-2;//libraries could not be loaded
            if (RtSdk.loadLibrarys()){
                errorCode=-1;//libraries loaded, init failed
            }
            onRoomJoin(errorCode, null, false);
        }
    }

    @Override
    public void onRoomLeave(final int reason) {
        // After the release task returns, whatever its result, onLeaveComplete receives the
        // original reason and all display state is reset, including dropping videoIndication.
        sdk.release(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean b, int i, String s) {
                onLeaveComplete(reason);
                videoIndication=null;
                firstFrameRendered=false;
                asStarted=false;
                hostVideoJoined=false;
                displayedUserId=0;
            }
        });
    }

    /**
     * Hook for subclasses, called after release returns whether or not it succeeded.
     */
    protected void onLeaveComplete(int i){

    }

    @Override
    public void onRoomUserJoin(UserInfo userInfo) {

    }

    @Override
    public void onRoomUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onRoomUserLeave(UserInfo userInfo) {

    }

    @Override
    public void onRoomReconnecting() {
        // A reconnect clears display state without releasing the SDK; videoEnabled, renderEnabled
        // and both indications are kept.
        firstFrameRendered=false;
        asStarted=false;
        hostVideoJoined=false;
        displayedUserId=0;
    }

    @Override
    public void onRoomBroadcastMsg(String s) {

    }

    @Override
    public void onRoomRollcall(int i) {

    }

    @Override
    public void onRoomRollcallAck(long l) {

    }

    /**
     * Default answers are 0 for numeric settings and null for string settings unless a subclass
     * overrides them.
     */
    @Override
    public int onSettingQuery(String s, int i) {
        return 0;
    }

    @Override
    public void onSettingSet(String s, int i) {

    }

    @Override
    public String onSettingQuery(String s) {
        return null;
    }

    @Override
    public void onSettingSet(String s, String s2) {

    }

    @Override
    public void onRoomHandup(long l, String s) {

    }

    @Override
    public void onRoomHanddown(long l) {

    }

    @Override
    public void onRoomLock(boolean b) {

    }

    @Override
    public void onRoomJoin(int i, UserInfo userInfo, boolean b) {

    }

    @Override
    public void onVideoCameraAvailiable(boolean b) {

    }

    @Override
    public void onVideoCameraOpened() {

    }

    @Override
    public void onVideoCameraClosed() {

    }

    @Override
    public void onAudioSpeakerOpened() {

    }

    @Override
    public void onAudioSpeakerClosed() {

    }

    @Override
    public void onAudioMicOpened() {

    }

    @Override
    public void onAudioMicClosed() {

    }

    @Override
    public void onAudioMicAvailable(boolean b) {

    }

    @Override
    public void onAudioLevel(int i, long l) {

    }

    @Override
    public void onVideoDisplay(UserInfo userInfo) {

    }

    @Override
    public void onVideoUndisplay(long id) {

    }

    @Override
    public void onNetworkReport(byte b) {

    }

    @Override
    public void onFreeMode(boolean b) {

    }

    @Override
    public void onChatMode(int i) {

    }

    @Override
    public void onRoomPublish(State state) {

    }

    @Override
    public void onRoomRecord(State state) {

    }

    @Override
    public void onRoomData(String s, long l) {

    }

    @Override
    public void onAudioJoinConfirm(boolean b) {

    }

    @Override
    public void onVideoJoinConfirm(boolean b) {

    }

    @Override
    public void onAsJoinConfirm(boolean b) {

    }

    @Override
    public void onRoomPhoneServiceStatus(boolean b) {

    }

    @Override
    public void onRoomPhoneCallingStatus(String s, int i, int i2) {

    }

    @Override
    public void onLottery(byte b, String s) {

    }

    @Override
    public void onLodStart(LiveodItem liveodItem) {

    }

    @Override
    public void onLodStop(LiveodItem liveodItem) {

    }

    @Override
    public void onLodAdd(LiveodItem liveodItem) {

    }

    @Override
    public void onLodPlaying(LiveodItem liveodItem) {

    }

    @Override
    public void onLodSkip(LiveodItem liveodItem) {

    }

    @Override
    public void onLodPause(LiveodItem liveodItem) {

    }

    @Override
    public void onLodRemove(String s) {

    }

    @Override
    public void onLodFailed(String s) {

    }

    @Override
    public void onNetworkBandwidth(int i, int i2) {

    }

    @Override
    public ServiceType getServiceType() {
        return null;
    }

    /**
     * Returns false without calling the SDK while videoEnabled is off; otherwise returns whether
     * the SDK accepted the request, and the task result is ignored.
     */
    protected boolean displayVideo(long userId){
        return sdk!=null && videoEnabled &&sdk.displayVideo(userId, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean b, int i, String s) {

            }
        });
    }

    /**
     * Not gated by videoEnabled, so streams can be dropped whatever that flag holds.
     */
    protected boolean undisplayVideo(long userId){
        return sdk!=null && sdk.unDisplayVideo(userId, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean b, int i, String s) {

            }
        });
    }

    /**
     * Called when a user is chosen with no fixed-id video present, or when the fixed-id video
     * joins with no user chosen.
     */
    protected abstract void showDefaultVideo();

    /**
     * Called when the last visible stream goes away and no fixed-id video is present.
     */
    protected abstract void hideDefaultVideo();

    public boolean isAsStarted() {
        return asStarted;
    }
}
