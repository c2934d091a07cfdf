/*
 * Starts playback of a course chapter. It reuses the player's loaded playlist when that already
 * matches, and otherwise fetches the course from the server. requestCourse builds a PlayModel from
 * the response, hands it to MusicPlayer, and posts a PlayDataSaver to the thread pool.
 * PlayDataSaver copies download and play-history data from the local database onto the tracks and
 * stores the course. play sets courseId, chapterId and startPosition, and the response callback
 * reads them later.
 */
package com.zenretec.capsule.common;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenronex.ikk.IkkApp;
import com.zenretec.capsule.api.ApiCallback;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.model.XkCourse;
import com.zenretec.capsule.player.PlayModelBuilder;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.dao.PlayHistoryEntityDao;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.thread.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class PlayController {
	private static PlayController instance;

	private String courseId;
	private String chapterId;
	private int startPosition;

	public static PlayController getInstance() {
		if (null == instance) {
			synchronized (PlayController.class) {
				if (null == instance) {
					instance = new PlayController();
				}
			}
		}
		return instance;
	}
	
	protected PlayController() { }

	public void play(String course_id, String play_chapter_id, int buyStatus) {
		// 保存 course_id play_chapter_id
		if (TextUtils.isEmpty(course_id) || TextUtils.isEmpty(play_chapter_id))
			return;

		// Set for every case that needs fresh server data: no playlist, a course or buy-status
		// mismatch, or a chapter missing from the playlist.
		boolean toRequest = false;

		boolean musicInited = MusicPlayer.hasPlaylist();
		if (!musicInited) {
			toRequest = true;
		} else {
			boolean courseSame = course_id.equals(MusicPlayer.getPlayingPlaylistId());
			// The loaded playlist is reused only when both this and the course id match.
			boolean buyStatusSame = buyStatus == MusicPlayer.getBuyStatus();
			if (courseSame && buyStatusSame) {
				// 开始暂停播放
				boolean chapterSame = play_chapter_id.equals(MusicPlayer.getCurrentTrackId());
				if (!chapterSame) {

					List<MusicTrack> marks2 = MusicPlayer.getPlaylist();
					int index = -1;
					if (marks2 != null) {
						// Linear search for the track whose mId equals the chapter id. A null
						// playlist also counts as not found.
						for (int i = 0; i < marks2.size(); ++i) {
							MusicTrack track2 = marks2.get(i);
							if (track2.mId != null && track2.mId.equals(play_chapter_id)) {
								index = i;
								break;
							}
						}
					}

					if (index != -1) {
						// 在音频列表里，继续播放
						MusicPlayer.playTrackAt(index, true);
					} else {
						// 不在音频列表里，请求数据
						toRequest = true;
					}
				} else {
					// 同一章节，暂停播放
					MusicPlayer.play();
				}
			} else {
				// course_id buyStatus 不一致，请求数据
				// 同一音频列表，记录时间
				if (course_id.equals(MusicPlayer.getPlayingPlaylistId()))
					this.startPosition = MusicPlayer.getCurrentIndex();
				toRequest = true;
			}
		}
		// startPosition survives only when the course id matches the playing playlist: the same
		// course with a changed buy status resumes at the current index. Any other course resets
		// it to 0.
		if (toRequest) {
			this.courseId = course_id;
			this.chapterId = play_chapter_id;
			// 记录的位置只属于同一音频列表
			if (!course_id.equals(MusicPlayer.getPlayingPlaylistId()))
				this.startPosition = 0;
			requestCourse();
		}
	}

	private Call<XKApiResponse<XkCourse>> request;

	private void requestCourse() {
		// Cancelling the pending call keeps an earlier, slower response from replacing the result
		// of the latest play call.
		if (request != null && !request.isCanceled()) {
			request.cancel();
			request = null;
		}

		request = ApiClient.getInstance().getCourseDetail(this.courseId);
		request.enqueue(new ApiCallback<XKApiResponse<XkCourse>>() {
			@Override
			public void onSuccess(Call<XKApiResponse<XkCourse>> call, Response<XKApiResponse<XkCourse>> response) {
				super.onSuccess(call, response);

				// chapterId is read when the response arrives, so it is the one set by the play
				// call that started this request.
				XkCourse course_from_server = response.body().data;

				PlayModel playModel = PlayModelBuilder.buildFromCourse(course_from_server, PlayController.this.chapterId);
				if (playModel == null) {
					Toast.makeText(IkkApp.appContext, "没有可播放的数据", Toast.LENGTH_LONG).show();
				} else {

					// A non-zero startPosition loads the model with false, then jumps to that
					// index if the new playlist is long enough. Position 0 goes through playModel
					// with true.
					if (PlayController.this.startPosition != 0) {
						MusicPlayer.playModel(playModel, false);
						List<MusicTrack> mPlaylist = MusicPlayer.getPlaylist();
						if (mPlaylist != null && PlayController.this.startPosition < mPlaylist.size())
							MusicPlayer.playTrackAt(PlayController.this.startPosition, true);
					} else {
						MusicPlayer.playModel(playModel, true);
					}

					// The database work runs on the ThreadManager pool instead of the callback
					// thread.
					ThreadManager.getInstance().post(new PlayDataSaver(playModel, course_from_server));
				}
			}

			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				Toast.makeText(IkkApp.appContext, "获取播放数据失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	static class PlayDataSaver implements Runnable {

		private PlayModel playModel;
		private XkCourse course;

		public PlayDataSaver(PlayModel playModel, XkCourse course) {
			this.playModel = playModel;
			this.course = course;
		}

		/**
		 * Each step has its own try, so a failed track restore still lets the course be saved.
		 * Exceptions from either step are dropped.
		 */
		public void run() {
			try {
				restoreTrackState(this.playModel);
			}catch (Exception e){
			}

			try {
				saveCourse(this.course);
			}catch (Exception e){
			}
		}

		private void restoreTrackState(PlayModel playModel) {

			List<MusicTrack> playlist = playModel.getPlaylist();
			String playlistId = playModel.getPlaylistId();
			// 数据库变更到具体某课程
			List<FileEntity> fileList = DaoHelper.getFileListByCourseUniId(EntityUtil.getCourseUniId(playlistId));
			Map<String, FileEntity> fileEntityMap = new HashMap<String, FileEntity>();
			for (FileEntity fileEntity : fileList) {
				fileEntityMap.put(fileEntity.getChapterUniId(), fileEntity);
			}
			try {

				PlayHistoryEntityDao playHistoryEntityDao = DBController.getDaoSession().getPlayHistoryEntityDao();
				// History rows are keyed by the raw chapter id, while file entries use the uni id
				// built from the playlist id and the track id.
				List<PlayHistoryEntity> list = playHistoryEntityDao.queryRaw("where COURSE_ID = ?", playlistId);
				Map<String, PlayHistoryEntity> chapterMap= new HashMap<String, PlayHistoryEntity>();
				for (PlayHistoryEntity obj : list) {
                    chapterMap.put(obj.chapterId, obj);
				}
				for (int i = 0; i < playlist.size(); ++i) {
					MusicTrack track = playlist.get(i);
					String chapter_id = EntityUtil.getChapterUniId(playlistId, track.mId);
					if (fileEntityMap.containsKey(chapter_id)) {
						FileEntity fileEntity = fileEntityMap.get(chapter_id);
						track.filePath = fileEntity.getPath();
						track.fileTotal = fileEntity.getTotal();
						track.fileFinished = fileEntity.getFinished();
						track.fileState = fileEntity.getState();
						track.fileUpdateTime = fileEntity.getUpdateTime();
					}
					if (chapterMap.containsKey(track.mId)) {
                        // Tracks in the playModel's playlist are changed in place. A track with no
                        // file or history entry keeps its values.
                        track.recordPlayPosition = chapterMap.get(track.mId).playTime;
                    }
				}
			}catch (Exception e){
                e.printStackTrace();
			}
		}

		/**
		 * 保存课程到数据库
		 */
		private void saveCourse(XkCourse courseForServer) {
			// 数据库课程
			CourseEntity course = EntityUtil.parseCourse(courseForServer);
			// 是否购买
			boolean isVip = course.getIsBuy() == 1;
			// 章节
			List<ChapterEntity> chapters = course.chapters ;
			List<ChapterEntity> temp = new ArrayList<ChapterEntity>();
			for (int i = 0; i < chapters.size(); i++) {
				ChapterEntity chapter = chapters.get(i);
				// 是否试听
				boolean auditioned = chapter.getAudition() == 1;
				// A chapter is dropped when it is neither bought nor an audition, or when it has
				// no audio URL; e.g. an unbought course keeps only audition chapters that have
				// audio.
				if ((!isVip && !auditioned) || chapter.getAudioUrl() == null) {
					temp.add(chapter);
				}
			}
			// This edits course.chapters itself, so the filtered list is the one saved below.
			chapters.removeAll(temp);
			DaoHelper.insertOrUpdateCourse(course);
			if (course.getTradeType() == 3) {
				DaoHelper.insertOrUpdateChapterList(chapters);
			} else {
				DaoHelper.deleteAndInsertChapterList(chapters);
			}
			DaoHelper.clearDaoSession();
		}
	}
}
