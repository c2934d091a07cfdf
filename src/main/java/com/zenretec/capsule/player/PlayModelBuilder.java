/*
 * Turns a course into a PlayModel whose playlist has one MusicTrack per chapter, in chapter order,
 * and chooses the start index. The course can come from the network as an XkCourse or from the
 * local database as a CourseEntity. The two builders use the play-history table through
 * DBController in opposite directions. The network builder writes each chapter's server progress
 * into that table when a user is logged in. The local builder reads the table back and lets a
 * saved position replace the stored chapter's one.
 */
package com.zenretec.capsule.player;

import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.model.XkChapter;
import com.zenretec.capsule.model.XkCourse;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.dao.PlayHistoryEntityDao;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicTrack;

import java.util.ArrayList;
import java.util.List;

public class PlayModelBuilder {

    /**
     * 根据课程数据构建PlayModel
     *
     * @param course      {@link XkCourse} data
     * @param playChapter 播放的章节id
     * @return {@link PlayModel}
     */
    public static PlayModel buildFromCourse(XkCourse course, String playChapter) {
        // A null course, or one with no chapters, gives null rather than an empty model, so
        // callers must check the result.
        if (course == null || course.getChapters() == null || course.getChapters().isEmpty()) return null;
        PlayModel playModel = new PlayModel();
        playModel.playlistId = course.getCourseId();
        playModel.title = course.getTitle();
        playModel.subtitle = course.getSubtitle();
        playModel.teacherName = course.getTeacherName();
        playModel.coverUrl = course.getAudioImage();
        // The course's own progress index is only the default; it is replaced below when
        // playChapter matches a chapter id.
        playModel.playIndex = course.getProgressIndex();
        playModel.status = course.getStatus();
        playModel.isBuy = course.getIsBuy();
        playModel.originalPrice = course.getOriginalPrice();
        playModel.sellingPrice = course.getSellingPrice();
        playModel.memberDiscount = course.getMemberDiscount();
        playModel.memberDiscountPrice = course.getMemberDiscountPrice();
        playModel.tradeType = course.getTradeType();
        ArrayList<XkChapter> chapters = course.getChapters();
        ArrayList<MusicTrack> playlist = new ArrayList<>();
        MusicTrack playTrack = null;
        // Login state is read once before the loop, so either every chapter gets a history row or
        // none does.
        boolean isLogin = XkLoginHelper.isLoggedIn();
        ArrayList<PlayHistoryEntity> playHistoryEntities = new ArrayList<>();
        for (XkChapter chapter : chapters) {
            MusicTrack musicTrack = new MusicTrack();
            // If playChapter is null, equals is false and no track is picked. If several chapters
            // share the id, the last match wins.
            if (chapter.getId().equals(playChapter)) {
                playTrack = musicTrack;
            }
            musicTrack.mId = chapter.getId();
            musicTrack.mTrackName = chapter.getTitle();
            musicTrack.mPlayUrl = chapter.getAudioUrl();
            musicTrack.mState = chapter.getStatus();
            // Durations and recorded positions from the network are scaled by 1000 here: a
            // duration of 300 becomes 300000. The history row below stores the same scaled values.
            musicTrack.mDuration = chapter.getDuration() * 1000;
            musicTrack.mSource = chapter.getChapterDocUrl();
            musicTrack.mIsTrail = chapter.getAudition();
            musicTrack.orderIndex = chapter.getOrderIndex();
            musicTrack.index = chapter.getIndex();
            musicTrack.recordPlayPosition = chapter.getRecordPlayPosition() * 1000;
            musicTrack.createTime = chapter.getCreateTime();
            musicTrack.updateTime = chapter.getUpdateTime();
            musicTrack.courseId = chapter.getCourseId();

            if (isLogin) {
                // This builds one history row per chapter, keyed by chapter id, stamped with the
                // current time and an upload state of 1. The rows are only collected here and
                // written together after the loop.
                PlayHistoryEntity playHistoryEntity = new PlayHistoryEntity(chapter.getId(), chapter.getCourseId(), chapter.getDuration() * 1000, chapter.getRecordPlayPosition() * 1000, System.currentTimeMillis(), 1);
                playHistoryEntities.add(playHistoryEntity);
            }
            playlist.add(musicTrack);
        }
        if (playlist.isEmpty()) {
            return null;
        }
        if (!playHistoryEntities.isEmpty()) {
            // insertOrReplaceInTx writes all rows in one transaction. A row with the same chapter
            // id is overwritten, so server progress replaces any local record for these chapters.
            DBController.getDaoSession().getPlayHistoryEntityDao().insertOrReplaceInTx(playHistoryEntities);
        }
        if (playTrack != null) {
            // indexOf returns the first track equal to playTrack. The index >= 0 guard keeps the
            // course's own progress index when no match is found.
            int index = playlist.indexOf(playTrack);
            if (index >= 0) {
                playModel.playIndex = index;
            }
        }
        playModel.setPlaylist(playlist);
        return playModel;
    }

