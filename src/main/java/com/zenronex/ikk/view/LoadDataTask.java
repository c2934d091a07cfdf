package com.zenronex.ikk.view;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.e;
import com.zenronex.ikk.a.h;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.b;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 2 deletes the checked entries in doInBackground. Any other type skips the work, but
 * onPostExecute still restarts the service and shows the toast.
 */
class LoadDataTask extends AsyncTask<Void, Void, Void> {

	final DownloadingView owner;

	private final int type;

	private List<com.zenronex.ikk.a.b> removedCourses = new ArrayList<com.zenronex.ikk.a.b>();

	private List<com.zenronex.ikk.a.b> removedClasses = new ArrayList<com.zenronex.ikk.a.b>();

	LoadDataTask(DownloadingView view,int type) {
		owner = view;
		this.type=type;
	}

	protected Void doInBackground(Void... params) {

		// 删除选中的课程和课时
		if (type == 2) {
			// Set for the whole delete and cleared in onPostExecute.
			ViewGlobals.isDeletingDownloads = true;
			List<Integer> hasDeleted_cids = new ArrayList<Integer>();
			List<com.zenronex.ikk.a.b> hasDeleted_couseInfo_list = new ArrayList<com.zenronex.ikk.a.b>();
			List<com.zenronex.ikk.a.b> hasDeleted_classesInfo_list = new ArrayList<com.zenronex.ikk.a.b>();
			b ciDao = new b(owner.context);

			// 先将选中的条目标记为删除
			for (com.zenronex.ikk.a.b courseInfo : (List<com.zenronex.ikk.a.b>) owner.courseInfos) {
				// A course whose n() is set goes away whole. Its children are marked DELETE but
				// not added to hasDeleted_cids; the course goes through ciDao.a instead.
				if (courseInfo.n()) {
					hasDeleted_couseInfo_list.add(courseInfo);
					for (com.zenronex.ikk.a.b classesInfo : (List<com.zenronex.ikk.a.b>) owner.classesMap.get(courseInfo.f())) {
						classesInfo.a(false);
						classesInfo.a(e.DELETE);
					}
				} else {

					for (com.zenronex.ikk.a.b classesInfo : (List<com.zenronex.ikk.a.b>) owner.classesMap.get(courseInfo.f())) {
						// Otherwise only children with e() set are removed, and their l() values
						// are collected for one batch call.
						if (classesInfo.e()) {
							classesInfo.a(false);
							classesInfo.a(e.DELETE);
							hasDeleted_classesInfo_list.add(classesInfo);
							hasDeleted_cids.add(classesInfo.l());

						}
					}

				}

			}

			// Removal happens after the marking loops so courseInfos is not modified while being
			// iterated.
			for (com.zenronex.ikk.a.b courseInfo : hasDeleted_couseInfo_list) {

				for (com.zenronex.ikk.a.b classesInfo : (List<com.zenronex.ikk.a.b>) owner.classesMap.get(courseInfo.f())) {

					for (h resource : (List<h>) classesInfo.t()) {
						// Each resource of every child is passed to f.b.a before the course leaves
						// the lists.
						com.zenronex.ikk.f.b.a(owner.context, resource.b());
					}

				}

				ciDao.a(courseInfo.f(), e.NO_DONE);

			}

			for (com.zenronex.ikk.a.b classesInfo : hasDeleted_classesInfo_list) {

				for (h resource : (List<h>) classesInfo.t()) {
					com.zenronex.ikk.f.b.a(owner.context, resource.b());
				}

			}
			removedCourses = hasDeleted_couseInfo_list;
			removedClasses = hasDeleted_classesInfo_list;

			// ciDao.b is called only when at least one child was removed on its own.
			if (hasDeleted_cids.size() > 0) {
				ciDao.b(hasDeleted_cids);
			}
			// Delays onPostExecute by one second after the delete.
			SystemClock.sleep(1000);
		}

		return null;
	}

	/**
	 * If no groups remain, edit mode is closed and both title buttons are disabled. The toast
	 * appears only while the screen is not paused.
	 */
	protected void onPostExecute(Void result) {
		for (com.zenronex.ikk.a.b courseInfo : removedCourses) {
			owner.courseInfos.remove(courseInfo);
			owner.classesMap.remove(courseInfo.f());
		}
		for (com.zenronex.ikk.a.b classesInfo : removedClasses) {
			((List<com.zenronex.ikk.a.b>) owner.classesMap.get(classesInfo.f())).remove(classesInfo);
		}
		ViewGlobals.isDeletingDownloads = false;
		owner.loadingDialog.dismiss();
		owner.reStartDownloadService();
		owner.adapter.notifyDataSetChanged();
		owner.isUpdateUI = true;
		TitleManager.getInstance().set_bt_edit_enable(true);
		TitleManager.getInstance().set_bt_all_pause_enable(true);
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

	@Override
	protected void onPreExecute() {
		// Stops broadcast row updates before the lists change.
		owner.isUpdateUI = false;
		owner.loadingDialog.show();
	}
}
