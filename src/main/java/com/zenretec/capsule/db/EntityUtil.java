package com.zenretec.capsule.db;

import android.text.TextUtils;

import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.model.XkChapter;
import com.zenretec.capsule.model.XkCourse;

import java.util.ArrayList;
import java.util.List;

public class EntityUtil {


    /**
     * Read at every call, so entities converted before and after a login change carry different
     * uids.
     */
    public static String getUid() {
        if (XkLoginHelper.isLoggedIn()) {
            return XkLoginHelper.getUid();
        }
        return "";
    }

    /**
     * Course key is "<uid>-<courseId>", e.g. uid "u1" and course "c9" give "u1-c9". Rows are kept
     * apart per user by this prefix.
     */
    public static String getCourseUniId(String courseId) {
        return String.format("%s-%s", getUid(), courseId);
    }


    /**
     * Chapter key extends the course key, e.g. "u1-c9" plus chapter "42" gives "u1-c9-42".
     */
    public static String getChapterUniId(String courseId, String chapterId) {
        String courseUniId = getCourseUniId(courseId);
        return String.format("%s-%s", courseUniId, chapterId);
    }

    /**
     * Takes the text after the last hyphen, e.g. "u1-c9-42" gives "42". Null or empty input gives
     * an empty string, and input with no hyphen comes back whole.
     */
    public static String parseChapterIdFromUnid(String uniId) {
        if (TextUtils.isEmpty(uniId)) {
            return "";
        }
        int index = uniId.lastIndexOf("-");
        if (index == -1) {
            return uniId;
        }

        return uniId.substring(index + 1);

    }

    /**
     * 转换课程信息
     */
    public static CourseEntity parseCourse(XkCourse xkCourse) {
        // Maps every field and adds the per-user uid and key, which are read from the login state
        // at call time.
        CourseEntity courseEntity = new CourseEntity();
        courseEntity.setCourseId(xkCourse.getCourseId());
        courseEntity.setTitle(xkCourse.getTitle());
        courseEntity.setSubtitle(xkCourse.getSubtitle());
        courseEntity.setTagSale(xkCourse.getTagSale());
        courseEntity.setTeacherName(xkCourse.getTeacherName());
        courseEntity.setTeacherTitle(xkCourse.getTeacherTitle());
        courseEntity.setTeacherId(xkCourse.getTeacherId());
        courseEntity.setTeacherPhoto(xkCourse.getTeacherPhoto());
        courseEntity.setAudioImage(xkCourse.getAudioImage());
        courseEntity.setCoverUrl(xkCourse.getCoverUrl());
        courseEntity.setHotImage(xkCourse.getHotImage());
        courseEntity.setBoutiqueImage(xkCourse.getBoutiqueImage());
        courseEntity.setDetailImage(xkCourse.getDetailImage());
        courseEntity.setStatus(xkCourse.getStatus());
        courseEntity.setIsBuy(xkCourse.getIsBuy());
        courseEntity.setOriginalPrice(xkCourse.getOriginalPrice());
        courseEntity.setSellingPrice(xkCourse.getSellingPrice());
        courseEntity.setListenCount(xkCourse.getListenCount());
        courseEntity.setCourseLength(xkCourse.getCourseLength());
        courseEntity.setProgressIndex(xkCourse.getProgressIndex());
        courseEntity.setCreateTime(xkCourse.getCreateTime());
        courseEntity.setUpdateTime(xkCourse.getUploadTime());
        courseEntity.setPresentationType(xkCourse.getPresentationType());
        courseEntity.setMemberDiscount(xkCourse.getMemberDiscount());
        courseEntity.setMemberDiscountPrice(xkCourse.getMemberDiscountPrice());
        courseEntity.setTradeType(xkCourse.getTradeType());
        courseEntity.setUid(getUid());
        // Must come after setCourseId, because the key is built from the id already stored on the
        // entity.
        courseEntity.setUniId(getCourseUniId(courseEntity.getCourseId()));
        // A null or empty chapter list leaves the chapters field as it was. Any chapters are
        // converted with this course's id, not their own.
        if (xkCourse.getChapters() != null && xkCourse.getChapters().size() > 0) {
            courseEntity.chapters = parseChapterList(xkCourse.getChapters(), courseEntity.getCourseId());
        }
        return courseEntity;
    }

