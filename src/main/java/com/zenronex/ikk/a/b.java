package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版的课时条目（课程目录、下载、观看记录共用）。取值：a()章名，b()类型（1直播，2录播），c()、h()课时名，
 * d()时间说明，e()是否勾选，f()课程号，g()课程名，i()学校号，j()课程图片，k()下载状态，l()课时号，
 * m()下载进度，n()整组勾选，o()下载速度，p()、t()视频（h），r()已下载字节，s()总字节。
 * 设置按参数类型区分：a(String)章名，a(int)类型，a(boolean)勾选，a(e)状态，a(List)视频，a(Object)所在行；
 * b(int)课程号，b(String)课时名，b(long)时长，b(boolean)整组勾选；c(int)学校号，c(String)时间说明；
 * d(String)课程名，d(int)课时号；e(String)章/节路径；f(String)课程图片。
 */
public class b {
	private String stepName;
	private int videoType;
	private String className;
	private String timeText;
	private boolean checked;
	private int courseId;
	private String courseName;
	private int sid;
	private String imageUrl;
	private e state = e.NO_DONE;
	private int cid;
	private int progress;
	private boolean groupChecked;
	private String speed;
	private long finished;
	private long total;
	private List<h> videos = new ArrayList<h>();
	private long duration;
	private String path;
	private Object row;

	public String a() {
		return stepName;
	}

	public void a(String stepName) {
		this.stepName = stepName;
	}

	public int b() {
		return videoType;
	}

	public void a(int videoType) {
		this.videoType = videoType;
	}

	public String c() {
		return className;
	}

	public String h() {
		return className;
	}

	public void b(String className) {
		this.className = className;
	}

	public String d() {
		return timeText;
	}

	public void c(String timeText) {
		this.timeText = timeText;
	}

	public boolean e() {
		return checked;
	}

	public void a(boolean checked) {
		this.checked = checked;
	}

	public int f() {
		return courseId;
	}

	public void b(int courseId) {
		this.courseId = courseId;
	}

	public String g() {
		return courseName;
	}

	public void d(String courseName) {
		this.courseName = courseName;
	}

	public int i() {
		return sid;
	}

	public void c(int sid) {
		this.sid = sid;
	}

	public String j() {
		return imageUrl;
	}

	public void f(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public e k() {
		return state;
	}

	public void a(e state) {
		this.state = state;
	}

	public int l() {
		return cid;
	}

	public void d(int cid) {
		this.cid = cid;
	}

	public int m() {
		return progress;
	}

	public boolean n() {
		return groupChecked;
	}

	public void b(boolean groupChecked) {
		this.groupChecked = groupChecked;
	}

	public String o() {
		return speed;
	}

	public long r() {
		return finished;
	}

	public long s() {
		return total;
	}

	public List t() {
		return videos;
	}

	public List p() {
		return videos;
	}

	public void a(List videos) {
		this.videos = videos;
	}

	public long u() {
		return duration;
	}

	public void b(long duration) {
		this.duration = duration;
	}

	public void e(String path) {
		this.path = path;
	}

	/** 显示本条目的行（下载列表刷新进度时按它找到行） */
	public void a(Object row) {
		this.row = row;
	}
}
