package com.zenronex.ikk.db.model;

import com.zenronex.ikk.db.gen.DaoSession;
import com.zenronex.ikk.db.gen.SearchHistoryDao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 搜索历史
 */
@Entity
public class SearchHistory {

    private transient SearchHistoryDao searchHistoryDao;
    private transient DaoSession daoSession;

    @Id(autoincrement = true)
    private Long historyId;
    private int count;  //该条记录出现次数
    @Unique
    private String keyword;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        searchHistoryDao = daoSession != null ? daoSession.getSearchHistoryDao() : null;
    }

    @Keep
    public String getKeyword() {
        return this.keyword;
    }

    @Keep
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Keep
    public int getCount() {
        return this.count;
    }

    @Keep
    public void setCount(int count) {
        this.count = count;
    }


    @Keep
    public Long getHistoryId() {
        return this.historyId;
    }

    @Keep
    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }


    @Generated(hash = 1272357544)
    public SearchHistory(Long historyId, int count, String keyword) {
        this.historyId = historyId;
        this.count = count;
        this.keyword = keyword;
    }

    @Generated(hash = 609084200)
    public SearchHistory() {
    }

}
