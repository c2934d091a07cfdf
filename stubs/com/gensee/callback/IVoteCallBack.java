// Stand-in for the Gensee live SDK's vote and answer-card events (com.gensee.callback.IVoteCallBack).
package com.gensee.callback;

import com.gensee.card.Card;
import com.gensee.vote.VoteGroup;

public interface IVoteCallBack {
    void onVoteJoinConfirm(boolean joined);

    void onVoteAdd(VoteGroup group);

    void onVoteDel(VoteGroup group);

    void onVotePublish(VoteGroup group);

    void onVotePublishResult(VoteGroup group);

    void onVoteSubmit(VoteGroup group);

    void onVoteDeadline(VoteGroup group);

    void onVotePostUrl(String url, long userId);

    void onCardPublish(Card card);

    void onCardSubmit(long userId, int[] options);

    void onCardEnd();

    void onCardResultPublish(int totalCards, int totalUsers, int[] rights, int[] myAnswer);
}
