/*
 * Static read and write helpers over the greenDAO DAOs that DBManager hands out, covering courses,
 * chapters, downloaded files and play-time records for a user id. Each call fetches its DAO
 * through DBManager.getInstance, so DBManager.init must have run first. Download state is stored
 * only on file rows. Chapter and course lists by state are built by joining down to the file whose
 * key is the chapter's uni id, then filtering with the state constants. Play-time rows are grouped
 * into upload batches by a batch id stamped in getPlayTimeListToBeHanded, and removed one batch at
 * a time.
 */
package com.zenretec.capsule.db;

import com.zenretec.capsule.db.dao.ChapterEntityDao;
import com.zenretec.capsule.db.dao.CourseEntityDao;
import com.zenretec.capsule.db.dao.FileEntityDao;
import com.zenretec.capsule.db.dao.PlayTimeEntityDao;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.db.entity.PlayTimeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据查询辅助类
 */
public class DaoHelper {

    /**
     * 下载中的文件下载状态（整体状态）
     * 暂停中
     */
    public static final int FILE_STATUS_DOWNLOADING_PAUSE = 11;

    /**
     * 下载中的文件下载状态（整体状态）
     * 等待中
     */
    public static final int FILE_STATUS_DOWNLOADING_WAIT = 12;

    /** 下载时可能需要使用到的文件下载状态 */
    public static final int FILE_STATUS_DOWNLOADING_GOING = 13;

    /**
     * 表排序规则
     * 序号index
     */
    public static final int ORDER_BY_INDEX = 0;

    /**
     * 下载文件状态（概述）
     * 下载中
     */
    public static final int FILE_STATUS_DOWNLOADING = 10;

        /**
     * 下载文件状态（概述）
     * 已下载
     */
    public static final int FILE_STATUS_DOWNLOADED = 20;

    /**
     * 下载文件状态（概述）
     * 下载失败
     */
    public static final int FILE_STATUS_DOWNLOADING_FAIL = 30;

    /** 以file的更新时间倒序 */
    public static final int ORDER_BY_FILE_UPDATE_TIME_DESC = 1;

    /**
     * CourseEntity读写操作对象
     */
    private static CourseEntityDao getCouserDao(){
        return DBManager.getInstance().getCourseDao();
    }

    /**
     * ChapterEntity读写操作对象
     */
    private static ChapterEntityDao getChapterDao(){
        return DBManager.getInstance().getChapterDao();
    }

    /**
     * FileEntity读写操作对象
     */
    private static FileEntityDao getFileDao(){
        return DBManager.getInstance().getFileDao();
    }

    private static PlayTimeEntityDao getPlayTimeDao(){
        return DBManager.getInstance().getPlayTimeDao();
    }

    /**
     * Clears the session's cached entities, so later loads read rows fresh from the database
     * instead of returning earlier in-memory objects.
     */
    public static synchronized void clearDaoSession(){
        DBManager.getInstance().clearDaoSession();
    }

    /**
     * 插入或更新一个FileEntity
     */
    public static void insertOrUpdateFile(FileEntity fileEntity) {
        // The file's key is its chapter uni id, so at most one file row exists per chapter; an
        // existing row is overwritten in full by update.
        FileEntity oldFileEntity = getFileDao().load(fileEntity.getChapterUniId());
        if(oldFileEntity == null){
            getFileDao().insert(fileEntity);
        }else{
            getFileDao().update(fileEntity);
        }
    }

    /**
     * 插入或更新FileEntity列表
     */
    public static void insertOrUpdateFileList(List<FileEntity> fileList) {
        // Runs in one transaction and replaces any row with the same key, without the load that
        // the single-item method does first.
        getFileDao().insertOrReplaceInTx(fileList.toArray(new FileEntity[fileList.size()]));
    }

    /**
     * 查询File
     * @param key 对应file表的chapterUniId
     */
    public static FileEntity getFile(String key){
        return getFileDao().load(key);
    }

    /**
     * 删除File
     * @param key 对应file表的chapterUniId
     */
    public static void deleteFile(String key){
        getFileDao().deleteByKey(key);
    }