    /**
     * 转换章节
     */
    public static ChapterEntity parseChapter(XkChapter chapter) {
        // Uses the chapter's own course id for courseId, the chapter key and the course key.
        ChapterEntity entity = new ChapterEntity();
        entity.setId(chapter.getId());
        entity.setCourseId(chapter.getCourseId());
        entity.setTitle(chapter.getTitle());
        entity.setAudioUrl(chapter.getAudioUrl());
        entity.setStatus(chapter.getStatus());
        // The stored duration is 1000 times the source value, e.g. 90 becomes 90000.
        entity.setDuration(chapter.getDuration() * 1000);
        entity.setChapterDocUrl(chapter.getChapterDocUrl());
        entity.setOrderIndex(chapter.getOrderIndex());
        entity.setIndex(chapter.getIndex());
        entity.setAudition(chapter.getAudition());
        entity.setRecordPlayPosition(chapter.getRecordPlayPosition() * 1000);
        entity.setCreateTime(chapter.getCreateTime());
        entity.setUpdateTime(chapter.getUpdateTime());
        entity.setFileSize(chapter.getSize());
        entity.setUid(getUid());
        entity.setUniId(getChapterUniId(entity.getCourseId(), entity.getId()));
        entity.setCourseUniId(getCourseUniId(entity.getCourseId()));
        return entity;
    }


    /**
     * 转换子课程
     */
    public static ChapterEntity parseChapter(XkChapter chapter, String courseId) {
        // Same as the one-argument form, except that the given courseId replaces the chapter's own
        // for all three course-derived fields.
        ChapterEntity entity = new ChapterEntity();
        entity.setId(chapter.getId());
        entity.setCourseId(courseId);
        entity.setTitle(chapter.getTitle());
        entity.setAudioUrl(chapter.getAudioUrl());
        entity.setStatus(chapter.getStatus());
        entity.setDuration(chapter.getDuration() * 1000);
        entity.setChapterDocUrl(chapter.getChapterDocUrl());
        entity.setOrderIndex(chapter.getOrderIndex());
        entity.setIndex(chapter.getIndex());
        entity.setAudition(chapter.getAudition());
        entity.setRecordPlayPosition(chapter.getRecordPlayPosition() * 1000);
        entity.setCreateTime(chapter.getCreateTime());
        entity.setUpdateTime(chapter.getUpdateTime());
        entity.setFileSize(chapter.getSize());
        entity.setUid(getUid());
        entity.setUniId(getChapterUniId(entity.getCourseId(), entity.getId()));
        entity.setCourseUniId(getCourseUniId(entity.getCourseId()));
        return entity;
    }

    /**
     * Keeps the input order. A null list throws NullPointerException from the for-each loop.
     */
    public static List<ChapterEntity> parseChapterList(List<XkChapter> list) {
        List<ChapterEntity> chapterEntities = new ArrayList<ChapterEntity>();
        for (XkChapter ch : list) {
            chapterEntities.add(parseChapter(ch));
        }
        return chapterEntities;

    }

    public static List<ChapterEntity> parseChapterList(List<XkChapter> list, String courseId) {
        List<ChapterEntity> chapterEntities = new ArrayList<ChapterEntity>();
        for (XkChapter ch : list) {
            chapterEntities.add(parseChapter(ch, courseId));
        }
        return chapterEntities;

    }

    /**
     * The chapter key becomes the download id. This is the exact inverse of
     * convertFileInfoToFileEntity, so a round trip keeps all ten fields.
     */
    public static FileDownloadProxy.FileInfo convertFileEntityToFileInfo(FileEntity fileEntity) {
        FileDownloadProxy.FileInfo fileInfo = new FileDownloadProxy.FileInfo();
        fileInfo.setId(fileEntity.getChapterUniId());
        fileInfo.setUid(fileEntity.getUid());
        fileInfo.setName(fileEntity.getName());
        fileInfo.setUrl(fileEntity.getUrl());
        fileInfo.setSavePath(fileEntity.getPath());
        fileInfo.setTotal(fileEntity.getTotal());
        fileInfo.setFinished(fileEntity.getFinished());
        fileInfo.setState(fileEntity.getState());
        fileInfo.setCreateTime(fileEntity.getCreateTime());
        fileInfo.setUpdateTime(fileEntity.getUpdateTime());
        return fileInfo;
    }

    public static FileEntity convertFileInfoToFileEntity(FileDownloadProxy.FileInfo fileInfo) {
        FileEntity fileEntity = new FileEntity();
        fileEntity.setChapterUniId(fileInfo.getId());
        fileEntity.setUid(fileInfo.getUid());
        fileEntity.setName(fileInfo.getName());
        fileEntity.setUrl(fileInfo.getUrl());
        fileEntity.setPath(fileInfo.getSavePath());
        fileEntity.setTotal(fileInfo.getTotal());
        fileEntity.setFinished(fileInfo.getFinished());
        fileEntity.setState(fileInfo.getState());
        fileEntity.setCreateTime(fileInfo.getCreateTime());
        fileEntity.setUpdateTime(fileInfo.getUpdateTime());
        return fileEntity;
    }
}
