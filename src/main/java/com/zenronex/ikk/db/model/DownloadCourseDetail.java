/*
 * Wraps a downloaded course's stored fields together with a list of its class entries, which
 * starts empty and is filled through getClasses or setClasses.
 */
package com.zenronex.ikk.db.model;

import com.zenronex.ikk.bean.download.DownloadClassInfo;

import java.util.ArrayList;

public class DownloadCourseDetail extends DownloadCourseInfo {

  private ArrayList<DownloadClassInfo> classes = new ArrayList<>();

  public ArrayList<DownloadClassInfo> getClasses() {
    return classes;
  }

  public void setClasses(ArrayList<DownloadClassInfo> classes) {
    this.classes = classes;
  }

  /**
   * Copies all eight fields of the given course into this object; the class list is not taken from
   * it, and a null argument throws when its first getter is called.
   */
  public DownloadCourseDetail(DownloadCourseInfo courseInfo) {
    setIsNew(courseInfo.getIsNew());
    setCourseId(courseInfo.getCourseId());
    setSid(courseInfo.getSid());
    setPhotoUrl(courseInfo.getPhotoUrl());
    setChildCount(courseInfo.getChildCount());
    setCourseName(courseInfo.getCourseName());
    setDisplayOrder(courseInfo.getDisplayOrder());
    setPayEndTime(courseInfo.getPayEndTime());
  }
}
