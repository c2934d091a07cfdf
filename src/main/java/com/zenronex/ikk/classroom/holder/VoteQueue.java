/*
 * Receives vote and answer-card callbacks and turns published votes into a one-at-a-time display
 * queue. Published votes and published results go into pendingVotes, and showNextVote hands the
 * oldest one to the vote listener only while ready is true, then clears ready. The UI must call
 * setVoteReady when it is done with the shown vote before the next one appears. A deadline records
 * the group id in finishedVoteIds and drops any queued copies with that id. Card callbacks are
 * forwarded as they are to the card listener, most after refreshing the room.
 */
package com.zenronex.ikk.classroom.holder;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.vote.VoteGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 管理投票 / 问卷的显示和更新
 */
public class VoteQueue implements IVoteCallBack {

    public interface CardEventListener {
        void onCardSubmit2(long l, int[] answer);

        void onCardPublish2(Card card);

        void onCardEnd2();

        void onCardResultPublish2(int type, int right, int[] idList, int[] list);

    }

    public interface VoteEventListener {
        void onVoteStart(VoteGroup voteGroup);

        void onVoteEnd(VoteGroup voteGroup);
    }

    private CardEventListener cardListener;
    private VoteEventListener voteListener;

    /**
     * Gate for showNextVote: true means no vote is on screen; it is cleared when a vote is handed
     * out and set again only by setVoteReady.
     */
    private boolean ready = true;

    /**
     * Ids of groups past their deadline, each added once; isVoteFinished answers from this list.
     */
    private List<String> finishedVoteIds = new ArrayList<>();

    private Object lock = new Object();

    private List<VoteGroup> pendingVotes = new ArrayList<>();
    private VoteGroup currentVote = null;

    /**
     * Must run under lock. Does nothing if the queue is empty, no vote listener is set, or a vote
     * is still shown; otherwise it refreshes the room, takes the oldest vote (FIFO) and starts it.
     * A vote queued before setVoteListener waits until the next enqueue or setVoteReady.
     */
    private void showNextVote() {
        if (pendingVotes.size() > 0 && voteListener != null && ready) {
            hideVoteOverlay();
            currentVote = pendingVotes.remove(0);
            voteListener.onVoteStart(currentVote);
            ready = false;
        }
    }

    private void enqueueVote(VoteGroup voteGroup) {
        synchronized (lock) {
            pendingVotes.add(voteGroup);
            showNextVote();
        }
    }

    private void hideVoteOverlay() {
        LiveRoomManager.getInstance().notifyRoomRefresh();
    }

    public boolean isVoteFinished(String voteGroupId) {
        return finishedVoteIds.contains(voteGroupId);
    }

    /**
     * Reopens the gate and at once shows the next queued vote, if any.
     */
    public void setVoteReady(boolean ready) {
        synchronized (lock) {
            this.ready = true;
            showNextVote();
        }
    }

    public void setCardListener(CardEventListener listener) {
        this.cardListener = listener;
    }

    public void setVoteListener(VoteEventListener listener) {
        this.voteListener = listener;
    }

    @Override
    public void onVoteAdd(VoteGroup voteGroup) {

    }

    @Override
    public void onVoteJoinConfirm(boolean b) {

    }

    @Override
    public void onVotePostUrl(String s, long l) {

    }

    @Override
    public void onVoteDel(VoteGroup voteGroup) {

    }

    /**
     * The listener's onVoteEnd fires on every deadline, even for a group that was never queued or
     * shown.
     */
    @Override
    public void onVoteDeadline(VoteGroup voteGroup) {
        if (!finishedVoteIds.contains(voteGroup.getM_strId())) {
            finishedVoteIds.add(voteGroup.getM_strId());
        }

        // Removes every queued entry with this id, not just the first, so a closed vote is not
        // shown later; a vote already on screen is not affected.
        synchronized (lock) {
            ListIterator<VoteGroup> iterator = pendingVotes.listIterator();
            while (iterator.hasNext()) {
                VoteGroup group = iterator.next();
                if (group.getM_strId().equals(voteGroup.getM_strId())) {
                    iterator.remove();
                }
            }
        }

        if (voteListener != null) {
            voteListener.onVoteEnd(voteGroup);
        }
    }

    @Override
    public void onVotePublish(VoteGroup v) {
        enqueueVote(v);
    }

    /**
     * 用户提交了投票 / 问卷
     */
    @Override
    public void onVoteSubmit(VoteGroup v) {

    }

    @Override
    public void onVotePublishResult(VoteGroup vg) {
        // Marks the group finished and purges queued copies first, then queues the result group so
        // it appears after whatever is on screen now.
        onVoteDeadline(vg);
        enqueueVote(vg);
    }

    @Override
    public void onCardSubmit(long id, int[] option) {
        if (cardListener != null) {
            cardListener.onCardSubmit2(id, option);
        }
    }

    @Override
    public void onCardPublish(Card card) {
        hideVoteOverlay();
        if (cardListener != null) {
            cardListener.onCardPublish2(card);
        }
    }

    @Override
    public void onCardEnd() {
        hideVoteOverlay();
        if (cardListener != null) {
            cardListener.onCardEnd2();
        }
    }

    @Override
    public void onCardResultPublish(int totalCards, int totalUsers, int[] rights, int[] myAnswer) {
        hideVoteOverlay();
        if (cardListener != null) {
            cardListener.onCardResultPublish2(totalCards, totalUsers, rights, myAnswer);
        }
    }
}
