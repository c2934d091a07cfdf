/*
 * One vote entry from the vote_info list, filled by Gson from annotated snake_case keys. isAnoy is
 * an int flag and voteTime a raw long, and both pass through unchanged.
 */
package com.evrira.doyao.skeleton.bean.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoteItem implements Serializable {

    @SerializedName("vote_text")
    private String voteText;

    @SerializedName("is_anoy")
    private int isAnoy;

    /**
     * The field and its accessors are named nickName, but Gson reads the voter_name key.
     */
    @SerializedName("voter_name")
    private String nickName;

    @SerializedName("voter_avatar")
    private String voterAvatar;

    @SerializedName("vote_time")
    private long voteTime;

    public String getVoteText() {
        return voteText;
    }

    public void setVoteText(String voteText) {
        this.voteText = voteText;
    }

    public int getIsAnoy() {
        return isAnoy;
    }

    public void setIsAnoy(int isAnoy) {
        this.isAnoy = isAnoy;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getVoterAvatar() {
        return voterAvatar;
    }

    public void setVoterAvatar(String voterAvatar) {
        this.voterAvatar = voterAvatar;
    }

    public long getVoteTime() {
        return voteTime;
    }

    public void setVoteTime(long voteTime) {
        this.voteTime = voteTime;
    }

}
