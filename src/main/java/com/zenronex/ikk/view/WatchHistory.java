/*
 * Shows the user's watch history as a list that is loaded from and deleted in a local database on
 * a background task, with an edit mode for picking entries to delete. init builds the list view
 * and setListener handles taps. onRefresh and onResume call initData, whose AsyncTask reads or
 * deletes through HistoryDao in the background and then, on the UI thread, replaces or trims the
 * shared history list and refreshes WatchHistoryAdapter. handler2 turns edit mode on and handler1
 * turns it off through visibleCB, which the adapter and the tap handler read to decide whether
 * rows show check boxes. selecedCount follows the checked flags and is pushed to BottomManager
 * after each change.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.VideoPlyer;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.b.HistoryDao;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.view.custom.MyToast;
import com.zenronex.ikk.view.custom.XListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.BottomBtnHandler;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 观看历史
 */
public class WatchHistory extends BaseView implements XListView.IXListViewListener,
		BottomBtnHandler, TitleBtnHandler {

	/**
	 * Task types for initData. The same int selects both the background work and the
	 * post-processing.
	 */
	private static final int QUERY_IN_DATABASE = 0;
	private static final int DELETE_IN_DATABASE = 1;

	private View loading;
	XListView lv;
	/**
	 * Raw list of ClassItem shared with WatchHistoryAdapter. It stays null until the first query
	 * completes and is only reassigned or trimmed in onPostExecute.
	 */
	List history;
	Dialog loadingDialog;
	/**
	 * True while in edit mode, when rows show check boxes and taps toggle selection instead of
	 * playing.
	 */
	boolean visibleCB;// 当前是否可见
	WatchHistoryAdapter adapter;
	/**
	 * Kept in step with the items' checked flags by the tap handler and allSelect. It is reset to
	 * 0 before a delete.
	 */
	int selecedCount;// 已经选中item的个数

	public WatchHistory(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	protected void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long arg3) {
				// Position 0 is not a history entry, so rows are offset by one: a tap at pos 3
				// maps to history.get(2).
				if (pos != 0) {
					if (visibleCB) {
						WatchHistoryViewHolder holder = (WatchHistoryViewHolder) view
								.getTag();
						if (null != holder) {
							// The checked state is flipped on the view and then copied to the
							// model item, so a recycled row redraws it correctly in getView.
							holder.cb.setChecked(!holder.cb.isChecked());
							ClassItem courseWatchHistory = (ClassItem) history.get(pos - 1);
							courseWatchHistory.setChecked(holder.cb.isChecked());
							if (holder.cb.isChecked()) {
								selecedCount++;
							} else {
								selecedCount--;
							}
							BottomManager.getInstrance()
									.changeHandle_selected_content(
											selecedCount);
						}
					} else {
						// 点击进入播放页面
						ViewGlobals.currentClass = (ClassItem) history
								.get(pos - 1);
						// An entry whose getVideos() list is empty has nothing to play, so only a toast is
						// shown.
						if (ViewGlobals.currentClass.getVideos().size() <= 0) {
							myToast.showToast("此课程没有视频，视频可能已经删除");
						} else {
							// isLocal is computed before the network check because it both permits
							// offline playback and is passed to the player.
							boolean isLocal = new com.zenronex.ikk.d.ViewDbHelper(context)
									.canPlayLocal(ViewGlobals.currentClass.getCid());
							// Playback starts if com.zenronex.ikk.f.NetworkState.isAvailable(context) is true or the
							// entry is found locally. The intent carries only the localVideo flag.
							if (com.zenronex.ikk.f.NetworkState.isAvailable(context)
									|| isLocal) {
								// The chosen entry is not put in the intent; it is left in
								// ViewGlobals.currentClass, which is set above before this launch.
								Intent in = new Intent(context,
										VideoPlyer.class);
								in.putExtra("localVideo", isLocal);
								context.startActivity(in);
							} else {
								new MyToast(context)
										.showToast(R.string.can_not_bufferplay);
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void init() {
		// The layout is inflated into showMiddle before its children are looked up below.
		showMiddle = (ViewGroup) View.inflate(context,
				R.layout.activity_watchhistory, null);
		loading = findViewById(R.id.loading);
		lv = (XListView) findViewById(R.id.lv);
		lv.setXListViewListener(this);
		// Pull gestures are switched off, so loading is driven by initData calls rather than by
		// the user pulling the list.
		lv.setPullLoadEnable(false);
		lv.setpullLoadViewVisiblity(false);
		lv.setPullRefreshEnable(false);
	}

	/**
	 * taskType must be QUERY_IN_DATABASE or DELETE_IN_DATABASE. Any other value does no background
	 * work but still refreshes the list.
	 */
	private void initData(final int taskType) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			long lastTiem = 0;
			// result holds the list built on the background thread, and foramer collects the
			// entries deleted there; both are applied to history in onPostExecute.
			List result;
			List foramer = new ArrayList();

			@Override
			protected Void doInBackground(Void... params) {
				if (taskType == QUERY_IN_DATABASE) {
					HistoryDao historyDao = new HistoryDao(context);
					List list = historyDao.getAll();
					// On the first load there is no earlier selection to carry over.
					if (null == history) {
						result = list;
					} else {
						// The query returns new objects. In edit mode each old entry's checked
						// flag is copied to the new entry with the same getCid(), so the user's
						// selection survives a reload.
						if (visibleCB) {
							// 当前编辑状态,要保留用户编辑状态
							for (Object o : history) {
								ClassItem oldItem = (ClassItem) o;
								// Every old entry is compared with every new one, so the matching
								// cost grows with old size times new size.
								for (Object obj : list) {
									ClassItem newItem = (ClassItem) obj;
									if (newItem.getCid() == oldItem.getCid()) {
										newItem.setChecked(oldItem
												.isChecked());
									}
								}
							}
						}
						result = list;
					}
				} else if (taskType == DELETE_IN_DATABASE) {
					// ViewGlobals.isDeletingHistory stays true from the start of the delete until onPostExecute.
					ViewGlobals.isDeletingHistory = true;
					List list = new ArrayList();
					// Only checked entries are deleted. Their getCid() values go to the database call,
					// then the same objects are removed from history.
					for (Object entry : history) {
						ClassItem item = (ClassItem) entry;
						if (item.isChecked()) {
							foramer.add(item);
							list.add(item.getCid());
						}
					}
					// Only the collected ids are passed to the database; history itself is left
					// untouched until onPostExecute.
					HistoryDao historyDao = new HistoryDao(context);
					historyDao.delete(list);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the UI thread, so history is swapped here and not in the
				// background while the adapter may still be reading it.
				if (taskType == QUERY_IN_DATABASE) {
					history = this.result;
					onLoad();
					// Clearing the flag stops onResume from querying again until something sets
					// it.
					ViewGlobals.reloadHistory = false;
				} else if (taskType == DELETE_IN_DATABASE) {
					// The same objects gathered in doInBackground are removed, so history matches
					// what was deleted from the database.
					for (Object obj : foramer) {
						history.remove(obj);
					}
					ViewGlobals.isDeletingHistory = false;
				}
				// An empty list also leaves edit mode, which hides check boxes and the bottom bar.
				if (history.size() <= 0) {
					// 显示编辑按钮
					handler1();
				}
				// The adapter is created only after the first task completes, because getCount
				// reads history, which is null before then.
				if (null == adapter) {
					adapter = new WatchHistoryAdapter(WatchHistory.this);
					lv.setAdapter(adapter);
					setEmptyView(lv, R.drawable.watch_history);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (null != loadingDialog)
					loadingDialog.dismiss();
			}

			@Override
			protected void onPreExecute() {
				// The dialog is created once and then shown again for later tasks.
				if (null != loadingDialog)
					loadingDialog.show();
				else
					loadingDialog = LoadingDialogs.showLoading(context);
			}

		};
		task.execute();
	}

	/**
	 * Stamps the refresh time as hours and minutes, for example 14:05, and ends the refresh state.
	 * It is called only after a query.
	 */
	final void onLoad() {
		String currentTime = DateFormatUtils
				.format(System.currentTimeMillis(), "HH:mm");
		lv.setRefreshTime(context.getString(R.string.xlistview_header_last_time_head)+ currentTime);
		lv.stopRefresh();
	}

	@Override
	public int getMyId() {
		return 90;
	}

	@Override
	public void handler1() {
		// Leaves edit mode. Only the rows currently on screen are changed directly; rows drawn
		// later take their state from getView.
		visibleCB = false;
		TitleManager.getInstance().set_send_btn_visibility(View.GONE);
		TitleManager.getInstance().set_delete_btn_visibility(View.VISIBLE);
		int chilId = lv.getChildCount();
		for (int i = 0; i < chilId; i++) {
			Object tag = lv.getChildAt(i).getTag();
			if (tag instanceof WatchHistoryViewHolder) {
				((WatchHistoryViewHolder) tag).cb.setVisibility(View.GONE);
			}
		}
		// With a nonzero count, allSelect unchecks every entry and resets the count to 0, so no
		// selection survives leaving edit mode.
		if (selecedCount > 0) {
			allSelect();
		}
		BottomManager.getInstrance().setOtherBottomVisble(View.GONE);
	}

	@Override
	public void handler2() {
		// Enters edit mode, showing check boxes on the visible rows and the bottom action bar.
		visibleCB = true;
		TitleManager.getInstance().set_delete_btn_visibility(View.GONE);
		TitleManager.getInstance().set_send_btn_visibility(View.VISIBLE);
		int chilId = lv.getChildCount();
		for (int i = 0; i < chilId; i++) {
			Object tag = lv.getChildAt(i).getTag();
			if (tag instanceof WatchHistoryViewHolder) {
				((WatchHistoryViewHolder) tag).cb.setVisibility(View.VISIBLE);
			}
		}
		BottomManager.getInstrance().setOtherBottomVisble(View.VISIBLE);
	}

	@Override
	public void handlerSelect() {
		// The count is reset before the delete because every checked entry is about to be removed.
		selecedCount = 0;
		BottomManager.getInstrance().changeHandle_selected_content(
				selecedCount);
		initData(DELETE_IN_DATABASE);
	}

	@Override
	public void allSelect() {
		// Acts as a toggle: with nothing selected it checks every entry, otherwise it clears every
		// entry. With 5 entries and a count of 0 the count becomes 5; with a count of 2 every
		// entry is unchecked.
		boolean checkAll = false;
		if (selecedCount == 0) {
			checkAll = true;
		}

		int chilId = lv.getChildCount();
		for (int i = 0; i < chilId; i++) {
			Object tag = lv.getChildAt(i).getTag();
			if (tag instanceof WatchHistoryViewHolder) {
				((WatchHistoryViewHolder) tag).cb.setChecked(checkAll);
			}
		}

		// The model flags are updated too, covering entries whose rows are not on screen.
		for (Object a : history) {
			ClassItem item = (ClassItem) a;
			item.setChecked(checkAll);
			if (checkAll) {
				selecedCount++;
			} else {
				selecedCount--;
			}
		}
		// Clearing decrements once per entry, so 2 selected out of 5 would reach -3; the count is
		// forced back to 0.
		if (!checkAll) {
			selecedCount = 0;
		}
		BottomManager.getInstrance().changeHandle_selected_content(
				selecedCount);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// Re-reads the database. In edit mode, checked flags are carried over by getCid().
		initData(QUERY_IN_DATABASE);

	}

	@Override
	public void onNetWorkChanged(boolean status) {
		super.onNetWorkChanged(status);
	}

	@Override
	public void onResume(int resumeType) {
		// The title and bottom controls are restored to match edit mode, since onPause hides the
		// title buttons.
		if (visibleCB) {
			BottomManager.getInstrance().setOtherBottomVisble(View.VISIBLE);
			TitleManager.getInstance().set_delete_btn_visibility(View.GONE);
			TitleManager.getInstance().set_send_btn_visibility(View.VISIBLE);
			BottomManager.getInstrance().changeHandle_selected_content(
					selecedCount);
		} else {
			BottomManager.getInstrance().setOtherBottomVisble(View.GONE);
			TitleManager.getInstance().set_send_btn_visibility(View.GONE);
			TitleManager.getInstance().set_delete_btn_visibility(View.VISIBLE);

		}
		if (ViewGlobals.reloadHistory){
			// 0 equals QUERY_IN_DATABASE. The list reloads when ViewGlobals.reloadHistory is set, and the finished
			// query clears it.
			initData(0);
		}
		super.onResume(resumeType);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		// Both title buttons are hidden so they don't stay visible for other views.
		TitleManager.getInstance().set_send_btn_visibility(View.GONE);
		TitleManager.getInstance().set_delete_btn_visibility(View.GONE);
		super.onPause();
	}

}
