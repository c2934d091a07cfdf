/*
 * Drives the screen of unfinished downloads. onStart and onResume post INIT_DATA to
 * DownloadHandler, which binds the download service's static course list and class map and builds
 * an ExpandableAdapter. While the view is resumed, a DownloadReceiver turns broadcasts into row
 * updates. Those updates are gated by isUpdateUI, isscrolling and isLoadingData, which the touch,
 * scroll, refresh and delete paths switch. Title-bar handlers toggle pause-all and selection mode,
 * and the bottom-bar handler deletes the checked items through LoadDataTask.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.DownloadState;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.b.DownloadStateDao;
import com.zenronex.ikk.f.LoadingDialogs;
import com.zenronex.ikk.service.DownloadService;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.BottomBtnHandler;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen of unfinished downloads, one group per entry of courseInfos. Each group's children are
 * the list in classesMap under that entry's getCourseId() value. It also handles the title-bar and
 * bottom-bar buttons.
 */
public class DownloadingView extends BaseView implements BottomBtnHandler, TitleBtnHandler {

	private static final String TAG = "Downloadingview";

	private static final int UPDATAUI = 0;

	protected static final int INIT_DATA = 3;

	/**
	 * When false, ReceiverUpdateTask skips row updates. Touches, deletions and refresh broadcasts
	 * clear it, and it is set again when they end.
	 */
	boolean isUpdateUI = true;

	private boolean isOnResume;

	boolean isOnPause = false;

	/**
	 * Created on the constructing thread. ReceiverUpdateTask posts message 0 to it, and onStart
	 * and onResume post INIT_DATA.
	 */
	Handler downloadHandle = new DownloadHandler(this);

	private ProgressBar sdcard_pb;

	ExpandableListView elv;

	private TextView sdcard_tv;

	ExpandableAdapter adapter;

	/**
	 * True when pause-all should pause. handler1 flips it, and changedAll_puase_state and
	 * has_downloading_or_wait recompute it from the items' states.
	 */
	private boolean isStopAll = true;

	/**
	 * Raw group list of ClassItem. Each item's getCourseId() keys its children's list in
	 * classesMap, so every course needs a map entry, or the loops over it fail.
	 */
	List courseInfos;

	Map classesMap;

	private DownloadReceiver receiver;

	String class_Count;

	private long lastTime = 0L;

	private int sdcardProgress;

	/**
	 * Set by ScrollListener. While it is true, group images get only the placeholder and broadcast
	 * progress updates are dropped.
	 */
	boolean isscrolling;

	/**
	 * Selection mode: checkboxes are shown, child taps toggle selection, and group taps are
	 * ignored.
	 */
	boolean visibleCB;

	int selecedCount;

	private static final int QUERY_IN_DATABASE = 1;

	private static final int DELETE_IN_DATABASE = 2;

	/**
	 * True only while DownloadHandler handles INIT_DATA.
	 */
	boolean isLoadingData;

	Dialog loadingDialog;

	public DownloadingView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	/**
	 * Toggles select-all: with nothing selected it checks every course and child, otherwise it
	 * unchecks them all. Only rows attached to the list get their checkbox set here; other rows
	 * pick up the ClassItem flag when the adapter binds them. Example: a count of 0 with courses
	 * of 3 and 2 children ends at 5, and any nonzero count ends at 0.
	 */
	@Override
	public void allSelect() {
		boolean checkAll;
		if (selecedCount == 0) {
			checkAll = true;
		} else {
			checkAll = false;
		}

		int childCount = elv.getChildCount();

		for (int i = 0; i < childCount; i++) {
			Object tag = elv.getChildAt(i).getTag();
			if (tag instanceof ChildrenViewHolder) {
				ChildrenViewHolder childHolder = (ChildrenViewHolder) tag;
				childHolder.cb.setChecked(checkAll);
			}
		}

		for (ClassItem courseInfo : (List<ClassItem>) courseInfos) {
			courseInfo.setChecked(checkAll);
			courseInfo.setGroupChecked(checkAll);
			for (ClassItem classesInfo : (List<ClassItem>) classesMap.get(courseInfo.getCourseId())) {
				classesInfo.setChecked(checkAll);
				if (checkAll) {
					selecedCount++;
				} else {
					selecedCount--;
				}
			}

		}

		if (!checkAll) {
			selecedCount = 0;
		}
		BottomManager.getInstrance().changeHandle_selected_content(selecedCount);

	}

