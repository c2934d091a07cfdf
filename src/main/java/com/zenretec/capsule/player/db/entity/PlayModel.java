package com.zenretec.capsule.player.db.entity;

import com.zenretec.capsule.player.service.MusicTrack;

import java.util.ArrayList;

/**
 * 播放清单：课程信息和它的章节（playlist），playIndex为当前播放的位置
 */
public class PlayModel {

    public String playlistId;
    public String title;
    public String subtitle;
    public String teacherName;
    public String coverUrl;
    public int playIndex;
    public int status;
    public int isBuy;
    public int originalPrice;
    public int sellingPrice;
    public int memberDiscount;
    public int memberDiscountPrice;
    public int tradeType;
    public int presentationType;
    public boolean loadFromLocal;

    public transient ArrayList<MusicTrack> playlist;

    public PlayModel() {
    }

    public PlayModel(String playlistId, String title, String subtitle, String teacherName, String coverUrl, int playIndex, int status, int isBuy, int originalPrice, int sellingPrice, int memberDiscount, int memberDiscountPrice, int tradeType, int presentationType, boolean loadFromLocal) {
        this.playlistId = playlistId;
        this.title = title;
        this.subtitle = subtitle;
        this.teacherName = teacherName;
        this.coverUrl = coverUrl;
        this.playIndex = playIndex;
        this.status = status;
        this.isBuy = isBuy;
        this.originalPrice = originalPrice;
        this.sellingPrice = sellingPrice;
        this.memberDiscount = memberDiscount;
        this.memberDiscountPrice = memberDiscountPrice;
        this.tradeType = tradeType;
        this.presentationType = presentationType;
        this.loadFromLocal = loadFromLocal;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(int sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public int getMemberDiscount() {
        return memberDiscount;
    }

    public void setMemberDiscount(int memberDiscount) {
        this.memberDiscount = memberDiscount;
    }

    public int getMemberDiscountPrice() {
        return memberDiscountPrice;
    }

    public void setMemberDiscountPrice(int memberDiscountPrice) {
        this.memberDiscountPrice = memberDiscountPrice;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getPresentationType() {
        return presentationType;
    }

    public void setPresentationType(int presentationType) {
        this.presentationType = presentationType;
    }

    public boolean getLoadFromLocal() {
        return loadFromLocal;
    }

    public void setLoadFromLocal(boolean loadFromLocal) {
        this.loadFromLocal = loadFromLocal;
    }

    public ArrayList<MusicTrack> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<MusicTrack> playlist) {
        this.playlist = playlist;
    }

    public boolean isLoadFromLocal() {
        return loadFromLocal;
    }
}
