/*
 * Keeps a capped list of search keywords per search category, working through the greenDAO session
 * from DatabaseManager rather than raw SQL. add first removes an entry with the same keyword and
 * category. It then trims one row when the table holds 30 or more rows in total, and inserts a
 * fresh row so the keyword gets a new, larger id. Reads sort by id descending, which puts the
 * newest keywords first.
 */
package com.zenronex.ikk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.SearchHistoryHelper;
import com.zenronex.ikk.db.gen.SearchHistoryDao;
import com.zenronex.ikk.db.gen.SearchHistoryDao.Properties;
import com.zenronex.ikk.db.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录数据库管理类
 */
public class SreachHistoryDao {
    private SearchHistoryHelper helper;
    Context context;

    public SreachHistoryDao(Context context) {
        helper = new SearchHistoryHelper(context);
        this.context = context;
    }

    /**
     * 添加一条记录
     *
     * @param keyword 关键字
     * @param ikkType 搜索类型
     */
    public void add(String keyword, int ikkType) {
        SearchHistoryDao dao = DatabaseManager.getSession().getSearchHistoryDao();

        /**
         * 如果关键字和搜索类型都相同，先删除
         */
        SearchHistory historyTemp = dao.queryBuilder().where(Properties.SearchKey.eq(keyword), Properties.SearchCategory.eq(ikkType)).unique();
        // Deleting the old entry before inserting moves a repeated search to the top instead of
        // listing it twice.
        if (historyTemp != null)
            dao.delete(historyTemp);

        // Rows of all categories are counted together, so the cap of 30 is shared across
        // categories.
        List<SearchHistory> l = dao.queryBuilder().list();
        if (l.size() >= 30) {  // 最多保留 30 条记录
            // The query has no ordering, so the row removed is whichever the database returns
            // first. Only one row goes per call, e.g. 30 rows become 29 and the insert brings the
            // count back to 30.
            SearchHistory historyLast = l.get(0);  // 删除第一条记录
            dao.deleteByKey(historyLast.getHistoryId());
        }

        // A null id lets the database assign the next key.
        dao.insert(new SearchHistory(null, ikkType, keyword));
    }


    /**
     * 查询搜索类型为 给定ikkType 的所有关键字list
     *
     * @param ikkType 搜索类型
     * @return
     */
    public ArrayList<String> getAllKey(int ikkType) {
        SearchHistoryDao dao = DatabaseManager.getSession().getSearchHistoryDao();
        List<SearchHistory> lo = dao.queryBuilder()
                .where(Properties.SearchCategory.eq(ikkType))
                .orderDesc(Properties.Id)
                .list();

        ArrayList<String> ll = new ArrayList<String>();
        for (SearchHistory historyItem : lo) {
            ll.add(historyItem.getKeyword());
        }

        return ll;
    }

    /**
     * 查询给定搜索类型的最多4条记录
     *
     * @param ikkType 搜索类型
     * @return 关键字列表
     */
    public ArrayList<String> getMaxFourKey(int ikkType) {
        SearchHistoryDao dao = DatabaseManager.getSession().getSearchHistoryDao();
        // The limit combined with descending id returns the four newest keywords of that category,
        // or fewer when fewer exist.
        List<SearchHistory> lo = dao.queryBuilder().limit(4)
                .where(Properties.SearchCategory.eq(ikkType))
                .orderDesc(Properties.Id)
                .list();

        ArrayList<String> ll = new ArrayList<String>();
        for (SearchHistory searchHistory : lo) {
            ll.add(searchHistory.getKeyword());
        }

        return ll;
    }


    /**
     * 清空特定搜索类型的数据
     *
     * @param ikkType 搜索类型
     */
    public void deleteAllKey(int ikkType) {
        SearchHistoryDao dao = DatabaseManager.getSession().getSearchHistoryDao();
        List<SearchHistory> l = dao.queryBuilder()
                .where(Properties.SearchCategory.eq(ikkType))
                .orderDesc(Properties.Id)
                .list();
        // Entities are deleted one at a time; the sort order has no effect on the result.
        for (SearchHistory item : l) {
            dao.delete(item);
        }
    }

    /**
     * 释放数据库，关闭游标
     *
     * @param db
     * @param cursor
     */
    private void releas(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
