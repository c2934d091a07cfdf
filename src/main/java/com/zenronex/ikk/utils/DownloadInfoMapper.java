/*
 * Copies fields between the app's course and class models and their download-record forms, one
 * direction for queuing a download and the other for rebuilding a class from a stored record. Each
 * video of a class travels as a MediaResource whose fields hold other values than their names say:
 * the resource id holds the class id, the owner id holds the video id and the thumbnail URL holds
 * the video title. toClassInfo reads them back in the same roles, so both methods must change
 * together.
 */
package com.zenronex.ikk.utils;

import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.VideoInfo;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.db.model.MediaResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息转换
 */

public class DownloadInfoMapper {

    //课程信息转下载
    public static DownloadCourseInfo toDownloadCourseInfo(Course courseInfo){
        DownloadCourseInfo downloadCourseInfo = new DownloadCourseInfo();
        downloadCourseInfo.setCourseId(courseInfo.getCourseid());
        downloadCourseInfo.setCourseName(courseInfo.getCoursename());
        downloadCourseInfo.setPayEndTime(courseInfo.getPayendtime());
        downloadCourseInfo.setPhotoUrl(courseInfo.getPhotourl());
        downloadCourseInfo.setSid(courseInfo.getSid());

        return downloadCourseInfo;
    }

    //课节信息转下载
    public static DownloadClassInfo toDownloadClassInfo(ClassInfo classInfo, long courseId, long sid){
        DownloadClassInfo downloadClassInfo = new DownloadClassInfo();

        // A new record starts with nothing cached and in WAIT state; courseId and sid come from
        // the caller, not from classInfo.
        downloadClassInfo.setCacheSize(0L);
        downloadClassInfo.setCourseId(courseId);
        downloadClassInfo.setSid(sid);

        downloadClassInfo.setCid(classInfo.getCid());
        downloadClassInfo.setClassName(classInfo.getClassname());
        downloadClassInfo.setStepIndex(classInfo.getStepIndex());
        downloadClassInfo.setClassIndex(classInfo.getClassindex());
        downloadClassInfo.setVideoSize(classInfo.getVideoSize());
        downloadClassInfo.setVideoTimeLength(classInfo.getVideotimelength());
        downloadClassInfo.setDownloadState(DownloadState.WAIT);

        ArrayList<DownloadVideoInfo> videoInfos = new ArrayList<DownloadVideoInfo>();
        // One MediaResource per video, in list order; a null list from getVideourl throws
        // NullPointerException in this loop.
        for(VideoInfo videoInfo: classInfo.getVideourl()){
            MediaResource mediaResource = new MediaResource();
            mediaResource.setResourceId(downloadClassInfo.getCid());
            mediaResource.setUrl(videoInfo.getPlayUrl());
            mediaResource.setThumbnailUrl(videoInfo.getTitle());
            mediaResource.setOwnerId(videoInfo.getVid());

            videoInfos.add(new DownloadVideoInfo(mediaResource));
        }
        downloadClassInfo.setVideos(videoInfos);

        return downloadClassInfo;
    }

    //下载信息转课程
    public static ClassInfo toClassInfo(DownloadClassInfo downloadClassInfo){
        ClassInfo classInfo = new ClassInfo();
        classInfo.setClassname(downloadClassInfo.getClassName());
        classInfo.setStepIndex(downloadClassInfo.getStepIndex());
        classInfo.setClassindex(downloadClassInfo.getClassIndex());
        // Narrows the long class id to int, so ids beyond the int range wrap.
        classInfo.setCid((int) downloadClassInfo.getCid());
        // Classes rebuilt from download records always get study type 2.
        classInfo.setStudytype(2);

        List<VideoInfo> videoInfos = new ArrayList<>();
        // Each stored resource becomes a VideoInfo whose cid is also narrowed to int; videoKey is
        // taken from the resource name.
        for(MediaResource mediaResource: downloadClassInfo.getVideos()){
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setCid((int) mediaResource.getResourceId());
            videoInfo.setVid(mediaResource.getOwnerId());
            videoInfo.setVideoKey(mediaResource.getName());
            videoInfo.setPlayUrl(mediaResource.getUrl());
            videoInfo.setTitle(mediaResource.getThumbnailUrl());

            videoInfos.add(videoInfo);
        }
        classInfo.setVideourl(videoInfos);

        return classInfo;
    }
}
