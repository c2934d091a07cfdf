/*
 * A screen that lists the class items held in ViewGlobals.classList with checkboxes, so the user
 * can pick video items not yet downloaded and queue them. onResume shows a loading dialog and
 * either refreshes each item's download state from the database on an AsyncTask or redraws the
 * list directly; both paths end in the UPDATEUI message, which builds or refreshes the adapter and
 * dismisses the dialog. Row clicks and allSelect keep selecedCount and the bottom bar in step with
 * the items' checked flags. handlerSelect collects the checked items on a worker thread, and its
 * DOWNLOAD message leaves the screen and starts DownloadService.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.DownloadState;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.service.DownloadService;
import com.zenronex.ikk.view.custom.MyListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.BottomBtnHandler;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadList extends  BaseView implements BottomBtnHandler{

	MyListView lv;
	MyAdapter adapter;
	/**
	 * Holds the same list object as ViewGlobals.classList; checked flags and states are set on its
	 * items in place.
	 */
	List class_list;
	/**
	 * 等待对话框
	 */
	Dialog loadingDialog;
	/**
	 * Set in onPause and cleared in onResume; the DOWNLOAD branch reads it to skip the toast when
	 * this page is no longer shown.
	 */
	boolean isOnPause = false;

	public DownloadList(Context con, Bundle state) {
		super(con, state);
	}

	@Override
	protected void init() {
		showMiddle = (ViewGroup) View
				.inflate(context, R.layout.markmanager, null);
		lv = (MyListView) findViewById(R.id.lv_markmanager);
	}

	@Override
	protected void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only enabled rows reach here (see isEnabled), so only type 2 items in NO_DONE
				// state are toggled; the flipped checkbox value is copied into the item so the
				// model and row agree, e.g. two checked plus one click gives a count of 3.
				CheckBox cb = (CheckBox) view.findViewById(R.id.cbox_item_layout);

				cb.setChecked(!cb.isChecked());
				((ClassItem) class_list.get(position)).setChecked(cb.isChecked());

				if (cb.isChecked()) {
					selecedCount++;
				} else {
					selecedCount--;
				}
				BottomManager.getInstrance().changeHandle_selected_content(selecedCount);
			}
		});

	}

	@Override
	public void onPause() {
		isOnPause = true;
		// 离开页面时清除已有的选择
		if (selecedCount > 0) {
			// With a nonzero count allSelect takes its clearing branch, unchecking every item and
			// setting the count back to 0.
			allSelect();
		}
		super.onPause();
	}

	@Override
	public void onResume(int resumeType) {
		isOnPause = false;
		// This dialog is dismissed by the UPDATEUI branch of the handler, which both paths below
		// end in.
		loadingDialog = LoadingDialogs.showLoading(context);
		// The list is reloaded only when ViewGlobals.classList is a different object from the one already held,
		// since this is a reference check and not a content check. Otherwise the existing list is
		// just redrawn.
		if (class_list == null || class_list != ViewGlobals.classList) {
			class_list = ViewGlobals.classList;
			// The count restarts for the new list; the items' own checked flags are not changed
			// here.
			selecedCount = 0;
			caseClassDownloadState();
		} else {
			handler.sendEmptyMessage(UPDATEUI);
		}
		TitleManager.getInstance().changeTitle(R.string.download);

		super.onResume(resumeType);
	}

	/**
	 * Number of checked items, changed by row clicks, allSelect and handlerSelect's worker thread,
	 * and shown in the bottom bar by the handler.
	 */
	int selecedCount;

	@Override
	public void allSelect() {
		// Works as a toggle: with no selection it selects every eligible item, otherwise it clears
		// all, e.g. a count of 3 becomes 0.
		boolean isAllSelect = false;
		if (selecedCount == 0) {
			isAllSelect = true;
		} else {
			isAllSelect = false;
		}
		// Only the rows currently on screen are set directly, including rows whose checkbox is
		// hidden; other rows pick up item.isChecked when getView binds them.
		int visiableCount = lv.getChildCount();
		for (int i = 0; i < visiableCount; i++) {
			CheckBox cb = (CheckBox) lv.getChildAt(i).findViewById(R.id.cbox_item_layout);
			cb.setChecked(isAllSelect);
		}

		for (ClassItem item : (List<ClassItem>) class_list) {
			if (!isAllSelect) {
				item.setChecked(isAllSelect);
			} else if (isAllSelect && item.getVideoType() == 2 && item.getState() == DownloadState.NO_DONE) {
				item.setChecked(isAllSelect);
				selecedCount++;
			}
		}
		if (!isAllSelect)
			selecedCount = 0;
		BottomManager.getInstrance().changeHandle_selected_content(selecedCount);

	}

	protected static final int UPDATEUI = 0;
	protected static final int DOWNLOAD = 1;

	/**
	 * Bound to the looper of the thread that constructs this view, so messages posted from the
	 * AsyncTask and the worker thread are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATEUI:

				BottomManager.getInstrance().changeHandle_selected_content(selecedCount);
				// The adapter is made once on the first UPDATEUI; later passes only notify it, and
				// both scroll back to the top.
				if (adapter == null) {
					adapter = new MyAdapter();
					lv.setAdapter(adapter);
					lv.setSelection(0);
				} else {
					adapter.notifyDataSetChanged();
					lv.setSelection(0);

				}
				loadingDialog.dismiss();
				break;
			case DOWNLOAD:
				// Runs after handlerSelect's worker has stored and saved the selection, so the
				// count shown here is 0; the service is told to update its list only after goBack.
				loadingDialog.dismiss();
				BottomManager.getInstrance().changeHandle_selected_content(selecedCount);
				if (!isOnPause)
					myToast.showToast(R.string.download_start);
				UIManager.getInstance().goBack();
				Intent in = new Intent(context, DownloadService.class);
				in.putExtra("action", "updateDownloadList");
				context.startService(in);
				break;

			default:
				break;
			}
		};
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives an empty ListView.
			return class_list != null ? class_list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row gets its views looked up once and kept in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.classinfo_item, null);

				vh.cb = (CheckBox) convertView.findViewById(R.id.cbox_item_layout);
				vh.cb.setVisibility(View.VISIBLE);

				convertView.findViewById(R.id.iteminfo_course_step_name);
				vh.class_name = (TextView) convertView.findViewById(R.id.iteminfo_course_name);
				vh.video_type = (ImageView) convertView.findViewById(R.id.iv_item_type);
				vh.course_time = (TextView) convertView.findViewById(R.id.iteminfo_course_time);
				vh.step_name = (TextView) convertView.findViewById(R.id.iteminfo_course_step_name);
				vh.state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.item_container = convertView.findViewById(R.id.iteminfo_laylayout);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ClassItem current_class = (ClassItem) class_list.get(position);
			vh.class_name.setText(current_class.getClassName());

			// Recycled rows may still show these from an earlier item, so both are hidden first
			// and shown again only when this item needs them.
			vh.step_name.setVisibility(View.GONE);
			vh.state.setVisibility(View.GONE);

			// 课程步骤名称
			String str = current_class.getStepName();
			if (str != null && !"".equals(str)) {
				vh.step_name.setVisibility(View.VISIBLE);
				vh.step_name.setText(str);
			}
			int type = current_class.getVideoType();
			vh.course_time.setText(current_class.getTimeText());

			// A type 2 item not in NO_DONE gets a green background, a hidden checkbox and visible
			// state text; a NO_DONE item shows its checkbox set from item.isChecked.
			if (type == 2) {
				if (current_class.getState() != DownloadState.NO_DONE) {
					vh.item_container.setBackgroundResource(R.drawable.item_middle_green);
					vh.cb.setVisibility(View.INVISIBLE);
					vh.state.setVisibility(View.VISIBLE);//显示下载状态文本
					vh.video_type.setImageResource(R.drawable.icon_video);
				} else {
					vh.item_container.setBackgroundResource(R.drawable.item_middle);
					vh.cb.setVisibility(View.VISIBLE);
					vh.video_type.setImageResource(R.drawable.icon_video);

					if (current_class.isChecked()) {
						vh.cb.setChecked(true);
					} else {
						vh.cb.setChecked(false);
					}
				}
			} else if (type == 1) {
				vh.video_type.setImageResource(R.drawable.icon_big_student);
				vh.cb.setVisibility(View.INVISIBLE);
				vh.item_container.setBackgroundResource(R.drawable.item_middle_green);
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows with getVideoType() == 1 or getState() != DownloadState.NO_DONE cannot be clicked, so the click handler never
			// toggles them.
			return ((ClassItem) class_list.get(position)).getVideoType() == 1 || ((ClassItem) class_list.get(position)).getState() != DownloadState.NO_DONE ? false : super.isEnabled(position);
		}
	}

	/**
	 * Looks up each item's cid in the database in the background and marks found ones DONE; other
	 * items keep their state.
	 */
	private void caseClassDownloadState() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				for (ClassItem classItem : (List<ClassItem>) class_list) {
					com.zenronex.ikk.d.ViewDbHelper db = new com.zenronex.ikk.d.ViewDbHelper(context);
					boolean isDone = db.isDownloaded(classItem.getCid());
					if (isDone) {// 已下载完成
						classItem.setState(DownloadState.DONE);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread and triggers the same redraw as the
				// unchanged-list path.
				handler.sendEmptyMessage(UPDATEUI);
				super.onPostExecute(result);
			};
		}.execute();
	}

	/**
	 * Caches a row's child views so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		CheckBox cb;
		TextView class_name;
		TextView step_name;
		TextView course_time;
		ImageView video_type;
		public TextView state;
		View item_container;
	}

	@Override
	public int getMyId() {
		return 25;
	}

	@Override
	public void handlerSelect() {
		// Shown here and dismissed by the DOWNLOAD branch once the worker finishes.
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Every checked item is unchecked, marked DownloadState.WAIT and collected. The list is stored
				// in ViewGlobals.downloadClasses and passed to db.addDownloads before DOWNLOAD is posted, so DownloadService is
				// started only after both are done.
				selecedCount = 0;
				// A new list, so ViewGlobals.downloadClasses is not the same object as class_list,
				// though its items are shared and show WAIT on the next redraw.
				List selected = new ArrayList<ClassItem>();

				for (ClassItem item : (List<ClassItem>) class_list) {

					if (item.isChecked()) {
						item.setChecked(false);
						item.setState(DownloadState.WAIT);
						selected.add(item);
					}
				}
				ViewGlobals.downloadClasses = selected;
				com.zenronex.ikk.d.ViewDbHelper db = new com.zenronex.ikk.d.ViewDbHelper(context);
				db.addDownloads(selected);
				handler.sendEmptyMessage(DOWNLOAD);
			}
		}).start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
