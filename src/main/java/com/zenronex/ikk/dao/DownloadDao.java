/*
 * Gives callers one per-user entry point to the download store, creating short-lived course,
 * class, video and UserCourseClassDao objects on each call. Building an instance imports a
 * per-user database file, if it is present, into the ORM store and then deletes the file. Classes
 * are shared between users through UserCourse links: the delete methods remove this user's link
 * first, remove a class record and its videos only when no other link to it remains, and then
 * remove the course once no links under it are left. moveData copies rows and video files stored
 * without a user id into this user's area.
 */
package com.zenronex.ikk.dao;

import android.content.Context;
import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.db.model.DownloadCourseDetail;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.db.model.UserCourse;
import com.zenronex.ikk.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对外开放的接口
 * 
 */
public class DownloadDao {
	private Context context;
	/**
	 * Used as a string for file names and DAO construction, and parsed as a long for
	 * UserCourseClassDao and link ownership checks.
	 */
	private String uid;

	public DownloadDao(Context context, String uid) {
		super();
		this.context = context;
		this.uid = uid;

		OldDataOperatorDao operatorDao = new OldDataOperatorDao(this.context,
				uid);

		// The file name is built from the uid, e.g. uid 42 gives offVideo42.db.
		String fileName = "offVideo" + uid + ".db";
		if (operatorDao.isDatabaseExist(fileName)) {
			DownloadClassDao classDao = new DownloadClassDao(this.context, uid);
			DownloadCourseDao courseDao = new DownloadCourseDao(this.context,
					uid);
			DownloadVideosDao videosDao = new DownloadVideosDao(this.context,
					uid);
			try {
				// Classes first, then courses, then videos; adding the classes also creates this
				// user's links to them.
				classDao.add(operatorDao.findAllClass(uid));
				courseDao.add(operatorDao.findAllCourse(uid));
				videosDao.add(operatorDao.findAllVideo(uid));
			} catch (Exception e) {
				// Failures propagate, so the file is deleted below only after all three imports
				// succeed.
				throw e;
			}
			operatorDao.deleteDatabase(fileName);
		}

	}

	public void moveData() {
        // An empty uid selects the data stored without a user id, which is the source of the move.
        DownloadCourseDao courseDao = new DownloadCourseDao(context, "");
        List<DownloadCourseInfo> courseInfos = courseDao.findAll();
        DownloadClassDao classDao = new DownloadClassDao(context, "");
        for (DownloadCourseInfo courseInfo : courseInfos) {
            // The source course row is deleted before its classes are read; the object in hand
            // still holds its data for the copy.
            courseDao.delete(courseInfo.getCourseId());
            ArrayList<DownloadClassInfo> completedClasss = classDao.findClassByCourseId(
                    courseInfo.getCourseId(), DownloadState.DONE);
            // findClassByCourseId treats every non-DONE state alike, so this returns all
            // unfinished classes.
            ArrayList<DownloadClassInfo> unCompleteClasss = classDao.findClassByCourseId(
                    courseInfo.getCourseId(), DownloadState.DOWNLOADING);
            if (completedClasss.size() > 0 || unCompleteClasss.size() > 0) {
                // The copies go to stores opened with this user's uid.
                DownloadCourseDao courseDao_key = new DownloadCourseDao(context, uid);
                courseDao_key.addOld(courseInfo);
                DownloadClassDao classDao_key = new DownloadClassDao(context, uid);
                // The course id and sid are passed as add's startTime and courseId arguments,
                // which fill those columns of new class records.
                classDao_key.add(completedClasss, courseInfo.getCourseId(), courseInfo.getSid());
                classDao_key.add(unCompleteClasss, courseInfo.getCourseId(), courseInfo.getSid());
                // Source class rows and their videos are deleted only after both copies have been
                // added.
                classDao.delete(courseInfo.getCourseId()+"", DownloadState.DONE);
                classDao.delete(courseInfo.getCourseId()+"", DownloadState.DOWNLOADING);
            }

        }
        // File moves run on a separate thread, so moveData returns before they finish.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String externalPath = FileUtil.getExternalCacheRoot();
                String internalPath = FileUtil.getInternalCacheRoot();

                if (!TextUtils.isEmpty(externalPath)) {
                    copyFileDir(externalPath);
                }
                if (!TextUtils.isEmpty(internalPath)) {
                    copyFileDir(internalPath);
                }
            }

