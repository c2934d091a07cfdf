/*
 * Builds and holds one greenDAO DAO for each of the four entity types (courses, chapters, files,
 * play times), all sharing one database. The constructor clones each type's config from the
 * supplied map and gives it an identity scope of the requested type. It then wraps each config in
 * a DAO and registers that DAO under its entity class, so generic session calls find it by class.
 */
package com.zenretec.capsule.db.dao;

import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.db.entity.PlayTimeEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig courseEntityDaoConfig;
    private final DaoConfig chapterEntityDaoConfig;
    private final DaoConfig fileEntityDaoConfig;
    private final DaoConfig playTimeEntityDaoConfig;

    private final CourseEntityDao courseEntityDao;
    private final ChapterEntityDao chapterEntityDao;
    private final FileEntityDao fileEntityDao;
    private final PlayTimeEntityDao playTimeEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own copy of the config and thus its own identity scope.
        // The map must hold an entry for each DAO class, or get returns null and the clone call
        // throws.
        courseEntityDaoConfig = daoConfigMap.get(CourseEntityDao.class).clone();
        courseEntityDaoConfig.initIdentityScope(type);

        chapterEntityDaoConfig = daoConfigMap.get(ChapterEntityDao.class).clone();
        chapterEntityDaoConfig.initIdentityScope(type);

        fileEntityDaoConfig = daoConfigMap.get(FileEntityDao.class).clone();
        fileEntityDaoConfig.initIdentityScope(type);

        playTimeEntityDaoConfig = daoConfigMap.get(PlayTimeEntityDao.class).clone();
        playTimeEntityDaoConfig.initIdentityScope(type);

        courseEntityDao = new CourseEntityDao(courseEntityDaoConfig, this);
        chapterEntityDao = new ChapterEntityDao(chapterEntityDaoConfig, this);
        fileEntityDao = new FileEntityDao(fileEntityDaoConfig, this);
        playTimeEntityDao = new PlayTimeEntityDao(playTimeEntityDaoConfig, this);

        // Registration maps each entity class to its DAO, which the session's generic insert, load
        // and delete calls rely on.
        registerDao(CourseEntity.class, courseEntityDao);
        registerDao(ChapterEntity.class, chapterEntityDao);
        registerDao(FileEntity.class, fileEntityDao);
        registerDao(PlayTimeEntity.class, playTimeEntityDao);
    }
    
    /**
     * Empties the four identity scopes, so later loads build fresh objects from the database
     * instead of returning cached instances.
     */
    public void clear() {
        courseEntityDaoConfig.clearIdentityScope();
        chapterEntityDaoConfig.clearIdentityScope();
        fileEntityDaoConfig.clearIdentityScope();
        playTimeEntityDaoConfig.clearIdentityScope();
    }

    public CourseEntityDao getCourseEntityDao() {
        return courseEntityDao;
    }

    public ChapterEntityDao getChapterEntityDao() {
        return chapterEntityDao;
    }

    public FileEntityDao getFileEntityDao() {
        return fileEntityDao;
    }

    public PlayTimeEntityDao getPlayTimeEntityDao() {
        return playTimeEntityDao;
    }

}
