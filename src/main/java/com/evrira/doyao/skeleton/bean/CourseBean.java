/*
 * Mutable course record with plain getters and setters. Gson fills each field from the key of the
 * same name, except courseId, which comes from course_id.
 */
package com.evrira.doyao.skeleton.bean;

import com.google.gson.annotations.SerializedName;

public class CourseBean {
  @SerializedName("course_id")
  private long courseId;
  private String title;
  private String summary;
  private long duration;
  private int status;
  /**
   * When Gson builds the object through this constructor, any key missing from the JSON leaves its
   * field at 0 or null.
   */
  public CourseBean() {
  }

  public long getCourseId() {
    return courseId;
  }

  public void setCourseId(long courseId) {
    this.courseId = courseId;
  }


  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
