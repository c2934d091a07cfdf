package com.zenretec.capsule.db.entity;

import com.zenretec.capsule.db.dao.DaoSession;

import java.util.List;

/**
 * 离线课程；chapters由查询方填入
 */
public class CourseEntity {

    private String uniId;
    private String uid;
    private String courseId;
    private String title;
    private String subtitle;
    private String tagSale;
    private String teacherName;
    private String teacherTitle;
    private String teacherId;
    private String teacherPhoto;
    private String audioImage;
    private String coverUrl;
    private String hotImage;
    private String boutiqueImage;
    private String detailImage;
    private int status;
    private int isBuy;
    private int originalPrice;
    private int sellingPrice;
    private String listenCount;
    private int courseLength;
    private int progressIndex;
    private String createTime;
    private String updateTime;
    private int presentationType;
    private int memberDiscount;
    private int memberDiscountPrice;
    private int tradeType;

    public List<ChapterEntity> chapters;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public CourseEntity() {
    }

    public CourseEntity(String uniId, String uid, String courseId, String title, String subtitle, String tagSale, String teacherName, String teacherTitle, String teacherId, String teacherPhoto, String audioImage, String coverUrl, String hotImage, String boutiqueImage, String detailImage, int status, int isBuy, int originalPrice, int sellingPrice, String listenCount, int courseLength, int progressIndex, String createTime, String updateTime, int presentationType, int memberDiscount, int memberDiscountPrice, int tradeType) {
        this.uniId = uniId;
        this.uid = uid;
        this.courseId = courseId;
        this.title = title;
        this.subtitle = subtitle;
        this.tagSale = tagSale;
        this.teacherName = teacherName;
        this.teacherTitle = teacherTitle;
        this.teacherId = teacherId;
        this.teacherPhoto = teacherPhoto;
        this.audioImage = audioImage;
        this.coverUrl = coverUrl;
        this.hotImage = hotImage;
        this.boutiqueImage = boutiqueImage;
        this.detailImage = detailImage;
        this.status = status;
        this.isBuy = isBuy;
        this.originalPrice = originalPrice;
        this.sellingPrice = sellingPrice;
        this.listenCount = listenCount;
        this.courseLength = courseLength;
        this.progressIndex = progressIndex;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.presentationType = presentationType;
        this.memberDiscount = memberDiscount;
        this.memberDiscountPrice = memberDiscountPrice;
        this.tradeType = tradeType;
    }

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    public String getTagSale() {
        return tagSale;
    }

    public void setTagSale(String tagSale) {
        this.tagSale = tagSale;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherTitle() {
        return teacherTitle;
    }

    public void setTeacherTitle(String teacherTitle) {
        this.teacherTitle = teacherTitle;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public String getAudioImage() {
        return audioImage;
    }

    public void setAudioImage(String audioImage) {
        this.audioImage = audioImage;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getHotImage() {
        return hotImage;
    }

    public void setHotImage(String hotImage) {
        this.hotImage = hotImage;
    }

    public String getBoutiqueImage() {
        return boutiqueImage;
    }

    public void setBoutiqueImage(String boutiqueImage) {
        this.boutiqueImage = boutiqueImage;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public void setDetailImage(String detailImage) {
        this.detailImage = detailImage;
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

    public String getListenCount() {
        return listenCount;
    }

    public void setListenCount(String listenCount) {
        this.listenCount = listenCount;
    }

    public int getCourseLength() {
        return courseLength;
    }

    public void setCourseLength(int courseLength) {
        this.courseLength = courseLength;
    }

    public int getProgressIndex() {
        return progressIndex;
    }

    public void setProgressIndex(int progressIndex) {
        this.progressIndex = progressIndex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getPresentationType() {
        return presentationType;
    }

    public void setPresentationType(int presentationType) {
        this.presentationType = presentationType;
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

    public List<ChapterEntity> getChapters() {
        return chapters;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
