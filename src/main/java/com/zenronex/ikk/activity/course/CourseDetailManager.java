/*
 * Parses course-detail and class-list JSON responses and works out the viewer's access state for
 * one course. loadCourseDetail or setCourse stores the course and runs updateState, which combines
 * the course fields with entries in AppConfig and the app cache into bought, paid, collected,
 * voted, expired and canAccess. parseClassList then builds the steps map, the video class list and
 * the next live class. It reads canAccess to drop invalid classes, so the course must be loaded
 * first. CourseView exposes this manager to the screen.
 */
package com.zenronex.ikk.activity.course;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.Lesson;
import com.zenronex.ikk.bean.PaserException;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bean.Title;
import com.zenronex.ikk.bean.VideoInfo;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CourseDetailManager {
    private static final String TAG = "a";
    private Context context;

    private Course course;
    private ArrayList<ClassInfo> videoClasses = new ArrayList<ClassInfo>();
    /**
     * Maps step id to Lesson in a TreeMap, so steps are iterated in ascending id order. It holds
     * only steps that kept at least one class.
     */
    private Map<Integer, Lesson> steps;
    /**
     * Holds the class in progress (status 2), otherwise the earliest-starting upcoming live class
     * found across all steps of the last parsed list.
     */
    private ClassInfo nextPrelectClass;
    public long courseId;
    public long sid;
    private double ratio;

    private boolean bought, collected;
    private boolean voted;
    /**
     * 是否付费课程
     */
    private boolean paid;
    private boolean expired;
    /**
     * 是否可访问课程
     */
    private boolean canAccess;

    public CourseDetailManager(Context context, long cid, long sid) {

        this.context = context;
        courseId = cid;
        this.sid = sid;
        steps = new TreeMap<Integer, Lesson>();
    }

    public ClassInfo getNextPrelectClass() {
        return nextPrelectClass;
    }

    public Course getCourse() {
        return course;
    }

    /**
     * Needs a non-null course. It stamps the manager's sid onto the course and then recomputes
     * every state flag from it.
     */
    public void setCourse(Course course) {
        this.course = course;
        this.course.setSid(sid);
        updateState();
    }

    public boolean isAccessible() {
        return canAccess;
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * Writes the flag back to the course as 1 or 0. The course must already be loaded, because it
     * is dereferenced here.
     */
    public void setCollected(boolean collected) {
        this.collected = collected;
        course.setIsCollect(this.collected ? 1 : 0);
    }
    public boolean isPaid() {
        return paid;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public boolean isBought() {
        return bought;
    }

    /**
     * Keeps the course's is-bought field in step with the flag so a later updateState reads the
     * same value.
     */
    public void setBought(boolean bought) {
        this.bought = bought;
        course.setIsbought(this.bought ? 1 : 0);
    }

    public Course loadCourseDetail(String info) throws PaserException {
        course = parseCourse(info);
        course.setSid(sid);
        updateState();
        return course;
    }

    // 根据权限信息和课程数据更新购买、可访问、过期等状态
    private void updateState() {
        canAccess = false;
        // An entry in AppConfig.chatIdentities for this course id counts as purchase, grants
        // access and supplies the expiry timestamp.
        CourseInfo ci = AppConfig.chatIdentities.get(courseId);
        collected = course.getIsCollect() == 1;
        paid = course.getCost() > 0;
        if (ci != null) {
            course.setPayendtime(ci.getExpiryTimeStamp());
            canAccess = true;
            bought = true;
            PlayRecord pr = IkkApp.initCache().getSession2();
            // Expiry is compared in seconds, against the cached play record's live elapsed value
            // when one exists, otherwise against the current time.
            expired = ci.getExpiryTimeStamp() <= (pr != null ? pr.getLiveElapsed() : System.currentTimeMillis() / 1000);
        } else {
            bought = course.getIsbought() == 1;
            if (bought) {
                canAccess = true;
            }
            // Without an identity entry, expiry comes from the course's pay end time. A pay end
            // time of 0, which is also what a missing field parses to, counts as expired.
            if (course.getPayendtime() <= System.currentTimeMillis() / 1000) {
                expired = true;
            }
        }
        // These two fallbacks run only while bought is still false. They check the cached session
        // id against the course sid and then the pending set, and they set canAccess to the
        // negation of bought.
        if (!bought) {
            bought = IkkApp.initCache().getSessionId() == course.getSid();
            if (bought) {
                canAccess = !bought;
            }
        }
        if (!bought) {
            bought = AppConfig.pendingUserIds.contains(courseId);
            if (bought) {
                canAccess = !bought;
            }
        }
        voted = course.getIsVote() == 1;
    }

    /**
     * Returns whether the course is expired and shows a toast if it is. The message depends on
     * bought: "course expired" for buyers, "payment period ended" for others.
     */
    public boolean checkAndNotifyExpired() {
        if (expired) {
            if (bought) {
                Toast.makeText(context, R.string.course_expired, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.course_pay_end, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Static, so it needs no manager state. A result other than 10000 throws inside the try block,
     * and the catch rethrows it, like any parse or null error such as missing data, as a
     * PaserException carrying the exception text. Missing numeric fields read as 0 through the
     * fastjson getters.
     */
    public static Course parseCourse(String info) throws PaserException {
        try {
            JSONObject obj = JSONObject.parseObject(info);
            int result = obj.getIntValue("result");
            if (result != 10000) {
                Logger.debug(TAG, "返回状态错误:" + info);
                throw new PaserException("状态错误：" + info);
            }
            Course course = new Course();
            JSONObject jsonObject = obj.getJSONObject("data");
            course.setCourseid(jsonObject.getLongValue("course_id"));
            course.setCoursename(jsonObject.getString("course_name"));
            course.setSalestatus(jsonObject.getIntValue("sale_status"));
            course.setStudentnumber(jsonObject.getIntValue("student_number"));
            course.setCost(jsonObject.getIntValue("cost"));
            course.setPayendtime(jsonObject.getLongValue("pay_end_time"));
            course.setPaystudentlimit(jsonObject.getIntValue("pay_student_limit"));
            course.setLivestudentlimit(jsonObject.getIntValue("live_student_limit"));
            course.setPhotourl(jsonObject.getString("photo_url"));
            course.setSchoolname(jsonObject.getString("school_name"));
            course.setIsbought(jsonObject.getIntValue("is_bought"));
            course.setIsCollect(jsonObject.getIntValue("is_collect"));
            course.setTotalAppraise(jsonObject.getIntValue("appraise_count"));
            course.setIsVote(jsonObject.getIntValue("is_vote"));
            return course;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "解析失败：" + info);
            throw new PaserException("解析课程详情数据失败：" + e.toString());
        }
    }

    public Lesson getStep(int id) {
        return steps.get(id);
    }

    public ArrayList<ClassInfo> getVideoClasses() {
        return videoClasses;
    }

    /**
     * Clears the previous steps, video classes and next live class before parsing, so each call
     * reflects only this response. It returns the classes of all non-empty steps, flattened in
     * response order.
     */
    public ArrayList<ClassInfo> parseClassList(String info) throws PaserException {
        steps.clear();
        videoClasses.clear();
        nextPrelectClass = null;
        ArrayList<ClassInfo> list = new ArrayList<ClassInfo>();
        try {
            JSONObject obj = JSONObject.parseObject(info);
            int result = obj.getIntValue("result");
            if (result != 10000) {
                Logger.debug(TAG, "返回状态错误:" + info);
                throw new PaserException("状态错误：" + info);
            }
            JSONArray array = obj.getJSONArray("data");
            // stepOrder counts every step in the array, including those later dropped for having
            // no classes. For example, if the second of three steps is empty, the third step still
            // gets order 3.
            int stepOrder = 0;
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj1 = array.getJSONObject(i);
                Lesson step = new Lesson();
                step.setTitle(obj1.getString("step_name"));
                step.setId(obj1.getIntValue("step_id"));
                step.setSortOrder(++stepOrder);
                ArrayList<ClassInfo> items = parseClasses(obj1.getJSONArray("class_list"), step.getId(), stepOrder,
                        step.getTitle());
                step.setItems(items);
                if (items.size() > 0) {
                    steps.put(step.getId(), step);
                    list.addAll(items);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "解析失败：" + info);
            throw new PaserException("解析单课数据失败：" + e.toString());
        }
        return list;
    }

    private ArrayList<ClassInfo> parseClasses(JSONArray jsonArray, int stepId, int stepOrder, String stepName) {
        ArrayList<ClassInfo> list = new ArrayList<ClassInfo>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // 可访问时不显示无效课程
            int valid = jsonObject.getIntValue("valid");
            // When the course is accessible, classes whose valid flag is not 1 are skipped.
            // Without access, every class is listed.
            if (isAccessible() && valid != 1) {
                continue;
            }
            ClassInfo classInfo = new ClassInfo();
            classInfo.setStepId(stepId);
            classInfo.setStepName(stepName);
            classInfo.setCid(jsonObject.getLongValue("cid"));
            classInfo.setTrailflag(jsonObject.getIntValue("trail_flag"));
            classInfo.setTeacheruid(jsonObject.getLongValue("teacher_uid"));
            classInfo.setClassname(jsonObject.getString("class_name"));
            classInfo.setStudytype(jsonObject.getIntValue("study_type"));
            classInfo.setTeachername(jsonObject.getString("teacher_name"));
            if (classInfo.getStudytype() == 2) {
                // The object is added to videoClasses before its video fields are filled, which
                // works because the same instance is then populated.
                videoClasses.add(classInfo);
                // The video size is scaled by 1024, so a value of 500 becomes 512000.
                classInfo.setVideoSize(jsonObject.getLongValue("video_size") * 1024);
                classInfo.setVideostatus(jsonObject.getIntValue("video_status"));
                classInfo.setVideotimelength(jsonObject.getLongValue("video_time_length"));
                classInfo.setVideourl(parseVideos(jsonObject.getJSONArray("video_list")));
            } else if (classInfo.getStudytype() == 1 || classInfo.getStudytype() == 3) {
                classInfo.setPrelectstarttime(jsonObject.getLongValue("prelect_start_time"));
                classInfo.setPrelecttimelength(jsonObject.getLongValue("prelect_time_length"));
                classInfo.setPrelectstatus(jsonObject.getIntValue("prelect_status"));
                if (classInfo.getPrelectstatus() == 1 || classInfo.getPrelectstatus() == 2) {
                    // 有可能会有很多直播课程，我们需要获取其中的下一节直播课
                    if (classInfo.getPrelectstatus() == 2) {
                        // An in-progress class always replaces the current pick. An upcoming class
                        // is taken only if nothing is picked yet or it starts earlier than the
                        // current pick.
                        nextPrelectClass = classInfo;
                    } else if (nextPrelectClass == null) {
                        nextPrelectClass = classInfo;
                    } else {
                        if (classInfo.getPrelectstarttime() < nextPrelectClass.getPrelectstarttime()) {
                            nextPrelectClass = classInfo;
                        }
                    }
                }
            } else if (classInfo.getStudytype() == 4) {//线下课程
                classInfo.setPrelectstarttime(jsonObject.getLongValue("offline_start_time"));
                classInfo.setPrelecttimelength(jsonObject.getLongValue("offline_time_length"));
                try {
                    // A malformed offline_info only logs the class JSON, and the class is still
                    // listed without offline details.
                    classInfo.setOffLineList(parseOfflineInfo(jsonObject.getJSONArray("offline_info")));
                } catch (Exception e) {
                    Log.e("offlineClass", jsonObject.toJSONString());
                }
            } else {
                // Any unrecognised study type is normalised to 5.
                classInfo.setStudytype(5);
            }

            if (classInfo.getStudytype() == 4) {//线下课程
                long now = System.currentTimeMillis() / 1000;
                // Offline state: 3 once start plus length is before now, 1 if start is not before
                // now, otherwise 2. For example, start 1000, length 3600 and now 2000 give an end
                // of 4600, so the state is 2.
                long endTime = classInfo.getPrelectstarttime() + classInfo.getPrelecttimelength();
                if (endTime < now) {//已结束
                    classInfo.setStudyState((byte) 3);
                } else if (classInfo.getPrelectstarttime() >= now) {//未开始
                    classInfo.setStudyState((byte) 1);
                } else {
                    classInfo.setStudyState((byte) 2);

                }
            }
            list.add(classInfo);
            // The class index is the 1-based position within this step's filtered list, not within
            // the whole course.
            classInfo.setClassindex(list.indexOf(classInfo)+1);
            classInfo.setStepIndex(stepOrder);
        }
        return list;
    }

    private List<VideoInfo> parseVideos(JSONArray videos) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        for (int j = 0; j < videos.size(); j++) {
            VideoInfo vi = new VideoInfo();
            JSONObject videoInfo = videos.getJSONObject(j);
            vi.setVid(videoInfo.getLongValue("vid"));
            vi.setTitle(videoInfo.getString("title"));
            vi.setStatus(videoInfo.getIntValue("status"));
            vi.setPlayUrl(videoInfo.getString("file_url"));
            vi.setVideoDuration(videoInfo.getLongValue("time_length"));
            list.add(vi);
        }
        return list;
    }

    /**
     * Maps the offline address fields into Title: area to main, append to tag, address to suffix,
     * province to prefix.
     */
    private List<Title> parseOfflineInfo(JSONArray videos) {
        List<Title> list = new ArrayList<Title>();
        for (int j = 0; j < videos.size(); j++) {
            Title vi = new Title();
            JSONObject videoInfo = videos.getJSONObject(j);
            vi.setMain(videoInfo.getString("area"));
            vi.setTag(videoInfo.getString("append"));
            vi.setSuffix(videoInfo.getString("address"));
            vi.setPrefix(videoInfo.getString("province"));
            list.add(vi);
        }
        return list;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
