/*
 * Groups the steps and class sessions of one course stage, keyed by Long ID, together with the
 * list's version and counts. Both maps are created empty with the object and handed out live by
 * their getters, so callers fill and edit them in place.
 */
package com.zenronex.ikk.net.message;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程课次列表
 * 
 * 
 */
public class CourseClassList {

    private long courseId; // 课程号

    private long sessionId; // 阶段号

    private int version; // 课次表版本号

    /**
     * stepNum and classNum are set separately and are never recomputed from the sizes of the two
     * maps.
     */
    private short stepNum; // 单项数量

    private short classNum; // 课次数量

    private Map<Long, ServerNotice> steps = new HashMap<Long, ServerNotice>();// 单项列表

    private Map<Long, ClassInfo3> classes = new HashMap<Long, ClassInfo3>();// 课次列表

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setStepNum(short stepNum) {
        this.stepNum = stepNum;
    }

    public short getClassNum() {
        return classNum;
    }

    public void setClassNum(short classNum) {
        this.classNum = classNum;
    }

    public Map<Long, ServerNotice> getSteps() {
        return steps;
    }

    public Map<Long, ClassInfo3> getClasses() {
        return classes;
    }

    @Override
    public String toString() {
        // Prints each map through its values' own toString, so ClassInfo3 values, which have no
        // override, show as class name and hash code.
        return "SCourseClassList [courseID=" + courseId + ", sid=" + sessionId + ", classListVer=" + version
                + ", stepNum=" + stepNum + ", steps=" + steps + ", classNum=" + classNum + ", classes=" + classes
                + "]";
    }
}
