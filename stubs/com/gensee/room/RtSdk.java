// Stand-in for the Gensee live SDK's room client (com.gensee.room.RtSdk). No Gensee server is
// reachable, so the stand-in is a room of one: this member. Each call answers through the task
// result and the callbacks the app registered, in order, on the main thread: init, join and
// leave with their room events; mic, speaker and camera with their audio and video events; room
// data, hands (a hand goes down only when it was up), chat and presenter grants echoed back as
// the room would. No media ever arrives, so nothing is rendered.
package com.gensee.room;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IDocCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.ILocalVideoView;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;

public class RtSdk {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private IRoomCallBack roomCallBack;
    private IAudioCallBack audioCallBack;
    private IVideoCallBack videoCallBack;
    private IAsCallBack asCallBack;
    private ILodCallBack lodCallBack;
    private IChatCallBack chatCallBack;
    private IVoteCallBack voteCallBack;
    private IDocCallBack docCallBack;
    private GSDocViewGx docView;
    private ILocalVideoView localVideoView;
    private boolean hardwareDecode;
    private UserInfo self;
    private boolean joined;
    private boolean handUp;

    /** The SDK's native libraries; the stand-in needs none. */
    public static boolean loadLibrarys() {
        return true;
    }

    /** rtParam is what RtComp handed to onInited. */
    public void initWithParam(String domain, String rtParam, IRoomCallBack callBack) {
        this.roomCallBack = callBack;
        boolean ok = false;
        if (rtParam != null) {
            Uri uri = Uri.parse("rt://room?" + rtParam);
            String name = uri.getQueryParameter("nickname");
            String uid = uri.getQueryParameter("uid");
            if (name != null) {
                self = new UserInfo(uid == null ? 0 : Long.parseLong(uid), name, UserInfo.ROLE_ATTENDEE);
                ok = true;
            }
        }
        RTRoom.getIns().setRoutine(this);
        final boolean result = ok;
        post(new Runnable() {
            @Override
            public void run() {
                if (roomCallBack != null) {
                    roomCallBack.onInit(result);
                }
            }
        });
    }

