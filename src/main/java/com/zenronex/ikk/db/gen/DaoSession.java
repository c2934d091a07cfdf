/*
 * Holds one DAO per entity table for a single unit of work, each built on its own copy of a config
 * the DaoMaster prepared. The constructor clones every config, gives the clone an identity scope
 * of the requested type, creates the DAO on it, then maps the entity class to that DAO so the base
 * session's generic entity methods can find it. Because each scope lives in a cloned config,
 * cached entities belong to this session alone, and clear() empties those caches.
 */
package com.zenronex.ikk.db.gen;

import com.zenronex.ikk.db.model.DownloadClassRecord;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.db.model.MediaResource;
import com.zenronex.ikk.db.model.SearchHistory;
import com.zenronex.ikk.db.model.UserCourse;
import com.zenronex.ikk.db.model.WatchHistoryClass;
import com.zenronex.ikk.db.model.WatchHistoryCourse;
import com.zenronex.ikk.db.model.TaskRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userCourseDaoConfig;
    private final DaoConfig downloadClassRecordDaoConfig;
    private final DaoConfig downloadCourseInfoDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig watchHistoryCourseDaoConfig;
    private final DaoConfig downloadVideoDaoConfig;
    private final DaoConfig offlinePlayViewStatDaoConfig;
    private final DaoConfig watchHistoryClassDaoConfig;

    private final UserCourseDao userCourseDao;
    private final DownloadClassRecordDao downloadClassRecordDao;
    private final DownloadCourseInfoDao downloadCourseInfoDao;
    private final SearchHistoryDao searchHistoryDao;
    private final WatchHistoryCourseDao watchHistoryCourseDao;
    private final DownloadVideoDao downloadVideoDao;
    private final OfflinePlayViewStatDao offlinePlayViewStatDao;
    private final WatchHistoryClassDao watchHistoryClassDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes, as DaoMaster's
     * constructor sets up; the session only reads the shared map and changes nothing in it.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions made from the same
        // map; without it every session would set up its scope on one shared config object.
        userCourseDaoConfig = daoConfigMap.get(UserCourseDao.class).clone();
        userCourseDaoConfig.initIdentityScope(type);

        downloadClassRecordDaoConfig = daoConfigMap.get(DownloadClassRecordDao.class).clone();
        downloadClassRecordDaoConfig.initIdentityScope(type);

        downloadCourseInfoDaoConfig = daoConfigMap.get(DownloadCourseInfoDao.class).clone();
        downloadCourseInfoDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        watchHistoryCourseDaoConfig = daoConfigMap.get(WatchHistoryCourseDao.class).clone();
        watchHistoryCourseDaoConfig.initIdentityScope(type);

        downloadVideoDaoConfig = daoConfigMap.get(DownloadVideoDao.class).clone();
        downloadVideoDaoConfig.initIdentityScope(type);

        offlinePlayViewStatDaoConfig = daoConfigMap.get(OfflinePlayViewStatDao.class).clone();
        offlinePlayViewStatDaoConfig.initIdentityScope(type);

        watchHistoryClassDaoConfig = daoConfigMap.get(WatchHistoryClassDao.class).clone();
        watchHistoryClassDaoConfig.initIdentityScope(type);

        // Configs are finished before any DAO is built, since each DAO takes its config and this
        // session in its constructor.
        userCourseDao = new UserCourseDao(userCourseDaoConfig, this);
        downloadClassRecordDao = new DownloadClassRecordDao(downloadClassRecordDaoConfig, this);
        downloadCourseInfoDao = new DownloadCourseInfoDao(downloadCourseInfoDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        watchHistoryCourseDao = new WatchHistoryCourseDao(watchHistoryCourseDaoConfig, this);
        downloadVideoDao = new DownloadVideoDao(downloadVideoDaoConfig, this);
        offlinePlayViewStatDao = new OfflinePlayViewStatDao(offlinePlayViewStatDaoConfig, this);
        watchHistoryClassDao = new WatchHistoryClassDao(watchHistoryClassDaoConfig, this);

        // Keys are entity classes: the session-wide insert, update, delete and load calls pick the
        // DAO by the class of the object passed in, so a MediaResource object goes to
        // downloadVideoDao and a TaskRecord to offlinePlayViewStatDao.
        registerDao(UserCourse.class, userCourseDao);
        registerDao(DownloadClassRecord.class, downloadClassRecordDao);
        registerDao(DownloadCourseInfo.class, downloadCourseInfoDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(WatchHistoryCourse.class, watchHistoryCourseDao);
        registerDao(MediaResource.class, downloadVideoDao);
        registerDao(TaskRecord.class, offlinePlayViewStatDao);
        registerDao(WatchHistoryClass.class, watchHistoryClassDao);
    }
    
    /**
     * Empties each per-DAO cache; rows stay in the database, and later loads build new objects
     * instead of handing back previously cached ones.
     */
    public void clear() {
        userCourseDaoConfig.clearIdentityScope();
        downloadClassRecordDaoConfig.clearIdentityScope();
        downloadCourseInfoDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        watchHistoryCourseDaoConfig.clearIdentityScope();
        downloadVideoDaoConfig.clearIdentityScope();
        offlinePlayViewStatDaoConfig.clearIdentityScope();
        watchHistoryClassDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the one DAO built in the constructor, so repeated calls share the same
     * instance and its cache.
     */
    public UserCourseDao getUserCourseDao() {
        return userCourseDao;
    }

    public DownloadClassRecordDao getDownloadClassRecordDao() {
        return downloadClassRecordDao;
    }

    public DownloadCourseInfoDao getDownloadCourseInfoDao() {
        return downloadCourseInfoDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public WatchHistoryCourseDao getWatchHistoryCourseDao() {
        return watchHistoryCourseDao;
    }

    public DownloadVideoDao getDownloadVideoDao() {
        return downloadVideoDao;
    }

    public OfflinePlayViewStatDao getOfflinePlayViewStatDao() {
        return offlinePlayViewStatDao;
    }

    public WatchHistoryClassDao getWatchHistoryClassDao() {
        return watchHistoryClassDao;
    }

}
