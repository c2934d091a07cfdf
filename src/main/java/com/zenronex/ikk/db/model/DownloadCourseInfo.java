package com.zenronex.ikk.db.model;

import com.zenronex.ikk.db.gen.DaoSession;
import com.zenronex.ikk.db.gen.DownloadCourseInfoDao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

@Entity
public class DownloadCourseInfo {

  @Id private long courseId;
  private long sid;
  private String photoUrl;
  private String courseName;
  private boolean isNew;
  private int displayOrder;
  private long payEndTime;// 课程付费有效时间
  private int childCount;

  // KEEP METHODS - put your custom methods here
  public long getCourseId() {
    return courseId;
  }

  public DownloadCourseInfo(
      long courseId,
      long sid,
      String photoUrl,
      String courseName,
      boolean isNew,
      int displayOrder,
      long payEndTime,
      int childCount) {
    this.courseId = courseId;
    this.sid = sid;
    this.photoUrl = photoUrl;
    this.courseName = courseName;
    this.isNew = isNew;
    this.displayOrder = displayOrder;
    this.payEndTime = payEndTime;
    this.childCount = childCount;
  }

  @Override
  public String toString() {
    return "DownloadCourseInfo [courseId=" + courseId + ", sid=" + sid
        + ", payEndTime="
        + payEndTime
        + ", photoUrl="
        + photoUrl
        + ", courseName="
        + courseName
        + ", isNew="
        + isNew
        + ", childCount="
        + childCount
        + ", classList=]";
  }

  public DownloadCourseInfo() {
    super();
  }

  // KEEP METHODS END

  @Keep
  public int getChildCount() {
    return this.childCount;
  }

  @Keep
  public void setChildCount(int childCount) {
    this.childCount = childCount;
  }

  @Keep
  public long getPayEndTime() {
    return this.payEndTime;
  }

  @Keep
  public void setPayEndTime(long payEndTime) {
    this.payEndTime = payEndTime;
  }

  @Keep
  public int getDisplayOrder() {
    return this.displayOrder;
  }

  @Keep
  public void setDisplayOrder(int displayOrder) {
    this.displayOrder = displayOrder;
  }

  @Keep
  public boolean getIsNew() {
    return this.isNew;
  }

  @Keep
  public void setIsNew(boolean isNew) {
    this.isNew = isNew;
  }

  @Keep
  public String getCourseName() {
    return this.courseName;
  }

  @Keep
  public void setCourseName(String courseName) {
    this.courseName = courseName;
  }

  @Keep
  public String getPhotoUrl() {
    return this.photoUrl;
  }

  @Keep
  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  @Keep
  public long getSid() {
    return this.sid;
  }

  @Keep
  public void setSid(long sid) {
    this.sid = sid;
  }

  @Override
  public int hashCode() {
    return (int) getCourseId();
  }

  @Override
  public boolean equals(Object o) {
    if (o != null && o instanceof DownloadCourseInfo) {
      DownloadCourseInfo ci = (DownloadCourseInfo) o;
      if (this.courseId == ci.getCourseId()) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public void setCourseId(long courseId) {
      this.courseId = courseId;
  }

  /** called by internal mechanisms, do not call yourself. */
  @Generated(hash = 175821965)
  public void setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    courseInfoDao = daoSession != null ? daoSession.getDownloadCourseInfoDao() : null;
  }
  
  @Generated(hash = 94064910)
  private transient DaoSession daoSession;

  @Generated(hash = 762987898)
  private transient DownloadCourseInfoDao courseInfoDao;
}
