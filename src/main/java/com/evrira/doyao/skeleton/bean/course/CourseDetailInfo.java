/*
 * Course detail response that Gson builds from four sections: course_info, vote_info, shcool_info
 * and teacher_info. Votes and teachers each arrive wrapped in a CountListResponse around a List.
 * Gson can fill these generic fields because the full type is declared on each field. Each getter
 * returns the stored object itself, which is null when its section is absent from the JSON.
 */
package com.evrira.doyao.skeleton.bean.course;

import com.evrira.doyao.skeleton.http.CountListResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CourseDetailInfo implements Serializable {

    @SerializedName("course_info")
    private CourseRegisterInfo courseRegisterInfo;

    @SerializedName("vote_info")
    private CountListResponse<List<VoteItem>> listVote;

    /**
     * The annotation has to match the key shcool_info exactly, or the school section stays null.
     */
    @SerializedName("shcool_info")
    private SchoolInfo shcoolInfo;

    @SerializedName("teacher_info")
    private CountListResponse<List<TeacherInfo>> teacherInfo;

    public CourseRegisterInfo getCourseRegisterInfo() {
        return courseRegisterInfo;
    }

    public void setCourseRegisterInfo(CourseRegisterInfo courseRegisterInfo) {
        this.courseRegisterInfo = courseRegisterInfo;
    }

    public CountListResponse<List<VoteItem>> getListVote() {
        return listVote;
    }

    public void setListVote(CountListResponse<List<VoteItem>> listVote) {
        this.listVote = listVote;
    }

    public SchoolInfo getShcoolInfo() {
        return shcoolInfo;
    }

    public void setShcoolInfo(SchoolInfo shcoolInfo) {
        this.shcoolInfo = shcoolInfo;
    }

    public CountListResponse<List<TeacherInfo>> getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(CountListResponse<List<TeacherInfo>> teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

}
