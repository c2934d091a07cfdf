/*
 * Runs the offline downloads screen on BaseView's lifecycle. init inflates the layout and finds
 * the list and storage views, and setListener attaches the group, scroll and child listeners.
 * onStart always queries the database, while onResume refreshes the storage bar and reloads only
 * on request. The title and bottom bars call handler2 to toggle selection mode, allSelect to mark
 * or clear everything, and handlerSelect to delete the marks. The package-private fields are the
 * state shared with the listeners, MyExpandableAdapter, OffLineDataTask and OffLineViewHandler.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.ViewDbHelper;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.BottomBtnHandler;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Offline list screen. Groups come from courseInfos and each group's children from classesMap
 * under that group's getCourseId(). OffLineDataTask replaces both lists each time it runs.
 */
public class OffLineView extends BaseView implements
		BottomBtnHandler, TitleBtnHandler {
	private static final int UPDATAUI = 0;
	private static final int QUERY_IN_DATABASE = 1;
	private static final int DELETE_IN_DATABASE = 2;
	private TextView sdcard_tv;
	private ProgressBar sdcard_pb;
	/**
	 * getAvailSize writes this as the percentage of storage used, so it must be read only after
	 * that call.
	 */
	private int sdcardProgress;
	ExpandableListView elv;
	MyExpandableAdapter adapter;
	List courseInfos;
	Map classesMap;
	/**
	 * True while selection mode is on; checkboxes show, and taps on lessons mark them instead of
	 * playing them.
	 */
	boolean visibleCB;
	/**
	 * Count of checked lessons shown in the bottom bar, kept by the child click listener and
	 * allSelect.
	 */
	int selecedCount;
	long lastClickTime;
	String class_Count;
	boolean isscrolling;
	boolean isOnPause=false;//记录当前界面是否位于前端，
	/**
	 * Set by OffLineDataTask.onPreExecute and dismissed by OffLineViewHandler or handler1.
	 */
	Dialog loadingDialog;
	/**
	 * OffLineDataTask sends messages here with what 0, the value of UPDATAUI.
	 */
	Handler handle = new OffLineViewHandler(this);

	public OffLineView(Context c, Bundle bundle) {
		super(c, bundle);
	}

	@Override
	public void handler1() {
		loadingDialog.dismiss();
		
	}

	@Override
	public void handler2() {
		// Only attached lesson rows are updated here; rows bound later follow visibleCB through
		// getChildView.
		visibleCB = !visibleCB;
		int count = elv.getChildCount();
		View v;
		Object o;
		for (int i = 0; i < count; i++) {
			v = elv.getChildAt(i);
			o = v.getTag();
			if (o instanceof ChildrenViewHolder) {
				if (visibleCB) {
					((ChildrenViewHolder) o).cb.setVisibility(View.VISIBLE);
				} else {
					((ChildrenViewHolder) o).cb.setVisibility(View.GONE);
				}
			}
		}
		// Leaving selection mode with marks pending calls allSelect, which clears every mark
		// because selecedCount is not zero.
		if (!visibleCB && selecedCount > 0) {
			allSelect();
		}
	}

	@Override
	public void handlerSelect() {
		// The count drops to zero at once; which items go is decided by their flags in
		// OffLineDataTask.
		selecedCount = 0;
		BottomManager.getInstrance()
				.changeHandle_selected_content(selecedCount);
		handlerData(DELETE_IN_DATABASE);
	}

	@Override
	public void allSelect() {
		// Works as a toggle: with nothing marked it marks every group and lesson, otherwise it
		// clears them all.
		boolean parentY = true;
		if (selecedCount != 0) {
			parentY = false;
		}
		int count = elv.getChildCount();

		for (int i = 0; i < count; i++) {
			Object o = elv.getChildAt(i).getTag();
			if (o instanceof ChildrenViewHolder) {
				((ChildrenViewHolder) o).cb.setChecked(parentY);
			}
		}
		// With 3 groups of 2 lessons and a count of 0, marking adds 6; when clearing, the
		// decrements are thrown away and the count is set to 0 below.
		Iterator iter = courseInfos.iterator();
		while (iter.hasNext()) {
			com.zenronex.ikk.a.ClassItem parentCi = (com.zenronex.ikk.a.ClassItem) iter.next();
			parentCi.setChecked(parentY);
			parentCi.setGroupChecked(parentY);
			List<com.zenronex.ikk.a.ClassItem> childCis = (List<com.zenronex.ikk.a.ClassItem>) classesMap.get(parentCi
					.getCourseId());
			Iterator childIter = childCis.iterator();
			while (childIter.hasNext()) {
				com.zenronex.ikk.a.ClassItem ci = (com.zenronex.ikk.a.ClassItem) childIter.next();
				ci.setChecked(parentY);
				if(parentY){
					selecedCount++;
				}else{
					selecedCount--;
				}
				
			}
		}
		if(!parentY){
			selecedCount=0;
		}
		BottomManager.getInstrance()
				.changeHandle_selected_content(selecedCount);
	}

	private String getAvailSize(String path) {

		long allSize;
		long availSize;
		String stateString = Environment.getExternalStorageState();
		if (stateString.equals(Environment.MEDIA_MOUNTED)) {
			StatFs sf = new StatFs(path);
			if (sf == null) {
				return null;
			}
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// Sizes are block counts times block size; with 1000 blocks of 4096 bytes and 250
			// available, used is 750 blocks and sdcardProgress is 75.
			availSize = availCount * blockSize;
			allSize = blockCount * blockSize;
		} else {
			availSize = 0;
			allSize = 0;
		}
		long used = allSize - availSize;
		// Unmounted storage gives zero sizes, and the divisor of 1 then yields 0 percent rather
		// than a division by zero.
		sdcardProgress = (int) (100 * used / (allSize > 0 ? allSize : 1));
		String s = context.getResources().getString(R.string.sdcard_progressContent);
		String[] searchList = new String[] {"SDCARD_MAX","SDCARD_TOTAL"};
		String[] replacementList = new String[] { Formatter.formatFileSize(context, allSize), Formatter.formatFileSize(context, availSize)};
		// SDCARD_MAX gets the total size and SDCARD_TOTAL the available size, each formatted by
		// Formatter.formatFileSize.
		s =StringUtils.replaceEach(s, searchList, replacementList);
		return s;
	}

	@Override
	protected void init() {
		showMiddle = (ViewGroup) View.inflate(context,R.layout.offline_layout, null);
		elv = (ExpandableListView) findViewById(R.id.elv);
		elv.setGroupIndicator(null);
		sdcard_pb = (ProgressBar) findViewById(R.id.pb_space);
		sdcard_tv = (TextView) findViewById(R.id.tv_space);
		class_Count=context.getString(R.string.class_Count);
		
	}

	@Override
	protected void setListener() {
		elv.setOnGroupClickListener(new MyElistViewOnGroupClickListener(this));
		elv.setOnScrollListener(new MyEListViewOnScrollListener(this));
		elv.setOnChildClickListener(new MyElistViewOnChildClickListener(this));

	}

	/**
	 * 通过该函数展示页面，及处理相关事务，如展示sdcard使用情况，是否需要在此更新数据
	 */
	@Override
	public void onResume(int resumeType) {
		isOnPause=false;
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// getAvailSize runs first because it sets sdcardProgress, which the next lines read.
		String avail = getAvailSize(path);
		sdcard_tv.setText(avail);
		sdcard_pb.setProgress(sdcardProgress);
		if (visibleCB) {// 若从后台回来隐藏选择框，则要根据当前选项状态更新数据和图片
			BottomManager bottomManger = BottomManager.getInstrance();
			bottomManger.showOtherBottom();
			bottomManger.changeHandle_selected_content(selecedCount);
			TitleManager us = TitleManager.getInstance();
			us.set_bt_edit_text(R.string.cancle);
			us.set_Btn_edit_isCilicked(true);
		}
		// Reloads only when ViewGlobals.reloadOffline is set. onStart clears it and always queries, and a finished
		// query clears it again.
		if (ViewGlobals.reloadOffline) {
			handlerData(QUERY_IN_DATABASE);
		}
		// adapter stays null until OffLineViewHandler handles the first finished query.
		if (adapter != null) {
			if (adapter.getGroupCount() > 0) {// 判断是否有显示下载课程，有则使按钮触发动作
				TitleManager.getInstance().set_bt_edit_enable(true);
			} else {
				TitleManager.getInstance().set_bt_edit_enable(false);
			}
		}
		// A resumeType of 0 redraws the current data.
		if (resumeType == 0 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume(resumeType);
	}

	@Override
	public void onStart() {
		ViewGlobals.reloadOffline = false;
		handlerData(QUERY_IN_DATABASE);
		super.onStart();
	}

	@Override
	public int getMyId() {
		return 40;
	}

	@Override
	public void onPause() {
		// isOnPause stops the listeners and the task from showing toasts. visibleCB and
		// selecedCount are kept so onResume can restore the bars.
		isOnPause=true;
		if (visibleCB) {
			BottomManager.getInstrance()
					.changeHandle_selected_content(0);
			TitleManager us = TitleManager.getInstance();
			us.set_bt_edit_text(R.string.edit);
			us.set_Btn_edit_isCilicked(false);
		}
		super.onPause();
	}

	/**
	 * taskType is QUERY_IN_DATABASE (1) or DELETE_IN_DATABASE (2). OffLineDataTask compares
	 * against these literal numbers.
	 */
	private void handlerData(int taskType) {
		ViewDbHelper vd = new ViewDbHelper(context);
		new OffLineDataTask(this, taskType, vd).execute();
	}
}
