/*
 * Bound service that keeps the sid, course id and class id for one media-room connection, read
 * from the intent that newIntent builds. When all three ids are positive, onBind starts the
 * connection and returns a LocalBinder. createController builds a MediaRoomSession and registers
 * it under key 1002 with both CkppManager and MediaRoomConnection, and onDestroy removes those
 * same two registrations.
 */
package com.zenronex.ikk.net.ckpp.mediaroom;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenronex.ikk.net.bus.AbsCkppManagerService;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.bus.ConnectionController;

public class MRManagerService extends AbsCkppManagerService {

	private long sid;

	private long courseId;

	private long classId;

	private LocalBinder binder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		public MRManagerService getService() {
			return MRManagerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A null intent keeps the ids from any earlier bind.
		if (intent != null) {
			sid = intent.getLongExtra("sid", 0L);
			courseId = intent.getLongExtra("courseID", 0L);
			classId = intent.getLongExtra("classID", 0L);
		}
		// A missing extra reads as 0, so any missing or non-positive id falls through to the base
		// binder and does not connect.
		if(sid > 0 && classId > 0 && courseId > 0){
			onConnected();
			return binder;
		}
		return super.onBind(intent);
	}

	@Override
	public void onDestroy() {
		CkppManager.getInstance().removeListener(Integer.valueOf(1002));
		MediaRoomConnection.getInstance().removeHandler(Integer.valueOf(1002));
		super.onDestroy();
	}

	@Override
	public boolean shouldAutoConnect() {
		return false;
	}

	@Override
	public ConnectionController createController() {
		MediaRoomSession session = new MediaRoomSession(this);
		CkppManager.getInstance().addListener(Integer.valueOf(1002), session);
		MediaRoomConnection.getInstance().addHandler(Integer.valueOf(1002), session);
		return session;
	}

	public long getSid() {
		return sid;
	}

	public long getCourseId() {
		return courseId;
	}

	public long getClassId() {
		return classId;
	}
	
	/**
	 * These extra keys must match the ones onBind reads.
	 */
	public static Intent newIntent(Context context, long sid, long courseId, long classId) {
		Intent intent = new Intent(context, MRManagerService.class);
		intent.putExtra("sid", sid);
		intent.putExtra("courseID", courseId);
		intent.putExtra("classID", classId);
		return intent;
	}
}