	/**
	 * 改变ChildrenViewHolder里面下载对象的状态，执行相应的动作
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param childHolder
	 *            child tag
	 */
	final void changeDownloadState(int groupPosition, int childPosition, ChildrenViewHolder childHolder) {
		// Toggles one child by its model state. DOWNLOADING or WAIT become PAUSE with the speed
		// zeroed, then the pause-all label is recomputed. PAUSE or ERR become WAIT,
		// DownloadService is restarted and the label is recomputed. Other states do nothing. Any
		// exception is printed and swallowed.
		try {

			List infos = (List) classesMap.get(((ClassItem) courseInfos.get(groupPosition)).getCourseId());
			// Returns early for a position outside the current list, e.g. 3 when the list holds 3
			// items.
			if (childPosition < 0 || infos.size() <= childPosition) {
				return;
			}
			ClassItem ci = (ClassItem) infos.get(childPosition);
			DownloadState state = ci.getState();
			switch (state) {
			case DOWNLOADING:
			case WAIT:
				childHolder.state = DownloadState.PAUSE;
				childHolder.speed.setText("0.0KB/S");
				ci.setState(DownloadState.PAUSE);
				changeDownloadViewState(childHolder, DownloadState.PAUSE);

				has_downloading_or_wait();
				break;
			case PAUSE:
			case ERR:
				childHolder.state = DownloadState.WAIT;
				ci.setState(DownloadState.WAIT);
				changeDownloadViewState(childHolder, DownloadState.WAIT);
				reStartDownloadService();
				changedAll_puase_state();
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws a state into a row: it records the state in holder.state, sets the status text and
	 * sets the button background. States without a case, such as DELETE, leave the row and
	 * holder.state untouched.
	 */
	final void changeDownloadViewState(ChildrenViewHolder holder, DownloadState state) {
		switch (state) {
		case DOWNLOADING:

			holder.state = DownloadState.DOWNLOADING;
			holder.down_state.setText("正在缓存...");
			holder.state_btn.setBackgroundResource(R.drawable.icon_list_download);
			break;
		case PAUSE:
			holder.state = DownloadState.PAUSE;
			holder.down_state.setText("已经暂停");
			holder.state_btn.setBackgroundResource(R.drawable.btn_state_start);
			break;
		case WAIT:
			holder.state = DownloadState.WAIT;
			holder.down_state.setText("等待缓存中...");
			holder.state_btn.setBackgroundResource(R.drawable.btn_state_apploading);
			break;
		case ERR:
			holder.state = DownloadState.ERR;
			holder.down_state.setText("下载失败");
			holder.state_btn.setBackgroundResource(R.drawable.icon_fails_download);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops at the first PAUSE child and sets isStopAll false with header_titlebar_allpause. With
	 * no paused child it sets isStopAll true with header_titlebar_allwait.
	 */
	final void changedAll_puase_state() {
		for (ClassItem courseInfo : (List<ClassItem>) courseInfos) {
			for (ClassItem classesInfo : (List<ClassItem>) classesMap.get(courseInfo.getCourseId())) {
				if (classesInfo.getState() == DownloadState.PAUSE) {
					isStopAll = false;
					TitleManager.getInstance().changen_all_pause_text(R.string.header_titlebar_allpause);
					return;
				}
			}
		}
		isStopAll = true;
		TitleManager.getInstance().changen_all_pause_text(R.string.header_titlebar_allwait);
	}

	/**
	 * Converts byte counts to megabytes with two decimals and puts them into the
	 * download_size_string_new template in place of CURRENT_SIZE and TOTAL_SIZE. Negative sizes
	 * count as zero. Example: 5242880 and 10485760 give 5.00 and 10.00.
	 */
	final String formatDownloadSize(float currentSize, float wholeSize) {
		// 保存两位小数
		if (wholeSize < 0) {
			wholeSize = 0;
		}
		if (currentSize < 0) {
			currentSize = 0;
		}

		String currentSizeStr = String.format("%.2f", currentSize / (1024 * 1024));
		String wholeSizeStr = String.format("%.2f", wholeSize / (1024 * 1024));
		String value = context.getString(R.string.download_size_string_new);
		value = StringUtils.replaceEach(value, new String[] { "CURRENT_SIZE", "TOTAL_SIZE" }, new String[] { currentSizeStr, wholeSizeStr });
		return value;
	}

	/**
	 * Reads the total and free bytes of the file system at path when external storage is mounted,
	 * and stores the used percentage in sdcardProgress as a side effect. It returns the
	 * sdcard_space template with SDCARD_MAX set to the total and SDCARD_TOTAL to the free size.
	 * Unmounted storage yields zeros.
	 */
	private String getAvailSize(String path) {
		long avaliableSize = 0, blockSizeAll = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			StatFs stat = new StatFs(path);

			if (stat == null) {
				return null;
			}

			long blockSize = stat.getBlockSize();
			// getBlockSize()获取一个单独的磁盘块的大小，以字节为单位
			long avaliableBlocks = stat.getAvailableBlocks();
			// getAvailableBlocks()获取可用磁盘块的可读取值
			long allBlocks = stat.getBlockCount();
			// getBlockCount()获取文件系统块总数
			avaliableSize = avaliableBlocks * blockSize;
			blockSizeAll = allBlocks * blockSize;

		}
		// The divisor falls back to 1 so an unmounted card gives 0 rather than dividing by zero.
		// Example: 1000 blocks with 250 free gives 750 * 100 / 1000 = 75.
		sdcardProgress = (int) ((blockSizeAll - avaliableSize) * 100 / (blockSizeAll <= 0 ? 1 : blockSizeAll));

		String used = context.getResources().getString(R.string.sdcard_space);
		String value = StringUtils.replaceEach(used, new String[] { "SDCARD_MAX", "SDCARD_TOTAL" }, new String[] { Formatter.formatFileSize(context, blockSizeAll),
				Formatter.formatFileSize(context, avaliableSize) });

		return (value);
	}

	@Override
	public int getMyId() {
		return 35;
	}

	/**
	 * Starts a LoadDataTask of the given type; only type 2 does background work in that task.
	 */
	private void handlerData(int taskType) {
		new com.zenronex.ikk.d.ViewDbHelper(context);

		LoadDataTask task = new LoadDataTask(this, taskType);

		task.execute();

	}

	/**
	 * Counterpart of changedAll_puase_state: any DOWNLOADING or WAIT child sets isStopAll true
	 * with header_titlebar_allwait, otherwise it sets false with header_titlebar_allpause.
	 */
	private void has_downloading_or_wait() {
		for (ClassItem courseInfo : (List<ClassItem>) courseInfos) {
			for (ClassItem classesInfo : (List<ClassItem>) classesMap.get(courseInfo.getCourseId())) {
				if (classesInfo.getState() == DownloadState.DOWNLOADING || classesInfo.getState() == DownloadState.WAIT) {
					isStopAll = true;
					TitleManager.getInstance().changen_all_pause_text(R.string.header_titlebar_allwait);
					return;
				}
			}
		}
		isStopAll = false;
		TitleManager.getInstance().changen_all_pause_text(R.string.header_titlebar_allpause);
	}

	/**
	 * Pause-all button; taps within 1000 ms of the last handled tap are ignored. When pausing,
	 * setDownloadState(PAUSE) turns WAIT items to PAUSE, then setDownloadState(DOWNLOADING) turns
	 * every item to PAUSE. Otherwise setDownloadState(WAIT) moves every non-downloading item to
	 * WAIT and DownloadService is restarted.
	 */
	@Override
	public void handler1() {
		// 频繁点击的限制
		if ((System.currentTimeMillis() - lastTime) < 1000) {
			return;
		}

		// 全部暂停状态更新
		DownloadState state;
		if (isStopAll) {
			isStopAll = false;
			state = DownloadState.PAUSE;
		} else {
			isStopAll = true;
			state = DownloadState.WAIT;
		}
		if (state == DownloadState.PAUSE) {// 全部设置为暂停
			setDownloadState(state);
			setDownloadState(DownloadState.DOWNLOADING);
			TitleManager.getInstance().changen_all_pause_text(R.string.header_titlebar_allpause);
		}
		if (state == DownloadState.WAIT) {// 全部设置为等待
			setDownloadState(state);
			reStartDownloadService();
			TitleManager.getInstance().changen_all_pause_text(R.string.header_titlebar_allwait);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		lastTime = System.currentTimeMillis();
	}

	/**
	 * Edit button: flips selection mode and shows or hides the checkboxes of attached rows.
	 * Leaving with a selection calls allSelect, which, with a nonzero count, unchecks everything
	 * and resets the count.
	 */
	@Override
	public void handler2() {
		visibleCB = !visibleCB;

		int childCount = elv.getChildCount();

		for (int i = 0; i < childCount; i++) {
			Object tag = elv.getChildAt(i).getTag();
			if (tag instanceof ChildrenViewHolder) {
				ChildrenViewHolder childHolder = (ChildrenViewHolder) tag;
				if (visibleCB) {
					childHolder.cb.setVisibility(View.VISIBLE);
				} else {
					childHolder.cb.setVisibility(View.GONE);

				}
			}

		}

		if (!visibleCB && selecedCount > 0) {
			allSelect();
		}

	}

	/**
	 * Delete button: turns row updates off, zeroes the shown count and starts the delete task over
	 * the checked items.
	 */
	@Override
	public void handlerSelect() {
		isUpdateUI = false;

		selecedCount = 0;
		BottomManager.getInstrance().changeHandle_selected_content(selecedCount);

		handlerData(DELETE_IN_DATABASE);

	}

	/**
	 * The receiver is created here but registered only in onResume.
	 */
	@Override
	protected void init() {

		showMiddle = (ViewGroup) View.inflate(context, R.layout.downloading_main, null);

		elv = (ExpandableListView) findViewById(R.id.downloadingmanel);
		elv.setGroupIndicator(null);

		elv.setOnTouchListener(new TouchListener(this));

		sdcard_pb = (ProgressBar) findViewById(R.id.sdcard_pb);
		sdcard_tv = (TextView) findViewById(R.id.sdcard_tv);
		class_Count = context.getString(R.string.non_course_count_tips);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ikk.zenronex.com.download");

		receiver = new DownloadReceiver(this);

	}

	/**
	 * Resets the title and bottom bar for selection mode without clearing visibleCB, and
	 * unregisters the receiver so no broadcasts arrive while paused.
	 */
	@Override
	public void onPause() {
		isOnPause = true;
		if (visibleCB) {
			BottomManager.getInstrance().changeHandle_selected_content(0);
			TitleManager titleInstance = TitleManager.getInstance();
			titleInstance.set_bt_edit_text(R.string.header_titlebar_edit);
			titleInstance.set_Btn_edit_isCilicked(false);
		}
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onPause();
	}

	/**
	 * Refreshes the SD card bar and restores the selection-mode bars. Edit is enabled only when
	 * groups exist. It reloads through INIT_DATA when ViewGlobals.reloadDownloading is set,
	 * otherwise it only redraws. It then registers a receiver for the download action.
	 */
	@Override
	public void onResume(final int resumeType) {

		isOnPause = false;
		isOnResume = true;

		setSdcard_pb();

		if (visibleCB) {
			BottomManager instance = BottomManager.getInstrance();
			instance.showOtherBottom();
			instance.changeHandle_selected_content(selecedCount);

			TitleManager titleInstance = TitleManager.getInstance();
			titleInstance.set_bt_edit_text(R.string.header_titlebar_edit_cancel);
			titleInstance.set_Btn_edit_isCilicked(true);
		}

		if (adapter != null) {
			if (adapter.getGroupCount() > 0) {
				TitleManager.getInstance().set_bt_edit_enable(true);
			} else {
				TitleManager.getInstance().set_bt_edit_enable(false);
			}
		}

		if (ViewGlobals.reloadDownloading) {
			loadingDialog = LoadingDialogs.showLoading(context);

			downloadHandle.sendEmptyMessage(INIT_DATA);
		} else {

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

		isOnResume = false;

		// onPause nulls the receiver, so each resume after a pause makes a new one.
		if (receiver == null) {
			receiver = new DownloadReceiver(this);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("ikk.zenronex.com.download");

		context.registerReceiver(receiver, filter);

		super.onResume(resumeType);

	}

	/**
	 * Sends DownloadService an intent carrying the extra action=reStartService.
	 */
	final void reStartDownloadService() {

		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action", "reStartService");
		context.startService(intent);

	}

	/**
	 * The argument picks a rule rather than a target state. WAIT: every item not DOWNLOADING
	 * becomes WAIT, and every item is passed to DownloadStateDao.updateState. PAUSE: only WAIT items become PAUSE.
	 * DOWNLOADING: every item becomes PAUSE. It walks DownloadService.downloadingCourses and downloadingClasses directly.
	 */
	private void setDownloadState(DownloadState state) {
		// Every course in downloadingCourses must have a list in downloadingClasses under its
		// getCourseId().
		for (int i = 0; i < DownloadService.downloadingCourses.size(); i++) {
			List classesInfos = (List) DownloadService.downloadingClasses.get(((ClassItem) DownloadService.downloadingCourses.get(i)).getCourseId());

			for (int j = 0; j < classesInfos.size(); j++) {
				if (state == DownloadState.WAIT) {
					if (((ClassItem) classesInfos.get(j)).getState() != DownloadState.DOWNLOADING) {
						((ClassItem) classesInfos.get(j)).setState(state);
					}

					new DownloadStateDao(context).updateState(((ClassItem) classesInfos.get(j)));
				}
				if (state == DownloadState.PAUSE && ((ClassItem) classesInfos.get(j)).getState() == DownloadState.WAIT) {
					((ClassItem) classesInfos.get(j)).setState(state);

					new DownloadStateDao(context).updateState(((ClassItem) classesInfos.get(j)));
				}
				if (state == DownloadState.DOWNLOADING) {
					((ClassItem) classesInfos.get(j)).setState(DownloadState.PAUSE);
					new DownloadStateDao(context).updateState(((ClassItem) classesInfos.get(j)));

				}
			}
		}

	}

	/**
	 * getAvailSize must run before the bar is set, because it computes sdcardProgress.
	 */
	final void setSdcard_pb() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();

		String avaliableSize = getAvailSize(path);

		sdcard_tv.setText(avaliableSize);
		sdcard_pb.setProgress(sdcardProgress);

	}

	@Override
	protected void setListener() {
		elv.setOnGroupClickListener(new GroupClickListener(this));
		elv.setOnScrollListener(new ScrollListener(this));

		elv.setOnChildClickListener(new ChildClickListener(this));

	}

	/**
	 * Clears the reload flag, shows the loading dialog and posts INIT_DATA; DownloadHandler
	 * dismisses the dialog when done.
	 */
	@Override
	public void onStart() {
		ViewGlobals.reloadDownloading = false;

		loadingDialog = LoadingDialogs.showLoading(context);

		downloadHandle.sendEmptyMessage(INIT_DATA);

		super.onStart();
	}

}
