/*
 * greenDAO session over the play database, holding one DAO for play history and one for play
 * models. The constructor clones each DAO's config from the master's map, gives the clone an
 * identity scope of the requested type, and builds the DAO on it. It then registers each DAO under
 * its entity class so that generic session calls can find it.
 */
package com.zenretec.capsule.player.db.dao;

import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds all DAOs of the play database.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playHistoryEntityDaoConfig;
    private final DaoConfig playModelDaoConfig;

    private final PlayHistoryEntityDao playHistoryEntityDao;
    private final PlayModelDao playModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity cache. Without it, every session built from
        // the same map would share cached entities.
        playHistoryEntityDaoConfig = daoConfigMap.get(PlayHistoryEntityDao.class).clone();
        playHistoryEntityDaoConfig.initIdentityScope(type);

        playModelDaoConfig = daoConfigMap.get(PlayModelDao.class).clone();
        playModelDaoConfig.initIdentityScope(type);

        playHistoryEntityDao = new PlayHistoryEntityDao(playHistoryEntityDaoConfig, this);
        playModelDao = new PlayModelDao(playModelDaoConfig, this);

        // registerDao maps the entity class to its DAO, so session-level insert, load or delete
        // calls on a PlayHistoryEntity are routed here.
        registerDao(PlayHistoryEntity.class, playHistoryEntityDao);
        registerDao(PlayModel.class, playModelDao);
    }
    
    /**
     * This empties only the identity caches; rows in the database stay, and later loads read them
     * again.
     */
    public void clear() {
        playHistoryEntityDaoConfig.clearIdentityScope();
        playModelDaoConfig.clearIdentityScope();
    }

    public PlayHistoryEntityDao getPlayHistoryEntityDao() {
        return playHistoryEntityDao;
    }

    public PlayModelDao getPlayModelDao() {
        return playModelDao;
    }

}