    public void join(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    answer(ret, false, -1);
                    if (roomCallBack != null) {
                        roomCallBack.onRoomJoin(-1, null, false);
                    }
                    return;
                }
                joined = true;
                UserManager.getIns().setSelf(self);
                answer(ret, true, 0);
                if (roomCallBack != null) {
                    roomCallBack.onRoomJoin(0, self, false);
                    roomCallBack.onRoomUserJoin(self);
                }
                if (audioCallBack != null) {
                    audioCallBack.onAudioJoinConfirm(true);
                    audioCallBack.onAudioMicAvailable(true);
                }
                if (videoCallBack != null) {
                    videoCallBack.onVideoJoinConfirm(true);
                    videoCallBack.onVideoCameraAvailiable(true);
                }
                if (asCallBack != null) {
                    asCallBack.onAsJoinConfirm(true);
                }
                if (chatCallBack != null) {
                    chatCallBack.onChatJoinConfirm(true);
                }
                if (voteCallBack != null) {
                    voteCallBack.onVoteJoinConfirm(true);
                }
            }
        });
    }

    public void leave(boolean closeRoom, final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean wasJoined = joined;
                joined = false;
                UserManager.getIns().clear();
                answer(ret, true, 0);
                if (wasJoined && roomCallBack != null) {
                    roomCallBack.onRoomLeave(0);
                }
            }
        });
    }

    public void release(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                joined = false;
                answer(ret, true, 0);
            }
        });
    }

    public void setAudioCallback(IAudioCallBack callBack) {
        this.audioCallBack = callBack;
    }

    public void setVideoCallBack(IVideoCallBack callBack) {
        this.videoCallBack = callBack;
    }

    public void setAsCallBack(IAsCallBack callBack) {
        this.asCallBack = callBack;
    }

    public void setLodCallBack(ILodCallBack callBack) {
        this.lodCallBack = callBack;
    }

    public void setChatCallback(IChatCallBack callBack) {
        this.chatCallBack = callBack;
    }

    public void setVoteCallback(IVoteCallBack callBack) {
        this.voteCallBack = callBack;
    }

    /** Test hook: the room's vote and answer-card callback, through which a test plays the teacher's votes and cards. */
    public IVoteCallBack getVoteCallback() {
        return voteCallBack;
    }

    /** Test hook: a member (a teacher) joins the room, and the room's chat callback, through which a test plays what he says. */
    public IChatCallBack memberJoins(UserInfo user) {
        UserManager.getIns().add(user);
        roomCallBack.onRoomUserJoin(user);
        return chatCallBack;
    }

    public void setDocCallback(IDocCallBack callBack) {
        this.docCallBack = callBack;
    }

    public void setGSDocViewGx(GSDocViewGx view) {
        this.docView = view;
    }

    public void setLocalVideoView(ILocalVideoView view) {
        this.localVideoView = view;
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    public UserInfo getUserById(long userId) {
        return UserManager.getIns().getUserByUserId(userId);
    }

    public boolean displayVideo(long userId, OnTaskRet ret) {
        answerLater(ret, joined);
        return joined;
    }

    public boolean unDisplayVideo(long userId, OnTaskRet ret) {
        answerLater(ret, joined);
        return joined;
    }

    public boolean audioOpenMic(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && audioCallBack != null) {
                    audioCallBack.onAudioMicOpened();
                }
            }
        });
        return true;
    }

    public boolean audioCloseMic(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && audioCallBack != null) {
                    audioCallBack.onAudioMicClosed();
                }
            }
        });
        return true;
    }

    public boolean audioOpenSpeaker(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && audioCallBack != null) {
                    audioCallBack.onAudioSpeakerOpened();
                }
            }
        });
        return true;
    }

    public boolean audioCloseSpeaker(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && audioCallBack != null) {
                    audioCallBack.onAudioSpeakerClosed();
                }
            }
        });
        return true;
    }

    public boolean videoOpenCamera(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && videoCallBack != null) {
                    videoCallBack.onVideoCameraOpened();
                }
            }
        });
        return true;
    }

    public boolean videoCloseCamera(final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && videoCallBack != null) {
                    videoCallBack.onVideoCameraClosed();
                }
            }
        });
        return true;
    }

    public boolean videoActive(final long userId, final boolean active, final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                UserInfo user = getUserById(userId);
                answer(ret, joined && user != null, 0);
                if (joined && user != null && videoCallBack != null) {
                    videoCallBack.onVideoActived(user, active);
                }
            }
        });
        return true;
    }

    public boolean roomSetData(final String key, final long value, final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && roomCallBack != null) {
                    roomCallBack.onRoomData(key, value);
                }
            }
        });
        return true;
    }

    public boolean roomHandup(final String data, final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                handUp = joined;
                if (joined && roomCallBack != null) {
                    roomCallBack.onRoomHandup(self.getId(), data);
                }
            }
        });
        return true;
    }

    public boolean roomHanddown(boolean all, final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                boolean wasUp = handUp;
                handUp = false;
                if (joined && wasUp && roomCallBack != null) {
                    roomCallBack.onRoomHanddown(self.getId());
                }
            }
        });
        return true;
    }

    public boolean roomGrantPresentor(final long userId, final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                UserInfo user = getUserById(userId);
                answer(ret, joined && user != null, 0);
                if (joined && user != null) {
                    user.setRole(user.getRole() | UserInfo.ROLE_PRESENTOR);
                    if (roomCallBack != null) {
                        roomCallBack.onRoomUserUpdate(user);
                    }
                }
            }
        });
        return true;
    }

    public boolean roomRecord(byte state, OnTaskRet ret) {
        answerLater(ret, joined);
        return joined;
    }

    public boolean roomRollcallAck(OnTaskRet ret) {
        answerLater(ret, joined);
        return joined;
    }

    public boolean lodStop(String id, OnTaskRet ret) {
        answerLater(ret, joined);
        return joined;
    }

    public boolean cardSubmit(int[] options, OnTaskRet ret) {
        answerLater(ret, joined);
        return joined;
    }

    /** Counts this member's answers into the vote. */
    public boolean voteSubmit(VoteGroup group, OnTaskRet ret) {
        if (joined && group != null) {
            for (VoteQuestion question : group.getM_questions()) {
                if (question.haveAnswer()) {
                    question.setM_users(with(question.getM_users(), self.getId()));
                    for (VoteAnswer answer : question.getM_answers()) {
                        if (answer.isM_bChoose()) {
                            answer.setM_users(with(answer.getM_users(), self.getId()));
                        }
                    }
                }
            }
        }
        answerLater(ret, joined && group != null);
        return joined;
    }

    private static long[] with(long[] users, long id) {
        for (long u : users) {
            if (u == id) {
                return users;
            }
        }
        long[] more = java.util.Arrays.copyOf(users, users.length + 1);
        more[users.length] = id;
        return more;
    }

    public boolean chatWithPublic(final String text, final String richText, final OnTaskRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, joined, 0);
                if (joined && chatCallBack != null) {
                    chatCallBack.onChatWithPublic(self.getId(), self.getName(), self.getRole(), text, richText);
                }
            }
        });
        return true;
    }

    public boolean chatWithPersion(String text, String richText, long receiverId, OnTaskRet ret) {
        answerLater(ret, joined && getUserById(receiverId) != null);
        return joined;
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private void answerLater(final OnTaskRet ret, final boolean success) {
        post(new Runnable() {
            @Override
            public void run() {
                answer(ret, success, 0);
            }
        });
    }

    private static void answer(OnTaskRet ret, boolean success, int code) {
        if (ret != null) {
            ret.onTaskRet(success, success ? code : -1, success ? "" : "not in room");
        }
    }
}
