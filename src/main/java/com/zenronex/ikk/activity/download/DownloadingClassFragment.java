/*
 * Shows the classes still downloading in CourseDownloadManager as a selectable list, with a
 * storage-usage header above it and a start-all/pause-all bar below. The list is reloaded from the
 * manager on resume, when the tab becomes visible, after a delete, after a bulk toggle, and when
 * the listener reports a finished or null class. Other listener callbacks redraw only the matching
 * row. The listener is registered 1.5 seconds after onResume and unregistered in onPause. Outside
 * edit mode, tapping a row moves that class to another download state; in edit mode, a tap toggles
 * its selection for deletion.
 */
package com.zenronex.ikk.activity.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter.BaseViewHolder;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.service.download.CDownlaodException;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.service.download2.DownloadStateListener;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.utils.preference.PreferenceUtils;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载班级
 */
public class DownloadingClassFragment extends BaseSelectableRecycleViewFragment<DownloadClassInfo> {

	private static final String TAG2 = "DownloadingClassFragment";
	/**
	 * Set only at the end of onCreateView, because setUserVisibleHint can arrive before the view
	 * and the header widgets exist; until then visibility changes trigger no refresh.
	 */
	private boolean viewCreated2 = false;

	// 更新下载时间限制
	private long lastToggleTime = 0;

	// 错误后重新监听的次数
	private int retryCount = 0;

	/**
	 * The same instance is passed to registerCallback and unregisterCallback, so the unregister in
	 * onPause removes exactly what was registered.
	 */
	DownloadListener2 downloadListener = new DownloadListener2();

	/**
	 * Replaced on every refreshDownloadList and never left null there; updateBottomBarVisibility
	 * reads it to decide whether the bottom bar shows.
	 */
	private List<DownloadClassInfo> downloadList = new ArrayList<DownloadClassInfo>();

	private View bottomBarView;
	private View topBarView;
	private ProgressBar sdcardProgressBar;
	private TextView sdcardSizeInfo;

	/**
	 * Created in createAdapter, so it stays null until the base class asks for an adapter; the
	 * null checks below depend on this.
	 */
	private DownloadAdapter adapter6;

	private Button selectAllButton2;
	private Button handleButton2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both bars are inflated and wired before super.onCreateView so that createAdapter and
		// createBottomView have them to return whenever the base class asks.
		topBarView = inflater.inflate(R.layout.v2_item_downloading_class_top_bar, container, false);
		bottomBarView = inflater.inflate(R.layout.v2_view_editable_bottom, null);
		initViews();

		View view = super.onCreateView(inflater, container, savedInstanceState);

		setHasMore(true);

		viewCreated2 = true;
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Both conditions are needed: the view must exist and the tab must be turning visible, so
		// switching to this tab reloads storage figures and the list.
		if (viewCreated2 && isVisibleToUser) {
			updateSdcardInfo();
			refreshDownloadList();
		}