    /**
     * 根据本地DB数据构建PlayModel
     *
     * @param course      {@link CourseEntity} data
     * @param playChapter 播放的章节id
     * @return {@link PlayModel}
     */
    public static PlayModel buildFromCourseEntity(CourseEntity course, String playChapter) {
        // Same empty-input rule as buildFromCourse: a null course or an empty chapter list yields
        // null.
        if (course == null || course.chapters == null || course.chapters.size() == 0) return null;
        PlayModel playModel = new PlayModel();
        playModel.playlistId = course.getCourseId();
        playModel.title = course.getTitle();
        playModel.subtitle = course.getSubtitle();
        playModel.teacherName = course.getTeacherName();
        playModel.coverUrl = course.getAudioImage();
        playModel.playIndex = course.getProgressIndex();
        playModel.status = course.getStatus();
        playModel.isBuy = course.getIsBuy();
        playModel.originalPrice = course.getOriginalPrice();
        playModel.sellingPrice = course.getSellingPrice();
        playModel.memberDiscount = course.getMemberDiscount();
        playModel.memberDiscountPrice = course.getMemberDiscountPrice();
        playModel.tradeType = course.getTradeType();
        List<ChapterEntity> chapters = course.chapters;
        ArrayList<MusicTrack> playlist = new ArrayList<>();
        MusicTrack playTrack = null;
        // The DAO is fetched once before the loop. After that, each chapter costs one primary-key
        // load.
        PlayHistoryEntityDao playHistoryEntityDao = DBController.getDaoSession().getPlayHistoryEntityDao();
        for (ChapterEntity chapter : chapters) {
            MusicTrack musicTrack = new MusicTrack();
            if (chapter.getId().equals(playChapter)) {
                playTrack = musicTrack;
            }
            musicTrack.mId = chapter.getId();
            musicTrack.mTrackName = chapter.getTitle();
            musicTrack.mPlayUrl = chapter.getAudioUrl();
            musicTrack.mState = chapter.getStatus();
            // Duration and recorded position are copied as stored, without the scaling by 1000
            // used in buildFromCourse.
            musicTrack.mDuration = chapter.getDuration();
            musicTrack.mSource = chapter.getChapterDocUrl();
            musicTrack.mIsTrail = chapter.getAudition();
            musicTrack.orderIndex = chapter.getOrderIndex();
            musicTrack.index = chapter.getIndex();
            musicTrack.recordPlayPosition = chapter.getRecordPlayPosition();
            musicTrack.createTime = chapter.getCreateTime();
            musicTrack.updateTime = chapter.getUpdateTime();
            musicTrack.courseId = chapter.getCourseId();

            // Download fields are filled only when the chapter has a linked file; otherwise they
            // keep MusicTrack's defaults.
            FileEntity fileEntity = chapter.file;
            if (fileEntity != null) {
                musicTrack.filePath = fileEntity.getPath();
                musicTrack.fileTotal = fileEntity.getTotal();
                musicTrack.fileFinished = fileEntity.getFinished();
                musicTrack.fileState = fileEntity.getState();
                musicTrack.fileUpdateTime = fileEntity.getUpdateTime();
            }

            // 本地播放记录优先
            PlayHistoryEntity playHistoryEntity = playHistoryEntityDao.load(musicTrack.mId);
            // A history row, written by buildFromCourse in its scaled form, replaces the chapter's
            // stored position. For example, a stored 12 with a row playTime of 12000 gives 12000.
            // Chapters without a row keep getRecordPlayPosition().
            if (playHistoryEntity != null) {
                musicTrack.recordPlayPosition = playHistoryEntity.getPlayTime();
            }

            playlist.add(musicTrack);
        }
        if (playlist.isEmpty()) {
            return null;
        }
        if (playTrack != null) {
            int index = playlist.indexOf(playTrack);
            if (index >= 0) {
                playModel.playIndex = index;
            }
        }
        playModel.setPlaylist(playlist);
        return playModel;
    }
}
