/*
 * Stores one answer record per quiz in the paperInfo table of the PaperHelper database and reads
 * it back. add replaces any existing row with the same quizId by deleting it on the same open
 * handle before inserting, so at most one row per id is expected. find rebuilds a QuizExtraInfo
 * with the same column-to-field pairing that add writes. findAllStatus collects only id and status
 * into a sorted map. Each public method opens its own handle and closes it through releas before
 * returning.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.bean.quiz.QuizExtraInfo;
import com.zenronex.ikk.db.PaperHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * 问答数据库管理类
 */
public class QuizDao {
    private PaperHelper helper;
    Context context;

    public QuizDao(Context context) {
        helper = new PaperHelper(context);
        this.context = context;
    }

    /**
     * 添加一条问答信息,更新用
     *
     * @param quizExtraInfo 问题信息实体类
     */
    public void add(QuizExtraInfo quizExtraInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Passing the open db makes delete reuse it and leave it open for the insert that follows.
        delete(quizExtraInfo.getId(), db);
        ContentValues values = new ContentValues();
        // Kind is stored as quizStatus, parentId as useTime, content as answer and position as
        // underwayTime; the first three are written as strings.
        values.put("quizId", quizExtraInfo.getId() + "");
        values.put("quizStatus", quizExtraInfo.getKind() + "");
        values.put("useTime", quizExtraInfo.getParentId() + "");
        values.put("answer", quizExtraInfo.getContent());
        values.put("underwayTime", quizExtraInfo.getPosition());
        db.insert("paperInfo", null, values);
        releas(db, null);
    }

    /**
     * 根据quizId删除数据记录
     *
     * @param quizId 问题id
     * @param db     数据操作对象，为空则新建
     * @return true 删除成功， false 删除失败
     */
    public boolean delete(long quizId, SQLiteDatabase db) {
        SQLiteDatabase tempDb;
        // A null db means this call owns the handle and closes it itself; a handle passed in stays
        // open for the caller.
        if (db == null) {
            tempDb = helper.getWritableDatabase();
        } else {
            tempDb = db;
        }
        String[] args = new String[]{quizId + ""};
        int i = tempDb.delete("paperInfo", "quizId=?", args);
        if (db == null) {
            releas(tempDb, null);
        }
        // Returns true only when exactly one row was removed; no match, or several matching rows,
        // gives false.
        return i == 1 ? true : false;
    }


    /**
     * 读取所有数据
     *
     * @return
     */
    public Map<Long, Byte> findAllStatus() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String tName = "paperInfo";
        Map<Long, Byte> quizExtraInfos = new TreeMap<>();

        // An empty selection applies no filter, so every row is read.
        Cursor cursor = db.query(tName, new String[]{"quizId", "quizStatus"}, "", null, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("quizId"));
            // The status is cut to a byte, e.g. a stored 300 becomes 44.
            byte kind = (byte) cursor.getInt(cursor.getColumnIndex("quizStatus"));
            // The TreeMap keeps ids in ascending order; for a repeated id, the last row read wins.
            quizExtraInfos.put(id, kind);
        }
        releas(db, cursor);
        return quizExtraInfos;
    }

    /**
     * 根据问题ID，查询记录
     *
     * @param quizId 问题表id
     * @return 返回一条记录
     */
    public QuizExtraInfo find(long quizId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String tName = "paperInfo";
        QuizExtraInfo quizExtraInfo = null;
        Cursor cursor = db.query(tName, null, "quizId=?", new String[]{quizId + ""}, null, null, null);
        // Only the first matching row is used; null is returned when no row matches.
        if (cursor.moveToNext()) {
            quizExtraInfo = new QuizExtraInfo();
            quizExtraInfo.setId(cursor.getLong(cursor.getColumnIndex("quizId")));
            quizExtraInfo.setKind((byte) cursor.getInt(cursor.getColumnIndex("quizStatus")));
            quizExtraInfo.setParentId(cursor.getLong(cursor.getColumnIndex("useTime")));
            quizExtraInfo.setContent(cursor.getString(cursor.getColumnIndex("answer")));
            quizExtraInfo.setPosition(cursor.getLong(cursor.getColumnIndex("underwayTime")));

        }
        releas(db, cursor);
        return quizExtraInfo;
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
