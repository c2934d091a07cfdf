/*
 * Runs on the handler's thread and binds the download service's course list and class map into
 * DownloadingView. Message 0 rebinds after a broadcast asks for a refresh, expands every group and
 * turns row updates back on. INIT_DATA does the first load or a reload. It also sets the title-bar
 * buttons and the SD card bar, and clears the reload flag.
 */
package com.zenronex.ikk.view;

import android.os.Handler;

import com.zenronex.ikk.R;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.service.DownloadService;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.ArrayList;
import java.util.HashMap;

class DownloadHandler extends Handler {

	final DownloadingView owner;

	DownloadHandler(DownloadingView listView) {
		owner = listView;
	}

	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 0:// 设置数据
			
			// Assigns the service's static collections by reference, so the view works on the same
			// lists the service changes.
			owner.courseInfos = DownloadService.downloadingCourses;
			owner.classesMap = DownloadService.downloadingClasses;
			BottomManager.getInstrance().setDownloadCount(owner.courseInfos.size() < 0 ? 0 : owner.courseInfos.size());
			// The adapter is created on the first message only; later messages just notify it.
			if (owner.adapter == null) {
				owner.setEmptyView(owner.elv, R.drawable.empty_tips_view);
				owner.adapter = new ExpandableAdapter(owner);
				owner.elv.setAdapter(owner.adapter);
			} else {
				owner.adapter.notifyDataSetChanged();
			}

			for (int i = 0; i < owner.adapter.getGroupCount(); i++) {
				owner.elv.expandGroup(i);
			}

			if (owner.loadingDialog != null) {
				owner.loadingDialog.dismiss();
			}
			
			
			
			owner.isUpdateUI = true;
			break;
		case DownloadingView.INIT_DATA:
			
			// While isLoadingData is true, DownloadReceiver drops incoming broadcasts.
			owner.isLoadingData = true;

			owner.courseInfos = DownloadService.downloadingCourses;
			owner.classesMap = DownloadService.downloadingClasses;
			if (owner.courseInfos == null || owner.classesMap == null) {
				owner.courseInfos = new ArrayList();
				owner.classesMap = new HashMap();
			}

			TitleManager.getInstance().set_bt_all_pause_enable(true);
			TitleManager.getInstance().set_bt_edit_enable(true);

			// With no courses, pause-all and edit are disabled. Otherwise changedAll_puase_state
			// picks the pause-all label from the items' states.
			if (owner.courseInfos.size() <= 0) {
				TitleManager.getInstance().changen_all_pause_text(R.string.header_titlebar_allpause);
				TitleManager.getInstance().set_bt_all_pause_enable(false);
				TitleManager.getInstance().set_bt_edit_enable(false);
			} else {
				owner.changedAll_puase_state();
			}
			BottomManager.getInstrance().setDownloadCount(owner.courseInfos.size());
			if (owner.adapter == null) {
				owner.setEmptyView(owner.elv, R.drawable.empty_tips_view);
				owner.adapter = new ExpandableAdapter(owner);
				owner.elv.setAdapter(owner.adapter);
			} else {
				owner.adapter.notifyDataSetChanged();
			}

			for (int i = 0; i < owner.adapter.getGroupCount(); i++) {
				owner.elv.expandGroup(i);
			}

			owner.setSdcard_pb();
			
			ViewGlobals.reloadDownloading = false;
			owner.loadingDialog.dismiss();
			
			owner.isLoadingData = false;
			break;
		default:
			break;
		}

	};
}