		// Page statistics start and end are paired with visibility, but only once mIsCreate is
		// set.
		if (this.mIsCreate) {
			if (isVisibleToUser) {
				Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "离线缓存-下载中");
			} else {
				Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "离线缓存-下载中");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateSdcardInfo();
		refreshDownloadList();
		// The button only supplies a handler for the delay. The listener is attached 1500 ms after
		// the first list load, not at once.
		selectAllButton2.postDelayed(new Runnable() {
			@Override
			public void run() {
				registerDownloadListener();

			}
		}, 1500);

	}

	@Override
	public void onPause() {
		super.onPause();
		CourseDownloadManager.getInstance().unregisterCallback(downloadListener);
	}

	// 注册监听下载回调
	private void registerDownloadListener() {

		// A CDownlaodException triggers an immediate recursive retry. retryCount is never reset,
		// so failures add up across resumes; the fifth failure in total shows a toast and finishes
		// the activity.
		try {
			CourseDownloadManager.getInstance().registerCallback(downloadListener);
		} catch (CDownlaodException e) {
			e.printStackTrace();
			retryCount++;
			if (retryCount < 5) {
				registerDownloadListener();
			} else {
				showToast("更新下载列表数据失败");
				getActivity().finish();
			}
		}

	}

	// 更新下载列表
	private void refreshDownloadList() {

		refresh();

		downloadList = CourseDownloadManager.getInstance().getDownloadClasses();

		if (downloadList == null) {
			downloadList = new ArrayList<DownloadClassInfo>();
		}

		// The selection is read before showData replaces the data and reapplied at the end, so
		// edit-mode choices survive a reload.
		ArrayList<DownloadClassInfo> oldSelects = null;
		if (adapter6 != null) {
			oldSelects = adapter6.getSelectedItems();
		}

		showData(downloadList);

		if (downloadList != null && downloadList.size() > 0) {
			// 如果下载数据不为空，将编辑和取消编辑按钮显示出来
			setRightRightBtnVisibility(View.VISIBLE);
		} else {
			// With nothing left to edit, edit mode is left.
			applyEditMode(false);
			// 如果下载数据为空。将编辑和取消编辑按钮隐藏
			setRightRightBtnVisibility(View.INVISIBLE);
		}
		// After applyEditMode, whose setEditMode shows the bar again.
		updateBottomBarVisibility();

		if (oldSelects != null && oldSelects.size() > 0) {
			adapter6.setItemsSelected(oldSelects, true);
		}

		finishLoading();
		// 下载数据无下拉刷新
		setRefreshEnabled(false);
	}

	@Override
	public void deleteSelected() {
		// Nothing is deleted until the user confirms. On failure only a toast is shown, and the
		// list and selection stay as they were.
		final CommonDialog dialog = new CommonDialog(getActivity());
		dialog.setTitleText("确定删除已选离线缓存？");
		dialog.setDialogCallback(new CommonDialog.DialogCallback() {
			@Override
			public void callback(boolean bln) {
				dialog.dismiss();
				if (bln) {
					ArrayList<DownloadClassInfo> list = adapter6.getSelectedItems();
					// The array is sized to the current selection and holds one cid per selected
					// class, in selection order.
					long[] cids = new long[list.size()];
					for (int i = 0; i < list.size(); i++) {
						cids[i] = list.get(i).getCid();
					}
					showWaitDialog();
					CourseDownloadManager.getInstance().deleteClasses(cids, new CourseDownloadManager.DownloadCallback() {
						@Override
						public void onFailure(CDownlaodException e) {
							showToast("删除部分失败");
							hideWaitDialog();
						}

						@Override
						public void onSuccess() {
							hideWaitDialog();
							// Edit mode is exited first, because updateBottomBarVisibility returns
							// without doing anything while isEditMode() is still true.
							getSelectionListener().onEditModeExit();
							updateBottomBarVisibility();
							refreshDownloadList();
						}
					});
				}
			}
		});
		dialog.show();
	}

	@Override
	protected SelectableAdapter createAdapter() {
		adapter6 = new DownloadAdapter(getActivity());
		adapter6.setHeaderView(topBarView);
		return adapter6;
	}

	@Override
	protected void onItemClicked(View view, int position) {
		// Position 0 is the storage header set in createAdapter, so adapter position 1 maps to
		// data index 0.
		DownloadClassInfo item = adapter6.getItem(position - 1);
		if (item == null) {
			return;
		}

		if (isEditMode()) {
			if (view != null) {
				adapter6.toggleSelected(adapter6.getItem(position - 1));
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.downloading_cb);
				if (checkBox != null) {
					checkBox.setChecked(adapter6.isSelected(item));
				}
				notifySelectionChanged();
			}
		} else {
			// Outside edit mode: DOWNLOADING or WAIT become PAUSE, PAUSE becomes WAIT, ERR
			// restarts only for a purchased course, and WAIT_WIFI goes through the mobile-data
			// warning. The local state is set before the manager call so the redraw at the end
			// shows it at once.
			DownloadState state = item.getDownloadState();
			switch (state) {
				case DOWNLOADING:
				case WAIT:
					// 暂停下载
					item.setDownloadState(DownloadState.PAUSE);
					CourseDownloadManager.getInstance().pauseDownload(item.getCid());
					break;

				case PAUSE:
					// 开始下载
					item.setDownloadState(DownloadState.WAIT);
					CourseDownloadManager.getInstance().startDownload(item.getCid());
					break;

				case ERR:
					//判断是否购买该课程
					if (!AppConfig.chatIdentities.containsKey(item.getCourseId())) {
						showToast("未购买课程");
						break;
					}

					// 开始下载
					long[] sdCardSize = updateSdcardInfo();
					// 剩余空间不足50M时提示用户
					if (sdCardSize != null && sdCardSize[1] < 50 * 1024 * 1024L) {
						showToast("存储失败，请检查SD卡容量是否已满");
					}
					item.setDownloadState(DownloadState.WAIT);
					CourseDownloadManager.getInstance().startDownload(item.getCid());
					break;

				case WAIT_WIFI:
					startDownloadWithWarning(item);
					break;

				default:
					break;
			}
			adapter.notifyDataSetChanged();
		}
	}

	// 弹出提示是否开始流量下载
	private void startDownloadWithWarning(final DownloadClassInfo downloadClassInfo) {
		// If IS_NO_WIFI_DOWNLOAD is true, the dialog is skipped and the forced start runs after a
		// toast. Otherwise, cancelling the dialog leaves the item in WAIT_WIFI.
		boolean neverWarn = PreferenceUtils.getBoolean(getActivity(), "IS_NO_WIFI_DOWNLOAD", false);

		if (neverWarn) {
			showToast("您正在使用2G/3G/4G下载，可能产生超额流量。");
			downloadClassInfo.setDownloadState(DownloadState.WAIT);
			// 从等待wifi变为等待 并强制开始下载
			CourseDownloadManager.getInstance().startDownloadForced(downloadClassInfo.getCid());
			adapter.notifyDataSetChanged();
		} else {
			final CommonDialog dialog = new CommonDialog(getActivity());
			dialog.setTitleText("您正在使用2G/3G/4G下载，可能产生超额流量。");
			dialog.setConfirmText("下载");
			dialog.setDialogCallback(new CommonDialog.DialogCallback() {
				@Override
				public void callback(boolean isConfirm) {
					dialog.dismiss();
					if (isConfirm) {
						downloadClassInfo.setDownloadState(DownloadState.WAIT);
						// 从等待wifi变为等待 并强制开始下载
						CourseDownloadManager.getInstance().startDownloadForced(downloadClassInfo.getCid());
						adapter.notifyDataSetChanged();
					}
				}
			});
			dialog.show();
		}
	}


	// 非编辑模式下根据是否有数据显示底部按钮
	private void updateBottomBarVisibility() {
		// In edit mode, setEditMode alone controls the bar, which it hides.
		if (isEditMode()) {
			return;
		}

		if (downloadList != null && downloadList.size() > 0) {
			bottomBarView.setVisibility(View.VISIBLE);
		} else {
			bottomBarView.setVisibility(View.GONE);
		}
	}

	// 更新大小和进度
	private void updateItemProgress(ItemViewHolder viewHolder, DownloadClassInfo item) {
		// The real speed replaces the "0.00KB/s" placeholder written by updateItemState, which
		// bindItemView calls first; other states keep their label.
		if (item.getDownloadState() == DownloadState.DOWNLOADING) {
			viewHolder.stateButton.setBackgroundResource(R.drawable.downloading_btn_unpre_bg);
			viewHolder.speedView.setText(item.getSpeed());
		}

		String progress = formatSizeProgress(item.getCacheSize(), item.getVideoSize());
		viewHolder.sizeView.setText(progress);
		// Truncated percentage of the float ratio: 30 MB cached of 120 MB gives 0.25 * 100 = 25.
		int progressInt = (int) ((float) item.getCacheSize() / item.getVideoSize() * 100);
		viewHolder.progressBar.setProgress(progressInt);
	}

	/**
	 * Both sizes are clamped to at least 0 and current to at most max, then converted from bytes
	 * to MB with two decimals. For example, 5242880 and 10485760 give "5.00" and "10.00", which
	 * replace CURRENT_SIZE and TOTAL_SIZE in the resource string.
	 */
	private String formatSizeProgress(float curSize, float maxSize) {
		if (maxSize < 0.0f)
			maxSize = 0;
		if (curSize < 0.0f)
			curSize = 0;
		if (curSize > maxSize)
			curSize = maxSize;
		String current = String.format("%.2f", curSize / 1024 / 1024);

		String max = String.format("%.2f", maxSize / 1024 / 1024);

		String text = getActivity().getString(R.string.download_size);
		String[] keys = {"CURRENT_SIZE", "TOTAL_SIZE"};
		String[] values = {current, max};

		text = ValidationUtils.replaceAllInOrder(text, keys, values);
		return text;
	}

	// 更新状态文本信息
	private void updateItemState(ItemViewHolder holder, DownloadState state, String errMsg) {
		// Sets the label and button background for each state; DONE and unknown states leave the
		// holder's views as they were.
		switch (state) {
			case DOWNLOADING:
				holder.speedView.setText("0.00KB/s");
				holder.stateButton.setBackgroundResource(R.drawable.downloading_btn_unpre_bg);
				break;
			case WAIT:
				holder.speedView.setText("等待");
				holder.stateButton.setBackgroundResource(R.drawable.download_wait_btn_unpre_bg);
				break;
			case WAIT_WIFI:
				holder.speedView.setText("待wifi下载");
				holder.stateButton.setBackgroundResource(R.drawable.download_wait_btn_unpre_bg);
				break;
			case PAUSE:
				holder.speedView.setText("暂停");
				holder.stateButton.setBackgroundResource(R.drawable.download_pause_btn_unpre_bg);
				break;
			case ERR:
				holder.speedView.setText(errMsg);
				holder.stateButton.setBackgroundResource(R.drawable.download_err_btn_unpre_bg);
				break;
			case DONE:
			default:
				break;
		}
	}

	/**
	 * Reloads the list first, then the storage header.
	 */
	private void refreshAll() {
		refreshDownloadList();
		updateSdcardInfo();
	}

	// 返回底部View
	@Override
	public View createBottomView() {
		return bottomBarView;
	}

	// 初始化View
	private void initViews() {
		sdcardProgressBar = (ProgressBar) topBarView.findViewById(R.id.sdcard_size_progressBar);
		sdcardSizeInfo = (TextView) topBarView.findViewById(R.id.sdcard_size_info);

		// 全部开始
		selectAllButton2 = (Button) bottomBarView.findViewById(R.id.editable_all_select);

		selectAllButton2.setText(R.string.all_start);
		// 全部暂停
		handleButton2 = (Button) bottomBarView.findViewById(R.id.editable_handle_select);

		handleButton2.setText(R.string.all_pause);
		handleButton2.setTextColor(getResources().getColor(R.color.color_555));

		handleButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAllDownloads(false);
			}
		});

		selectAllButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAllDownloads(true);
			}
		});
	}

	// 全部暂停或者开始
	private void toggleAllDownloads(boolean isResume) {
		// Taps within 1000 ms of the last accepted toggle are dropped. lastToggleTime is stamped
		// after refreshAll, so the window counts from the end of the previous toggle.
		if (System.currentTimeMillis() - lastToggleTime < 1000) {
			return;
		}

		if (isResume) {
			CourseDownloadManager.getInstance().resumeAll();
		} else {
			CourseDownloadManager.getInstance().pauseAll();
		}
		refreshAll();
		lastToggleTime = System.currentTimeMillis();
	}

	// 设置编辑模式
	@Override
	public void setEditMode(boolean isEdit) {
		// Visibility here follows only the mode, not the data; callers such as refreshDownloadList
		// then run updateBottomBarVisibility to correct it.
		if (isEdit) {
			bottomBarView.setVisibility(View.GONE);
		} else {
			bottomBarView.setVisibility(View.VISIBLE);
		}
		super.setEditMode(isEdit);
	}

	/**
	 * Returns the {total, free} pair from getStorageSpace, or null when detached or when that call
	 * gives null. A storage label is chosen only when both cache roots are non-empty and
	 * AppConfig.updateUrl equals one of them.
	 */
	private long[] updateSdcardInfo() {
		Activity context = getActivity();
		if (context == null) {
			return null;
		}
		String sdcardName = "";
		if (!TextUtils.isEmpty(FileUtil.getInternalCacheRoot()) && !TextUtils.isEmpty(FileUtil.getExternalCacheRoot())) {
			if (AppConfig.updateUrl.equals(FileUtil.getInternalCacheRoot())) {
				sdcardName = "存储SD卡 ";
			} else if (AppConfig.updateUrl.equals(FileUtil.getExternalCacheRoot())) {
				sdcardName = "手机内置卡 ";
			}
		}

		long[] values = FileUtil.getStorageSpace(AppConfig.updateUrl);
		String sdcardSize = context.getResources().getString(R.string.sdcard_size);

		long total = 0;
		long free = 0;
		if (values != null) {
			total = values[0];
			free = values[1];
		}

		// Used-space percentage, with a divisor of 1 when total is 0 or less: total 64 GB and free
		// 16 GB gives 48 * 100 / 64 = 75.
		int percent = (int) ((total - free) * 100 / (total <= 0 ? 1 : total));
		String[] keys = {"SDCARD_NAME", "SDCARD_MAX", "SDCARD_TOTAL"};
		// Values fill the keys in order: label, total size, then free size.
		String[] valus = {sdcardName, Formatter.formatFileSize(getActivity(), total), Formatter.formatFileSize(getActivity(), free),};
		sdcardSize = ValidationUtils.replaceAllInOrder(sdcardSize, keys, valus);
		sdcardSizeInfo.setText(sdcardSize);
		sdcardProgressBar.setProgress(percent);

		return values;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected boolean statisLive() {
		return false;
	}

	class ItemViewHolder extends BaseViewHolder {
		CheckBox checkBox;
		View containerView;
		TextView nameView;
		TextView sizeView;
		ProgressBar progressBar;
		TextView stateButton;
		TextView speedView;

		public ItemViewHolder(int viewType, View view) {
			super(viewType, view);
			checkBox = (CheckBox) view.findViewById(R.id.downloading_cb);
			containerView = view.findViewById(R.id.downloading_container);
			nameView = (TextView) view.findViewById(R.id.downloading_class_name);

			sizeView = (TextView) view.findViewById(R.id.downloading_size);
			progressBar = (ProgressBar) view.findViewById(R.id.downloading_progress);
			// A max of 100 matches the percentage computed in updateItemProgress.
			progressBar.setMax(100);

			stateButton = (TextView) view.findViewById(R.id.downloading_state_btn);
			speedView = (TextView) view.findViewById(R.id.downloading_speed);
		}
	}

	// 下载列表adapter
	class DownloadAdapter extends SelectableAdapter<DownloadClassInfo> {
		private long createTimeSec;

		public DownloadAdapter(Context context) {
			super(context);
			createTimeSec = System.currentTimeMillis() / 1000;
		}

		@Override
		protected View createItemView(ViewGroup parent, int position) {
			return getInflater(parent.getContext()).inflate(R.layout.v2_item_downloading_class, parent, false);
		}

		@Override
		protected BaseViewHolder createItemViewHolder(View view, int position) {
			return new ItemViewHolder(position, view);
		}

		@Override
		protected void bindItemView(final BaseViewHolder holder, int position) {
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			final DownloadClassInfo item = getItem(position);

			// 设置索引和名字
			viewHolder.nameView.setText(item.getIndexLabel());

			// 根据是否为编辑模式 显示或者隐藏checkbox
			if (DownloadingClassFragment.this.isEditMode()) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(isSelected(item));
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}

			// 更新状态信息
			DownloadState state = item.getDownloadState();
			updateItemState(viewHolder, state, item.getErrMsg());
			// 更新进度
			updateItemProgress(viewHolder, item);
		}
	}

	class DownloadListener2 extends DownloadStateListener.Stub {

		@Override
		public void onClassStateChanged(final DownloadClassInfo downloadClassInfo) throws RemoteException {
			try {
				if (recyclerView == null || recyclerView.isComputingLayout()) {
					Logger.debug(TAG2, "正在创建或者建立view 暂时不更新");
					return;
				}

				if (downloadClassInfo != null) {
					// 下载完成 刷新整个列表
					if (downloadClassInfo.getDownloadState() == DownloadState.DONE) {
						refreshAll();
						updateBottomBarVisibility();
					}

					// 刷新对应的条目
					else {
						if (adapter6 != null && adapter6.getData() != null) {
							// indexOf relies on DownloadClassInfo equality. The +1 skips the
							// header row, and an item that is not found falls back to a full
							// redraw.
							int position = adapter6.getData().indexOf(downloadClassInfo);
							if (position != -1) {
								adapter6.notifyItemChanged(position + 1);
							} else {
								adapter6.notifyDataSetChanged();
							}
						}
					}
				} else {
					refreshAll();
					updateBottomBarVisibility();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
