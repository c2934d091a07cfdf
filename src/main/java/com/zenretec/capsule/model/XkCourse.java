package com.zenretec.capsule.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 课程详情（后台JSON）；时长、进度以秒计，价格以分计
 */
public class XkCourse extends BaseModel {

    @SerializedName("courseId")
    public String courseId;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("tagSale")
    public String tagSale;
    @SerializedName("teacherName")
    public String teacherName;
    @SerializedName("teacherTitle")
    public String teacherTitle;
    @SerializedName("teacherId")
    public String teacherId;
    @SerializedName("teacherPhoto")
    public String teacherPhoto;
    @SerializedName("audioImage")
    public String audioImage;
    @SerializedName("coverUrl")
    public String coverUrl;
    @SerializedName("hotImage")
    public String hotImage;
    @SerializedName("boutiqueImage")
    public String boutiqueImage;
    @SerializedName("detailImage")
    public String detailImage;
    @SerializedName("status")
    public int status;
    @SerializedName("isBuy")
    public int isBuy;
    @SerializedName("originalPrice")
    public int originalPrice;
    @SerializedName("sellingPrice")
    public int sellingPrice;
    @SerializedName("listenCount")
    public String listenCount;
    @SerializedName("courseLength")
    public int courseLength;
    @SerializedName("progressIndex")
    public int progressIndex;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("uploadTime")
    public String uploadTime;
    @SerializedName("presentationType")
    public int presentationType;
    @SerializedName("memberDiscount")
    public int memberDiscount;
    @SerializedName("memberDiscountPrice")
    public int memberDiscountPrice;
    @SerializedName("tradeType")
    public int tradeType;
    @SerializedName("chapters")
    public ArrayList<XkChapter> chapters;

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTagSale() {
        return tagSale;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherTitle() {
        return teacherTitle;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public String getAudioImage() {
        return audioImage;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getHotImage() {
        return hotImage;
    }

    public String getBoutiqueImage() {
        return boutiqueImage;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public int getStatus() {
        return status;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getSellingPrice() {
        return sellingPrice;
    }

    public String getListenCount() {
        return listenCount;
    }

    public int getCourseLength() {
        return courseLength;
    }

    public int getProgressIndex() {
        return progressIndex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public int getPresentationType() {
        return presentationType;
    }

    public int getMemberDiscount() {
        return memberDiscount;
    }

    public int getMemberDiscountPrice() {
        return memberDiscountPrice;
    }

    public int getTradeType() {
        return tradeType;
    }

    public ArrayList<XkChapter> getChapters() {
        return chapters;
    }
}