    /**
     * 删除多个File
     * @param keyArray
     */
    public static void deleteFileList(String... keyArray){
        getFileDao().deleteByKeyInTx(keyArray);
    }

    /**
     * 获取所有File信息
     */
    public static List<FileEntity> getFileList(String uid) {
        QueryBuilder<FileEntity> queryBuilder = getFileDao().queryBuilder();
        queryBuilder.where(FileEntityDao.Properties.Uid.eq(uid));
        return queryBuilder.list();
    }

    /**
     * 根据下载状态获取所有File信息（fileState必须是file表中已存在的类型）
     */
    public static List<FileEntity> getFileList(String uid, int fileState) {
        QueryBuilder<FileEntity> queryBuilder = getFileDao().queryBuilder();
        queryBuilder.where(FileEntityDao.Properties.Uid.eq(uid));
        // Only FILE_STATUS_DOWNLOADING and FILE_STATUS_DOWNLOADED are answered. DOWNLOADING covers
        // its paused, waiting and going states (10 to 13). Any other state returns an
        // empty list without a query.
        if(fileState == FILE_STATUS_DOWNLOADING){
            // between is inclusive at both ends, so states 10 to 13 match while the failed state
            // 30 does not.
            queryBuilder.where(FileEntityDao.Properties.State.between(FILE_STATUS_DOWNLOADING, FILE_STATUS_DOWNLOADING_GOING));
            return queryBuilder.list();
        }else if(fileState == FILE_STATUS_DOWNLOADED){
            queryBuilder.where(FileEntityDao.Properties.State.eq(fileState));
            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    /** 查询某课程下的文件 */
    public static List<FileEntity> getFileListByCourseUniId(String courseUniId){
        QueryBuilder queryBuilder = getFileDao().queryBuilder();
        // Chains file to chapter (file key equals chapter UniId) and chapter to course
        // (CourseUniId equals the course key), then filters on the course, so only files whose
        // chapter belongs to that course are returned.
        queryBuilder.join(queryBuilder.join(ChapterEntity.class, ChapterEntityDao.Properties.UniId),
                ChapterEntityDao.Properties.CourseUniId, CourseEntity.class, CourseEntityDao.Properties.UniId)
                .where(CourseEntityDao.Properties.UniId.eq(courseUniId));
        return queryBuilder.list();
    }

    /**
     * 插入或更新一个CourseEntity
     */
    public static void insertOrUpdateCourse(CourseEntity courseEntity) {
        // Looks up by uniId, the course key; if a row is found there, update rewrites all of its
        // columns from this object.
        CourseEntity oldCourseEntity = getCouserDao().load(courseEntity.getUniId());
        if(oldCourseEntity == null){
            getCouserDao().insert(courseEntity);
        }else{
            getCouserDao().update(courseEntity);
        }
    }

    /**
     * 插入或更新CourseEntity列表
     */
    public static void insertOrUpdateCourseList(List<CourseEntity> courseList) {
        getCouserDao().insertOrReplaceInTx(courseList.toArray(new CourseEntity[courseList.size()]));
    }

    /**
     * 通过uid查询所有CourseEntity信息
     */
    public static List<CourseEntity> getCourseList(String uid) {
        QueryBuilder<CourseEntity> queryBuilder = getCouserDao().queryBuilder();
        queryBuilder.where(CourseEntityDao.Properties.Uid.eq(uid));
        return queryBuilder.list();
    }

    /**
     * 通过uid以及下载状态查询所有CourseEntity信息
     */
    public static List<CourseEntity> getCourseList(String uid, int courseDownloadState) {

        QueryBuilder queryBuilder = getCouserDao().queryBuilder();
        queryBuilder.where(CourseEntityDao.Properties.Uid.eq(uid));
        // Without distinct, a course with several matching files would be returned once for each
        // file row in the join.
        queryBuilder.distinct();

        // Joins course to chapter by CourseUniId and chapter to file by ChapterUniId. The state
        // filter sits on the file join, so a course is listed when any one of its files matches. A
        // course with both a downloading file and a downloaded file appears in both lists.
        Join joinQueryBuilder =
                queryBuilder.join(queryBuilder.join(ChapterEntity.class, ChapterEntityDao.Properties.CourseUniId),
                ChapterEntityDao.Properties.UniId, FileEntity.class, FileEntityDao.Properties.ChapterUniId);
        if(courseDownloadState == FILE_STATUS_DOWNLOADING){
            joinQueryBuilder.where(FileEntityDao.Properties.State.between(FILE_STATUS_DOWNLOADING, FILE_STATUS_DOWNLOADING_GOING));
            return queryBuilder.build().list();
        }else if(courseDownloadState == FILE_STATUS_DOWNLOADED){
            joinQueryBuilder.where(FileEntityDao.Properties.State.eq(courseDownloadState));
            return queryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /** 插入或更新一个ChapterEntity  */
    public static void insertOrUpdateChapter(ChapterEntity chapterEntity) {
        ChapterEntity oldChapterEntity = getChapterDao().load(chapterEntity.getUniId());
        if(oldChapterEntity == null){
            getChapterDao().insert(chapterEntity);
        }else{
            getChapterDao().update(chapterEntity);
        }
    }

    /** 插入或更新ChapterEntity列表 */
    public static void insertOrUpdateChapterList(List<ChapterEntity> chapterList) {
        getChapterDao().insertOrReplaceInTx(chapterList.toArray(new ChapterEntity[chapterList.size()]));
    }

    /**
     * 先删除本地数据，再插入指定的ChapterEntity列表
     * 如果其uniId在传入的列表中存在，
     * 同时updateTime也没有变化，则保留原来的
     */
    public static void deleteAndInsertChapterList(List<ChapterEntity> chapterList) {
        // Null or empty input returns without touching local data, so this method cannot clear a
        // course's chapters.
        if(chapterList == null || chapterList.size() == 0){
            return;
        }

        // The first chapter supplies the uid and course for the whole list, so every element is
        // expected to share them; local chapters of other courses or users are never touched.
        ChapterEntity tempChapter = chapterList.get(0);
        String courseUniId = tempChapter.getCourseUniId();
        String uid = tempChapter.getUid();

        // 查询出该课程下所有本地缓存的章节
        List<ChapterEntity> localChapterList = getChapterDao()
                .queryBuilder().where(ChapterEntityDao.Properties.Uid.eq(uid),
                        ChapterEntityDao.Properties.CourseUniId.eq(courseUniId)).list();
        if(localChapterList == null || localChapterList.size() == 0){
            // There are no local chapters for this course yet, so everything received is written
            // as it is.
            getChapterDao().insertOrReplaceInTx(chapterList);
            return;
        }

        Map<String, ChapterEntity> recvChapterMap = new HashMap<>();
        // 传入的章节列表
        for(ChapterEntity recvChapter : chapterList){
            // If two received chapters share a uniId, the later one is the one kept in this map.
            recvChapterMap.put(recvChapter.getUniId(), recvChapter);
        }

        List<String> deleteKeyList = new ArrayList<>();
        List<ChapterEntity> upsertChapterList = new ArrayList<>();
        upsertChapterList.addAll(chapterList);
        // Worked case: local A(t1), B(t1), C and received A(t1), B(t2), D. C is not in the
        // received map, so it is deleted. B's time changed, so the received B is kept. A's time
        // matches, so the local A row is written back with only the received play position. D is
        // inserted.
        for(ChapterEntity oldChapter : localChapterList){

           if(recvChapterMap.containsKey(oldChapter.getUniId())){
               // 更新的章节
               ChapterEntity newChapter = recvChapterMap.get(oldChapter.getUniId());

               String oldUpdateTime = oldChapter.getUpdateTime();
               String newUpdateTime = newChapter.getUpdateTime();
               // A missing time on either side counts as a change, so the received chapter
               // replaces the local one.
               if(oldUpdateTime == null || newUpdateTime == null || !newUpdateTime.equals(oldUpdateTime)){
                   // 如果没有更新时间，或者更新时间不一致，则放入更新队列进行更新
                   continue;
               }
               // Keeping the local object keeps the stored fields, while the play position still
               // comes from the received data.
               oldChapter.setRecordPlayPosition(newChapter.getRecordPlayPosition());
               // The received object is swapped out for the local one, so the same uniId is not
               // written twice.
               upsertChapterList.remove(newChapter);
               upsertChapterList.add(oldChapter);

           }else {
               // 需要删除的章节
               deleteKeyList.add(oldChapter.getUniId());
           }
        }

        if(deleteKeyList.size() > 0){
            // Deletes run before the upsert; the two key sets cannot overlap, since only uniIds
            // missing from the received list are deleted.
            getChapterDao().deleteByKeyInTx(deleteKeyList);
        }

        if(upsertChapterList.size() > 0){
            getChapterDao().insertOrReplaceInTx(upsertChapterList);
        }
    }

    /**
     * 通过uid查询所有ChapterEntity列表
     */
    public static List<ChapterEntity> getChapterList(String uid) {
        QueryBuilder<ChapterEntity> queryBuilder = getChapterDao().queryBuilder();
        queryBuilder.where(ChapterEntityDao.Properties.Uid.eq(uid));
        return queryBuilder.list();
    }
    /**
     * 通过uid以及下载状态查询所有ChapterEntity列表
     */
    public static List<ChapterEntity> getChapterList(String uid, int chapterDownloadState) {

        QueryBuilder<ChapterEntity> queryBuilder = getChapterDao().queryBuilder();
        queryBuilder.where(ChapterEntityDao.Properties.Uid.eq(uid));

        // Joins chapter UniId to the file's key; since there is one file per chapter key, each
        // chapter appears at most once and no distinct is needed.
        Join<ChapterEntity, FileEntity> joinQueryBuilder =
                queryBuilder.join(ChapterEntityDao.Properties.UniId, FileEntity.class);

        if(chapterDownloadState == FILE_STATUS_DOWNLOADING){
            // Here "downloading" also includes failed files (30), so failed chapters are listed
            // together with those still in progress.
            joinQueryBuilder.whereOr(FileEntityDao.Properties.State.between(FILE_STATUS_DOWNLOADING, FILE_STATUS_DOWNLOADING_GOING),
                    FileEntityDao.Properties.State.eq(FILE_STATUS_DOWNLOADING_FAIL));
            return queryBuilder.build().list();
        }else if(chapterDownloadState == FILE_STATUS_DOWNLOADED){
            joinQueryBuilder.where(FileEntityDao.Properties.State.eq(chapterDownloadState));
            return queryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * 通过uid以及下载状态查询所有ChapterEntity列表（可按序号排序）
     */
    public static List<ChapterEntity> getChapterList(String uid, int chapterDownloadState, int orderByType) {

        QueryBuilder<ChapterEntity> queryBuilder = getChapterDao().queryBuilder();
        queryBuilder.where(ChapterEntityDao.Properties.Uid.eq(uid));
        Join<ChapterEntity, FileEntity> joinQueryBuilder = queryBuilder.join(ChapterEntityDao.Properties.UniId, FileEntity.class);

        if(chapterDownloadState == FILE_STATUS_DOWNLOADING){
            joinQueryBuilder.whereOr(FileEntityDao.Properties.State.between(FILE_STATUS_DOWNLOADING, FILE_STATUS_DOWNLOADING_GOING),
                    FileEntityDao.Properties.State.eq(FILE_STATUS_DOWNLOADING_FAIL));
        }else if(chapterDownloadState == FILE_STATUS_DOWNLOADED){
            joinQueryBuilder.where(FileEntityDao.Properties.State.eq(chapterDownloadState));
        }else {
            return new ArrayList<>();
        }
        // Only ORDER_BY_INDEX adds a sort; any other value, including
        // ORDER_BY_FILE_UPDATE_TIME_DESC, leaves the order unspecified.
        if(orderByType == ORDER_BY_INDEX){
            queryBuilder.orderAsc(ChapterEntityDao.Properties.OrderIndex);
        }
        return queryBuilder.build().list();
    }

    /** 通过课程id查询该课程下所有ChapterEntity列表（可按序号排序） **/
    public static List<ChapterEntity> getChapterListByCourseUniId(String uniId, int chapterDownloadState, int orderByType) {

        QueryBuilder<ChapterEntity> queryBuilder = getChapterDao().queryBuilder();
        queryBuilder.where(ChapterEntityDao.Properties.CourseUniId.eq(uniId));
        Join<ChapterEntity, FileEntity> joinQueryBuilder = queryBuilder.join(ChapterEntityDao.Properties.UniId, FileEntity.class);

        if(chapterDownloadState == FILE_STATUS_DOWNLOADING){
            // Unlike the uid-based chapter queries, failed files (30) are not counted as
            // downloading here.
            joinQueryBuilder.where(FileEntityDao.Properties.State.between(FILE_STATUS_DOWNLOADING, FILE_STATUS_DOWNLOADING_GOING));
        }else if(chapterDownloadState == FILE_STATUS_DOWNLOADED){
            joinQueryBuilder.where(FileEntityDao.Properties.State.eq(chapterDownloadState));
        }else {
            return new ArrayList<>();
        }
        if(orderByType == ORDER_BY_INDEX){
            // Multiplying by 1 makes SQLite compare the index as a number, so text values such as
            // '10' and '2' sort with 2 before 10.
            queryBuilder.orderRaw(" ORDER_INDEX * 1 asc");
        }
        return queryBuilder.build().list();
    }

    /** 删除ChapterEntity列表  */
    public static void deleteChapterList(String... keyArray){
        getChapterDao().deleteByKeyInTx(keyArray);
    }

    /**
     * 插入播放时长
     */
    public static void insertPlayTime(PlayTimeEntity playTimeEntity){
        // Wrapped in its own transaction; the row keeps whatever batch id the caller set on it.
        getPlayTimeDao().insertInTx(playTimeEntity);
    }

    /**
     * 删除某批次的播放时长
     */
    public static void deletePlayTimeListByBatchId(String batchId){
        // The batch id is bound as a parameter, not formatted into the SQL; a null batchId is
        // bound as the text "null".
        String sql = String.format("delete from %s where %s = ?", "PLAY_TIME_ENTITY",
                PlayTimeEntityDao.Properties.BatchId.columnName);
        getPlayTimeDao().getDatabase().execSQL(sql, new Object[]{String.valueOf(batchId)});
    }

    /**
     * 获取本次需要上报的播放时长数据
     * 查询本批次的数据，如果为空，则新生成一个批次并保存到数据库
     * @return 本次允许上报的记录
     */
    public static List<PlayTimeEntity> getPlayTimeListToBeHanded(String uid){
        //查询数据库的最新一批次
        String sql = " where uid = ? "
                + " and batch_id = (select max(batch_id) from play_time_entity) ";

        // max(batch_id) is taken over every user's rows, so this returns rows only when this uid
        // holds the newest batch id. While that is true, this uid's rows with an older or null id
        // are left out.
        List<PlayTimeEntity> playTimeList = getPlayTimeDao().queryRaw(sql, String.valueOf(uid));

        // A non-empty result means an earlier batch was handed out and not yet deleted, so the
        // same rows are returned again.
        if(playTimeList.size() > 0){
            return playTimeList;
        }else {
            sql = " where uid = ? ";
            playTimeList = getPlayTimeDao().queryRaw(sql, String.valueOf(uid));
            if(playTimeList.size() > 0){
                // The new batch id is the current time in whole seconds, for example 1234567 ms
                // gives "1234". All of this uid's rows, whatever batch they held before, move into
                // it in one transaction.
                String batchId = String.valueOf(System.currentTimeMillis()/1000);
                for (PlayTimeEntity playTimeItem : playTimeList){
                    playTimeItem.setBatchId(batchId);
                }
                getPlayTimeDao().updateInTx(playTimeList);
            }
            // If this uid has no rows, the empty list is returned and no batch is created.
            return playTimeList;
        }
    }

}
