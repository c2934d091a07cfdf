package com.zenronex.ikk.db.model;

import com.zenronex.ikk.db.gen.DaoSession;
import com.zenronex.ikk.db.gen.DownloadClassRecordDao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

@Entity
public class DownloadClassRecord {
  @Id private long classId;
  private long courseId;
  private long userId;

  private long sid;
  private long watchedSeconds;
  private long totalSeconds;
  private String className;
  private int version;
  private int progress;
  private boolean finished;
  private long startTime;
  private long lastUpdateTime;
  @NotNull private String status = "WAIT";


  @Generated(hash = 1172669283)
  public DownloadClassRecord() {
  }

  @Generated(hash = 1316253350)
  public DownloadClassRecord(long classId, long courseId, long userId, long sid,
          long watchedSeconds, long totalSeconds, String className, int version, int progress,
          boolean finished, long startTime, long lastUpdateTime, @NotNull String status) {
      this.classId = classId;
      this.courseId = courseId;
      this.userId = userId;
      this.sid = sid;
      this.watchedSeconds = watchedSeconds;
      this.totalSeconds = totalSeconds;
      this.className = className;
      this.version = version;
      this.progress = progress;
      this.finished = finished;
      this.startTime = startTime;
      this.lastUpdateTime = lastUpdateTime;
      this.status = status;
  }

  @Generated(hash = 2040040024)
  private transient DaoSession daoSession;

  @Generated(hash = 474711143)
  private transient DownloadClassRecordDao classRecordDao;

  /**
   * called by internal mechanisms, do not call yourself.
   */
  @Generated(hash = 867567934)
  public void setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    classRecordDao = daoSession != null ? daoSession.getDownloadClassRecordDao() : null;
  }

  public String getStatus() {
      return this.status;
  }
  public void setStatus(String status) {
      this.status = status;
  }
  public long getLastUpdateTime() {
      return this.lastUpdateTime;
  }
  public void setLastUpdateTime(long lastUpdateTime) {
      this.lastUpdateTime = lastUpdateTime;
  }
  public long getStartTime() {
      return this.startTime;
  }
  public void setStartTime(long startTime) {
      this.startTime = startTime;
  }
  public boolean getFinished() {
      return this.finished;
  }
  public void setFinished(boolean finished) {
      this.finished = finished;
  }
  public int getProgress() {
      return this.progress;
  }
  public void setProgress(int progress) {
      this.progress = progress;
  }
  public int getVersion() {
      return this.version;
  }
  public void setVersion(int version) {
      this.version = version;
  }
  public String getClassName() {
      return this.className;
  }
  public void setClassName(String className) {
      this.className = className;
  }
  public long getTotalSeconds() {
      return this.totalSeconds;
  }
  public void setTotalSeconds(long totalSeconds) {
      this.totalSeconds = totalSeconds;
  }
  public long getWatchedSeconds() {
      return this.watchedSeconds;
  }
  public void setWatchedSeconds(long watchedSeconds) {
      this.watchedSeconds = watchedSeconds;
  }
  public long getSid() {
      return this.sid;
  }
  public void setSid(long sid) {
      this.sid = sid;
  }
  public long getUserId() {
      return this.userId;
  }
  public void setUserId(long userId) {
      this.userId = userId;
  }
  public long getCourseId() {
      return this.courseId;
  }
  public void setCourseId(long courseId) {
      this.courseId = courseId;
  }
  public long getClassId() {
      return this.classId;
  }
  public void setClassId(long classId) {
      this.classId = classId;
  }
}
