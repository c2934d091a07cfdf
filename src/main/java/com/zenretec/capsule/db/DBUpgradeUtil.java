/*
 * Holds the schema migration steps that the open helper runs when an existing database is
 * upgraded. Each step checks the old and new versions itself, so it does nothing outside its
 * range. Before altering a table it probes the current columns, so a column that already exists is
 * left alone.
 */
package com.zenretec.capsule.db;

import android.database.Cursor;
import android.util.Pair;

import com.zenretec.capsule.db.dao.CourseEntityDao;
import com.zenretec.capsule.db.dao.PlayTimeEntityDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class DBUpgradeUtil {

    /**
     * 增加表字段
     */
    public static void upgradeFromV1ToV2(Database db, int oldV, int newV){
        if (oldV <= 1 && newV >= 2){
            // 判断表是否存在该字段
            boolean isExistColumn = false;
            Cursor cursor = null;
            try {
                // A zero-row query still returns a cursor with the full column list, which lets
                // the code check for the column without reading any data.
                String sql = String.format("select * from %s limit 0", "COURSE_ENTITY");
                cursor = db.rawQuery(sql, null);
                // 不存在字段 即返回-1
                if (cursor != null
                        && cursor.getColumnIndex(CourseEntityDao.Properties.PresentationType.columnName) != -1) {
                    isExistColumn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (!isExistColumn) {
                // SQLite only allows adding a NOT NULL column when it has a non-null default;
                // existing rows get 1.
                String sql = String.format("alter table %s add %s integer not null default 1",
                        "COURSE_ENTITY", CourseEntityDao.Properties.PresentationType.columnName);
                db.execSQL(sql);
            }
        }
    }

    /** DB版本升级（对应数据库版本3） */
    public static void upgradeFromV2ToV3(Database db, int oldV, int newV){
        if (oldV <= 2 && newV >= 3){
            // 新增PlayTimeEntity的表
            PlayTimeEntityDao.createTable(db, true);

            // 新增COURSE表字段
            List<Pair<String, String>> list = new ArrayList<>();
            list.add(new Pair<>(CourseEntityDao.Properties.MemberDiscount.columnName,
                    "integer not null default -1"));
            list.add(new Pair<>(CourseEntityDao.Properties.MemberDiscountPrice.columnName,
                    "integer not null default -1"));
            list.add(new Pair<>(CourseEntityDao.Properties.TradeType.columnName,
                    "integer not null default 0"));
            addColumn(db, "COURSE_ENTITY", list);

            // chapterEntity的uniId改动（uniId=课程id+章节id）
            try {
                // update file chapter_uni_id
                String sql = "update FILE_ENTITY set chapter_uni_id =  (  select course_uni_id || '-' || id from CHAPTER_ENTITY  where uni_id = FILE_ENTITY.chapter_uni_id   ) ";
                db.execSQL(sql);

                // update old chapter uni_id
                String sql2 = "update CHAPTER_ENTITY set uni_id = course_uni_id || + '-' || id";
                db.execSQL(sql2);

            } catch (Exception e) {
                // 忽略异常
            }
        }
    }

    /**
     * 为表增加字段
     */
    private static void addColumn(Database db, String tableName, List<Pair<String, String>> tColumns) {
        Cursor cursor = null;
        String sql;
        try {
            // 第一步：拿到table
            sql = String.format("select * from %s limit 0", tableName);
            // The cursor is read once, before any ALTER, so each pair is checked against the
            // columns that existed at the start; if the cursor is null, every pair is added. An
            // exception on one ALTER ends the loop, and later pairs are not added.
            cursor = db.rawQuery(sql, null);

            for (Pair<String, String> pair: tColumns) {
                // 第二步：判断是否存在该字段
                if (cursor == null || cursor.getColumnIndex(pair.first) == -1) {
                    // 第三步：不存在，增加字段
                    sql = String.format("alter table %s add %s %s", tableName, pair.first, pair.second);
                    db.execSQL(sql);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
