/*
 * Applies one download broadcast to the list. doInBackground only reads the intent extras into
 * fields, sorting the broadcast into an error, a refresh request or a progress update. On the UI
 * thread, onPostExecute then shows an error toast, posts message 0 to DownloadHandler, or finds
 * the attached row whose cid matches. For a match it updates the row's progress, speed, size text
 * and state.
 */
package com.zenronex.ikk.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.DownloadState;
import com.zenronex.ikk.f.LogUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class ReceiverUpdateTask extends AsyncTask<Void, Void, Void> {

	private final Intent intent;
	final DownloadReceiver receiver;
	private boolean isNotifyAdapter;

	private ChildrenViewHolder tag;
	private boolean isUpdate = false;
	private boolean isScan;
	private boolean isErr;
	private String errType;
	private int courseID;
	private int cid;

	private long startPos;
	private long endPos;
	private String speed;
	private String dowonloadState;

	ReceiverUpdateTask(DownloadReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	protected Void doInBackground(Void... params) {

		isErr = intent.getBooleanExtra("isERR", false);
		if (isErr) {
			errType = intent.getStringExtra("errType");
			courseID = intent.getIntExtra("courseID", -1);
			cid = intent.getIntExtra("cid", -1);
		} else {
			isNotifyAdapter = intent.getBooleanExtra("updateUI", false);
			if (isNotifyAdapter) {
				receiver.owner.isUpdateUI = false;
				// A refresh request turns row updates off and waits one second; DownloadHandler
				// turns them back on after rebinding.
				SystemClock.sleep(1000);

			} else {

				// Progress updates are dropped while scrolling or while updates are off, which
				// leaves isScan false.
				if (receiver.owner.isscrolling || !receiver.owner.isUpdateUI) {
					return null;
				}

				courseID = intent.getIntExtra("courseID", -1);
				cid = intent.getIntExtra("cid", -1);
				startPos = intent.getLongExtra("startPos", -1);
				endPos = intent.getLongExtra("endPos", -1);
				speed = intent.getStringExtra("speed");
				dowonloadState = intent.getStringExtra("dowonloadState");

				// The visible rows are scanned on the UI thread in onPostExecute.
				isScan = true;

			}
		}

		return null;
	}

	/**
	 * Walks the attached rows for a ChildrenViewHolder whose cid matches, leaves it in tag and
	 * sets isUpdate. It stops once updates are turned off. Without a match, tag can still hold the
	 * last holder seen, so isUpdate is what tells whether a row was found.
	 */
	private void findRow() {
		int childCount = receiver.owner.elv.getChildCount();

		for (int i = 0; i < childCount; i++) {
			if (!receiver.owner.isUpdateUI) {
				return;
			}

			View childView = receiver.owner.elv.getChildAt(i);

			if (childView == null) {
				continue;
			}

			if (!receiver.owner.isUpdateUI) {
				continue;
			}

			if (childView.getTag() instanceof ChildrenViewHolder) {
				tag = (ChildrenViewHolder) childView.getTag();
			} else {
				continue;
			}

			if (tag == null) {
				continue;
			}

			if (tag != null&& tag != null && tag.cid == cid) {
				if (!receiver.owner.isUpdateUI) {
					continue;
				}
				isUpdate = true;
				break;
			}

		}
	}

	@Override
	protected void onPostExecute(Void result) {
		try {

			if (isErr) {
				if (StringUtils.isNotBlank(errType)) {
					// 错误提示
					if (errType.equals("IOException")) {
						receiver.owner.myToast.showToast(R.string.error_playout_time);
					} else if (errType.equals("UnknownHostException")) {
						receiver.owner.myToast.showToast(R.string.error_playout_network);
					} else {
						receiver.owner.myToast.showToast(R.string.error_playout_try_later);
					}

				}

				if (receiver.owner.adapter != null) {
					receiver.owner.adapter.notifyDataSetChanged();
				}
			} else {
				if (isNotifyAdapter) {
					receiver.owner.downloadHandle.sendEmptyMessage(0);

				}

				if (isScan) {
					findRow();
				}

				// currentprogress
				if (isUpdate && receiver.owner.isUpdateUI) {
					if (receiver.owner.adapter != null) {

						// courseID from the extras must equal the group's getCourseId() key. A missing list
						// or other exception is caught below and only logged.
						for (ClassItem classesInfo : (List<ClassItem>) receiver.owner.classesMap.get(courseID)) {

							if (classesInfo.getCid() == cid && tag.cid == cid) {

								if (receiver.owner.isUpdateUI) {
									// Percent of startPos over endPos; for example, 3000 of 12000
									// bytes gives 25.
									tag.progress.setProgress((int) (startPos * 100 / endPos));
								}
								
								if (classesInfo.getState() == DownloadState.PAUSE) {
									if (receiver.owner.isUpdateUI) {
										tag.speed.setText("0.0KB/S");
									}
								} else {
									if (receiver.owner.isUpdateUI) {
										tag.speed.setText(speed);
									}

								}

							

								if (receiver.owner.isUpdateUI) {
									String formatString = receiver.owner.formatDownloadSize(startPos, endPos);
									tag.down_size.setText(Html.fromHtml(formatString));
								}

								// The state is redrawn only when it differs from the state the row
								// last drew.
								if (tag.state != classesInfo.getState()) {
									receiver.owner.changeDownloadViewState(tag, classesInfo.getState());
								}
								return;
							}

						}

					}

				}
			}
		} catch (Exception e) {
			LogUtils.warn("Downloadingview", "更新失败了，条目有删除的");
		}

	}
}
