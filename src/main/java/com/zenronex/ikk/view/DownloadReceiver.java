/*
 * Receives download broadcasts for DownloadingView and hands each one to a new ReceiverUpdateTask.
 * Broadcasts that arrive while the view is loading its data are dropped.
 */
package com.zenronex.ikk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {

	final DownloadingView owner;

	DownloadReceiver(DownloadingView dv) {
		owner = dv;
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {

		if (owner.isLoadingData) {
			return;
		}

		ReceiverUpdateTask task = new ReceiverUpdateTask(DownloadReceiver.this, intent);

		task.execute();

	}

}
