/*
 * Runs the offline screen's database work off the UI thread. Type 1 loads finished downloads and
 * fills each lesson's videos from HistoryDao; type 2 deletes what the user marked and then loads
 * again. onPreExecute stores a loading dialog in owner.loadingDialog, and doInBackground fills the
 * task's own lists. onPostExecute moves those lists into owner and sends message 0 through
 * owner.handle, where OffLineViewHandler redraws and dismisses that dialog. Type 2 reads
 * owner.courseInfos and classesMap on the worker thread, so the checked and group-checked flags
 * set by the listeners and allSelect decide what is deleted.
 */
package com.zenronex.ikk.view;

import android.os.AsyncTask;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.DownloadState;
import com.zenronex.ikk.a.ClassVideo;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.ViewDbHelper;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class OffLineDataTask extends AsyncTask<Void, Void, Void> {
	private final ViewDbHelper engine;
	private final int type;
	/**
	 * Results stay here until onPostExecute hands them to owner; any type other than 1 or 2 leaves
	 * them null and unused.
	 */
	private List courseInfos;
	private Map classesMap;
     final  OffLineView owner;
     OffLineDataTask(OffLineView owner,int taskType,ViewDbHelper vd){
    	 this.owner=owner;
    	 type=taskType;
    	 engine=vd;
     }
	@Override
	protected void onPreExecute() {
		owner.loadingDialog = LoadingDialogs.showLoading(owner.context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Void doInBackground(Void... params) {
		if (type == 1) {
			// Index 0 of the result holds the group list and index 1 the map from getCourseId() to
			// children.
			List result = engine.getDownloads(DownloadState.DONE);
			courseInfos = (List) result.get(0);
			classesMap = (Map) result.get(1);
			// Every group's getCourseId() needs a list in classesMap; a missing key throws here.
			Iterator<com.zenronex.ikk.a.ClassItem> iter = courseInfos.iterator();
			while (iter.hasNext()) {
				com.zenronex.ikk.a.ClassItem ci = iter.next();
				List<com.zenronex.ikk.a.ClassItem> childCis = (List<com.zenronex.ikk.a.ClassItem>) classesMap
						.get(ci.getCourseId());
				Iterator<com.zenronex.ikk.a.ClassItem> childIter = childCis.iterator();
				while (childIter.hasNext()) {
					com.zenronex.ikk.a.ClassItem child = childIter.next();
					// Each child is looked up by its getCid() as a string; when no record is
					// found, the child keeps the videos getDownloads gave it.
					com.zenronex.ikk.a.ClassItem jsonObj = new com.zenronex.ikk.b.HistoryDao(owner.context)
							.find(String.valueOf(child.getCid()));
					if (jsonObj != null) {
						child.setVideos(jsonObj.getVideos());
					}
				}
			}
			return null;
		} else if (type == 2) {
			// ViewGlobals.isDeletingDownloads stays true for the whole delete and is cleared in onPostExecute.
			ViewGlobals.isDeletingDownloads = true;
			Iterator<com.zenronex.ikk.a.ClassItem> iter = owner.courseInfos.iterator();
			List<Integer> vids = new ArrayList<Integer>();
			com.zenronex.ikk.a.ClassItem ci;
			ClassVideo vi;
			ViewDbHelper dbHelper = new ViewDbHelper(owner.context);
			while (iter.hasNext()) {
				ci = iter.next();
				// A marked group is removed whole, and the files of all its children go regardless
				// of each child's own mark. Otherwise only children with isChecked() true are removed, and
				// their getCid() ids are collected for one batch call.
				if (ci.isGroupChecked()) {// 删除父项
					dbHelper.deleteCourse(ci.getCourseId(),  DownloadState.DONE);
					List<com.zenronex.ikk.a.ClassItem> children = (List<com.zenronex.ikk.a.ClassItem>) owner.classesMap
							.get(ci.getCourseId());
					Iterator<com.zenronex.ikk.a.ClassItem> citer = children.iterator();
					while (citer.hasNext()) {
						// ci is reused for the children here; the outer loop reassigns it from
						// iter on its next pass.
						ci = citer.next();
						List<ClassVideo> vis = (List<ClassVideo>) ci.getVideos();
						Iterator<ClassVideo> viter = vis.iterator();
						while (viter.hasNext()) {
							vi = viter.next();
							 com.zenronex.ikk.f.ExternalStorage.deleteVideo(owner.context,
									vi.getName());
						}
					}
					
				} else {
					List<com.zenronex.ikk.a.ClassItem> children = (List<com.zenronex.ikk.a.ClassItem>) owner.classesMap
							.get(ci.getCourseId());
					Iterator<com.zenronex.ikk.a.ClassItem> citer = children.iterator();
					while (citer.hasNext()) {
						ci = citer.next();
						if (ci.isChecked()) {
							List<ClassVideo> vis = (List<ClassVideo>) ci.getVideos();
							Iterator<ClassVideo> viter = vis.iterator();
							while (viter.hasNext()) {
								vi = viter.next();
							 com.zenronex.ikk.f.ExternalStorage.deleteVideo(owner.context,
										vi.getName());
							}
							vids.add(Integer.valueOf(ci.getCid()));
						}
					}
				}
			}
			if (vids != null && vids.size() > 0) {
				// Checked children are removed in one deleteClasses call, made only when at least
				// one was collected.
				dbHelper.deleteClasses(vids);
			}
			// Reloading after the delete makes the lists handed to owner match the database.
			List result = dbHelper.getDownloads(DownloadState.DONE);
			courseInfos = (List) result.get(0);
			classesMap = (Map) result.get(1);
			return null;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (type == 1 || type == 2) {
			owner.courseInfos = courseInfos;
			owner.classesMap = classesMap;
		}
		// Only a query clears ViewGlobals.reloadOffline.
		if (type == 1) {
			ViewGlobals.reloadOffline = false;
		}
		owner.handle.sendEmptyMessage(0);
		// A delete that left no courses returns the bottom bar to its common state, calls
		// TitleManager's bt_edit_click, and leaves selection mode.
		if ((owner.courseInfos == null || owner.courseInfos.size() <= 0)
				&& type == 2) {
			BottomManager.getInstrance().showCommonBottom();
			TitleManager.getInstance().bt_edit_click();
			owner.visibleCB = false;
		}
		if (type == 2) {
			ViewGlobals.isDeletingDownloads = false;
			if(!owner.isOnPause){//在没有回收的界面发出删除提示
				owner.myToast.showToast(R.string.tips_deleteOk);	
			}
		}
	}

}
