/*
 * Static wrappers that open a DownloadDao for one user and pass a single download-list operation
 * through to it. Each call builds a new DAO scoped by the user id, so callers must pass the same
 * uid the data was written under.
 */
package com.zenronex.ikk.service.download.task;

import android.content.Context;

import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.db.model.DownloadCourseInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDaoHelper {

    /**
     * 添加下载 单课程 到数据库
     */
    public static void addDownloadClass(Context context, long uid, DownloadCourseInfo courseInfo,
            ArrayList<DownloadClassInfo> classes) {
        DownloadDao d = createDao(context, uid);
        // Course id and sid are read from courseInfo, so it must be non-null.
        d.addDownloadClass(courseInfo, classes, courseInfo.getCourseId(), courseInfo.getSid());
    }

    public static void deleteDownloadClass(Context context, long uid, long classId, long courseId) {
        DownloadDao d = createDao(context, uid);
        d.deleteDownloadClass(classId, courseId);
    }

    public static ArrayList<DownloadClassInfo> findAllDownloadingClass(Context context, long uid) {
        DownloadDao d = createDao(context, uid);
        return d.findAllDownloadingClass();
    }

    public static void updateVideoKey(Context context, long uid, long resourceId, long itemId, String key) {
        DownloadDao d = createDao(context, uid);
        d.updateVideoKey(resourceId, itemId, key);
    }

    /***
     * 更新单节课程状态
     */
    public static void updateClassItem(Context context, long uid, DownloadClassInfo item) {
        DownloadDao d = createDao(context, uid);
        d.updateClassItem(item);
    }

    /***
     * 更新多个单节课程状态
     */
    public static void updateClassItems(Context context, long uid, List<DownloadClassInfo> items) {
        DownloadDao d = createDao(context, uid);
        // Calls the same DAO method name as the single-item update, here with a list.
        d.updateClassItem(items);
    }

    /**
     * The numeric user id becomes the DAO's string key, e.g. 42 becomes "42".
     */
    public static DownloadDao createDao(Context context, long uid) {
        return new DownloadDao(context, uid + "");
    }
}
