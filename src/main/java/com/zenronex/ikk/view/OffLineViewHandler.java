/*
 * Handles message 0 sent through owner.handle by OffLineDataTask.onPostExecute. The first time, it
 * sets the empty view and attaches a new MyExpandableAdapter; later it calls notifyDataSetChanged.
 * It then expands every group, dismisses owner.loadingDialog, and leaves the title's edit button
 * enabled only when at least one group exists.
 */
package com.zenronex.ikk.view;

import android.os.Handler;
import android.os.Message;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.manager.TitleManager;

class OffLineViewHandler extends Handler {

	final OffLineView owner;
	OffLineViewHandler(OffLineView owner){
		this.owner=owner;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (owner.adapter == null) {
				owner.setEmptyView(owner.elv, R.drawable.empty_class_tips);
				owner.adapter = new MyExpandableAdapter(owner);
				owner.elv.setAdapter(owner.adapter);
			} else {
				owner.adapter.notifyDataSetChanged();
			}
			for (int i = 0; i < owner.adapter.getGroupCount(); i++) {
				owner.elv.expandGroup(i);
			}
			owner.loadingDialog.dismiss();
			TitleManager.getInstance().set_bt_edit_enable(true);
			if (owner.adapter.getGroupCount() <= 0) {
				TitleManager.getInstance().set_bt_edit_enable(false);
			}
			break;
		}
	}

}
