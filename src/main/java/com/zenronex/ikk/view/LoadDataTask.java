/*
 * Deletes the items checked in DownloadingView. onPreExecute turns row updates off and shows the
 * loading dialog. For type 2 only, doInBackground marks the chosen items DELETE, deletes their
 * video files and database rows, and records what was removed. onPostExecute then removes those
 * items from the shared lists on the UI thread, restarts DownloadService and redraws. It leaves
 * selection mode when no groups remain.
 */
package com.zenronex.ikk.view;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.DownloadState;
import com.zenronex.ikk.a.ClassVideo;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.ViewDbHelper;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.ArrayList;
import java.util.List;

class LoadDataTask extends AsyncTask<Void, Void, Void> {

	final DownloadingView owner;

	private final int type;

	/**
	 * Filled by doInBackground and read by onPostExecute; when they stay empty, onPostExecute
	 * removes nothing.
	 */
	private List<com.zenronex.ikk.a.ClassItem> removedCourses = new ArrayList<com.zenronex.ikk.a.ClassItem>();

	private List<com.zenronex.ikk.a.ClassItem> removedClasses = new ArrayList<com.zenronex.ikk.a.ClassItem>();

	LoadDataTask(DownloadingView view,int type) {
		owner = view;
		this.type=type;
	}

	protected Void doInBackground(Void... params) {

		// 删除选中的课程和课时
		if (type == 2) {
			ViewGlobals.isDeletingDownloads = true;
			List<Integer> hasDeleted_cids = new ArrayList<Integer>();
			List<com.zenronex.ikk.a.ClassItem> hasDeleted_couseInfo_list = new ArrayList<com.zenronex.ikk.a.ClassItem>();
			List<com.zenronex.ikk.a.ClassItem> hasDeleted_classesInfo_list = new ArrayList<com.zenronex.ikk.a.ClassItem>();
			ViewDbHelper ciDao = new ViewDbHelper(owner.context);

			// 先将选中的条目标记为删除
			for (com.zenronex.ikk.a.ClassItem courseInfo : (List<com.zenronex.ikk.a.ClassItem>) owner.courseInfos) {
				// A course whose isGroupChecked() is set goes away whole. Its children are marked DELETE but
				// not added to hasDeleted_cids; the course goes through ciDao.deleteCourse instead.
				if (courseInfo.isGroupChecked()) {
					hasDeleted_couseInfo_list.add(courseInfo);
					for (com.zenronex.ikk.a.ClassItem classesInfo : (List<com.zenronex.ikk.a.ClassItem>) owner.classesMap.get(courseInfo.getCourseId())) {
						classesInfo.setChecked(false);
						classesInfo.setState(DownloadState.DELETE);
					}
				} else {

					for (com.zenronex.ikk.a.ClassItem classesInfo : (List<com.zenronex.ikk.a.ClassItem>) owner.classesMap.get(courseInfo.getCourseId())) {
						// Otherwise only children with isChecked() set are removed, and their getCid() values
						// are collected for one batch call.
						if (classesInfo.isChecked()) {
							classesInfo.setChecked(false);
							classesInfo.setState(DownloadState.DELETE);
							hasDeleted_classesInfo_list.add(classesInfo);
							hasDeleted_cids.add(classesInfo.getCid());

						}
					}

				}

			}

			for (com.zenronex.ikk.a.ClassItem courseInfo : hasDeleted_couseInfo_list) {

				for (com.zenronex.ikk.a.ClassItem classesInfo : (List<com.zenronex.ikk.a.ClassItem>) owner.classesMap.get(courseInfo.getCourseId())) {

					for (ClassVideo resource : (List<ClassVideo>) classesInfo.getVideos()) {
						// Each resource of every child is passed to ExternalStorage.deleteVideo before the course leaves
						// the lists.
						com.zenronex.ikk.f.ExternalStorage.deleteVideo(owner.context, resource.getName());
					}

				}

				ciDao.deleteCourse(courseInfo.getCourseId(), DownloadState.NO_DONE);

			}

			for (com.zenronex.ikk.a.ClassItem classesInfo : hasDeleted_classesInfo_list) {

				for (ClassVideo resource : (List<ClassVideo>) classesInfo.getVideos()) {
					com.zenronex.ikk.f.ExternalStorage.deleteVideo(owner.context, resource.getName());
				}

			}
			// Only references are kept here; the shared lists the adapter reads are changed later,
			// on the UI thread.
			removedCourses = hasDeleted_couseInfo_list;
			removedClasses = hasDeleted_classesInfo_list;

			// ciDao.deleteClasses is called only when at least one child was removed on its own.
			if (hasDeleted_cids.size() > 0) {
				ciDao.deleteClasses(hasDeleted_cids);
			}
			// The one-second sleep keeps the loading dialog up for at least that long.
			SystemClock.sleep(1000);
		}

		return null;
	}

	/**
	 * Runs for every type. With empty removal lists it still dismisses the dialog, restarts the
	 * service and shows the toast.
	 */
	protected void onPostExecute(Void result) {
		for (com.zenronex.ikk.a.ClassItem courseInfo : removedCourses) {
			// Whole courses leave both the group list and the map. Single children are then
			// removed from the list under their getCourseId(), which must match the map key.
			owner.courseInfos.remove(courseInfo);
			owner.classesMap.remove(courseInfo.getCourseId());
		}
		for (com.zenronex.ikk.a.ClassItem classesInfo : removedClasses) {
			((List<com.zenronex.ikk.a.ClassItem>) owner.classesMap.get(classesInfo.getCourseId())).remove(classesInfo);
		}
		ViewGlobals.isDeletingDownloads = false;
		owner.loadingDialog.dismiss();
		owner.reStartDownloadService();
		owner.adapter.notifyDataSetChanged();
		owner.isUpdateUI = true;
		TitleManager.getInstance().set_bt_edit_enable(true);
		TitleManager.getInstance().set_bt_all_pause_enable(true);
		// With no groups left, selection mode ends: the bottom bar goes back to common and
		// bt_edit_click is called. Edit and pause-all are disabled and visibleCB is cleared.
		if (owner.adapter.getGroupCount() <= 0) {
			ViewGlobals.hasDownloading = false;
			BottomManager.getInstrance().showCommonBottom();
			TitleManager.getInstance().bt_edit_click();
			TitleManager.getInstance().set_bt_edit_enable(false);
			owner.visibleCB = false;
			TitleManager.getInstance().set_bt_all_pause_enable(false);
		}

		if (!owner.isOnPause) {
			owner.myToast.showToast(R.string.delected_complete);
		}

	};

	/**
	 * Runs on the UI thread before the background work; loadingDialog must already exist.
	 */
	@Override
	protected void onPreExecute() {
		owner.isUpdateUI = false;
		owner.loadingDialog.show();
	}
}