            private void copyFileDir(String rootPath) {
                if (!TextUtils.isEmpty(rootPath)) {
                    // The source is <root><AppConfig.rootPath>/video/; the target inserts the uid
                    // as a directory level before video/.
                    File targetDir = new File(rootPath + AppConfig.rootPath + "/video/");
                    if (targetDir.exists()) {
                        File targetDir_key = new File(rootPath + AppConfig.rootPath + "/" + uid + "/video/");
                        targetDir_key.mkdirs();
                        File[] files = targetDir.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            try {
                                // Each entry is copied into the target under the same name and
                                // then deleted at the source; a failed copy is printed and the
                                // loop goes on to the next entry.
                                FileUtil.copyFileOrDirectory(files[i], 
                                        new File(targetDir_key, files[i].getName()));

                                files[i].delete();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Removes the source video directory once its entries are handled.
                        targetDir.delete();
                    }
                }
            }
        }).start();

	}

	/**
	 * 添加下载课到表中
	 * 
	 * @param courseInfo
	 * @param classInfos
	 */
    public void addDownloadClass(DownloadCourseInfo courseInfo,
                                 ArrayList<DownloadClassInfo> classInfos,long startTime,long courseId) {
        // The course is saved (inserted with isNew, or updated) before its classes.
        new DownloadCourseDao(context,uid).add(courseInfo);
        new DownloadClassDao(context,uid).add(classInfos,startTime, courseId);
    }

	/**
	 * 查询所有的正在下载的课 <br>
	 * 
	 * @return
	 */
	public ArrayList<DownloadClassInfo> findAllDownloadingClass() {

		return new UserCourseClassDao(Long.parseLong(uid),context).findAllDownloadingClass();
	}

	/**
	 * 通过专辑ID查询服务端ID
	 * 
	 * @param courseId
	 * @return
	 */
	public long findSidByCourseId(long courseId) {
		return new DownloadCourseDao(context,uid).findSidByCourseId(courseId);
	}

	/**
	 * 查询所有的已经下载完成的专辑(专辑里面包含的课也是下载完成的)<br>
	 * 
	 * @return
	 */
	public List<DownloadCourseDetail> findAllDownloadedCourse() {
		// Walks this user's links and groups DONE classes by course; a course gets a
		// DownloadCourseDetail only once a DONE class is found for it.
		List<UserCourse> classInfoList = new UserCourseClassDao(Long.parseLong(uid),context).findAllUserCourseInfo();
		List<DownloadCourseDetail> courseList = new ArrayList<DownloadCourseDetail>();
		List<DownloadCourseInfo> courseInfoList = new ArrayList<DownloadCourseInfo>();
		DownloadCourseDetail detailInfo = null;
		for(UserCourse info : classInfoList){
            DownloadCourseInfo courseInfo =info.getCourseInfo();

            if(courseInfo == null) continue;


            // contains compares by DownloadCourseInfo.equals, so the first DONE link of each
            // course creates that course's detail.
            if(!courseInfoList.contains(courseInfo)){
                if(info.getClassRecord().getStatus().equals("DONE") ){
                    courseInfoList.add(courseInfo);
                    detailInfo = new DownloadCourseDetail(courseInfo);
                    courseList.add(detailInfo);
                }
            }else{
                // For a course already seen, its existing detail is found by course id and reused.
                for(int i = 0; i < courseList.size(); i++){
                    if(courseList.get(i).getCourseId() == courseInfo.getCourseId()){
                        detailInfo = courseList.get(i);
                    }
                }
            }

            // detailInfo carries over from earlier iterations, so this status check is what keeps
            // non-DONE classes out of any detail.
            if(detailInfo != null && info.getClassRecord().getStatus().equals("DONE")){
                detailInfo.getClasses().add(DownloadClassDao.parseToClassInfo(info.getClassRecord()));
            }


		}

		for(DownloadCourseDetail courseInfo : courseList){
			if(courseInfo.getClasses().size() <= 0)
				courseList.remove(courseInfo);
		}

		return courseList;
	}

	/**
	 * 根据物理地址ID更新服务端地址
	 * 
	 * @param cid
	 * @param vid
	 * @param key
	 */
	public void updateVideoKey(long cid, long vid, String key) {
		new DownloadVideosDao(context,uid).updateVideoKey(cid,vid, key);
	}

	/**
	 * 更新课
	 * 
	 * @param courseInfo
	 */
	public void updateCourseItem(DownloadCourseInfo courseInfo) {
		new DownloadCourseDao(context,uid).update(courseInfo);
	}

	/**
	 * 更新专辑的 isNew 标记
	 * 
	 * @param courseId
	 * @param isNew
	 */
	public void updateCourseItem(Long courseId, boolean isNew) {
		new DownloadCourseDao(context,uid).updateIsNew(courseId, isNew);
	}

	/**
	 * 根据class对象更新
	 * 
	 * @param classInfo
	 */
	public void updateClassItem(DownloadClassInfo classInfo) {
		new DownloadClassDao(context,uid).update(classInfo);
	}

	/**
	 * 更新正在下载或排队的课程下载状态
	 * 
	 * @param classInfos
	 */
	public void updateClassItem(List<DownloadClassInfo> classInfos) {
		new DownloadClassDao(context,uid).update(classInfos);
	}


    public void updateClassItem(long cid, boolean isNew) {
        new DownloadClassDao(context,uid).updateIsNew(cid, isNew);
    }

	/**
	 * 根据课程ID删除课
	 * 
	 * @param classId
	 * @param courseId
	 */
	public void deleteDownloadClass(long classId, long courseId) {

        UserCourseClassDao userCourseClassDao = new UserCourseClassDao(Long.parseLong(uid),context);
        List<UserCourse> userCourseList = userCourseClassDao.findAllUserByClassId(classId);
        UserCourse userCourse = null;
        for(UserCourse info : userCourseList){
            // Picks the link owned by this user; if several match, the last one wins.
            if(info.getUserId() == Long.parseLong(uid)){
                userCourse = info;
            }
        }
        // Without a link owned by this user, nothing is deleted.
        if(userCourse == null)
            return;

        userCourseClassDao.deleteUserInfo(userCourse);

        // Other links still point at this class, so its record and videos stay; e.g. with two
        // links, one per user, only this user's link goes.
        if(userCourseList.size() > 1){
            return;
        }


        DownloadClassDao classDao = new DownloadClassDao(context, uid);

        DownloadVideosDao videosDao = new DownloadVideosDao(context, uid);

        // Last link gone: delete the class record and its video rows.
        classDao.deleteDownloadClass(userCourse.getClassRecord());
        videosDao.delete(classId+""); //删除课程的视频

        // Checked after the class removal, so the link just deleted is not counted.
        List<UserCourse> userCourseList1 = userCourseClassDao.findAllUserByCourseId(courseId);
        if(userCourseList1.size() > 0) //当前课程下还存在其他课程
            return;

        new DownloadCourseDao(context, uid).delete(userCourse.getCourseInfo());
	}

    /**
     * 根据课程ID删除课
     *
     * @param classId
     * @param courseId
     */
    public void deleteDownloadClass(List<Long> classId, long courseId) {
        UserCourseClassDao userCourseClassDao = new UserCourseClassDao(Long.parseLong(uid),context);
        UserCourse userCourse = null;
        for(long  cid : classId){
            List<UserCourse> userCourseList = userCourseClassDao.findAllUserByClassId(cid);

            UserCourse current = null;
            for(UserCourse info : userCourseList){
                if(info.getUserId() == Long.parseLong(uid)){
                    current = info;
                }
            }
            if(current == null)
                continue;
            // Remembers the last owned link found; its course info is used for the final course
            // delete.
            userCourse = current;

            userCourseClassDao.deleteUserInfo(userCourse);

            // A class other links still use keeps its record and videos.
            if(userCourseList.size() > 1){
                continue;
            }


            DownloadClassDao classDao = new DownloadClassDao(context, uid);

            DownloadVideosDao videosDao = new DownloadVideosDao(context, uid);

            classDao.deleteDownloadClass(userCourse.getClassRecord());
            videosDao.delete(cid+""); //删除课程的视频
        }

        // The course is removed only when at least one owned link was processed and no link under
        // the course remains.
        List<UserCourse> userCourseList1 = userCourseClassDao.findAllUserByCourseId(courseId);
        if(userCourseList1.size() > 0 || userCourse == null) //当前课程下还存在其他课程
            return;

        new DownloadCourseDao(context, uid).delete(userCourse.getCourseInfo());
    }

	/**
	 * 根据专辑ID删除专辑(课程也一同删除)
	 * 
	 * @param courseId
	 * @return
	 */
	public boolean deleteCourse(long courseId,DownloadState state) {
        UserCourseClassDao userCourseClassDao = new UserCourseClassDao(Long.parseLong(uid), context);

        // Visits every link of this course and deletes only those whose class status equals the
        // given state's name.
        List<UserCourse> userCourses = userCourseClassDao.findUserClassByCourseId(courseId);

        UserCourse userCourse = null;
        for(UserCourse info : userCourses){
            List<UserCourse> userCourseList = userCourseClassDao.findAllUserByClassId(info.getClassId());
            // Set before the status check, so the course row below can be removed even when no
            // class matched the state, as long as no links remain.
            userCourse = info;

            if(!info.getClassRecord().getStatus().equals(state+""))
                continue;

            userCourseClassDao.deleteUserInfo(info);

            // Other links still use this class; keep its record and videos.
            if(userCourseList.size() > 1){
                continue;
            }

            DownloadClassDao classDao = new DownloadClassDao(context, uid);
            DownloadVideosDao videosDao = new DownloadVideosDao(context, uid);

            classDao.deleteDownloadClass(info.getClassRecord());
            videosDao.delete(info.getClassId()+""); //删除课程的视频
        }

        List<UserCourse> userCourseList1 = userCourseClassDao.findAllUserByCourseId(courseId);
        if(userCourseList1.size() > 0 || userCourse == null) //当前课程下还存在其他课程
            return true;

        new DownloadCourseDao(context, uid).delete(userCourse.getCourseInfo());

        // Returns true on every path.
        return true;
	}

    /**
     * 判断是否有该课程
     * @param classId
     * @return
     */
	public boolean hasClass(long classId){
        UserCourseClassDao userCourseClassDao = new UserCourseClassDao(Long.parseLong(uid), context);
        // True when any link for this class id is found.
        List<UserCourse> userCourseList = userCourseClassDao.findUserInfoByClassId(classId);

        return userCourseList.size() > 0;
    }
	
	/**
	 * 根据课ID查询该课已经下载完毕 
	 * @param classId 课id
	 * @return
	 */
	public boolean hasDownloadedClass(long classId) {
		return new DownloadClassDao(context,uid).hasDownloadedClass(classId);
	}
}
