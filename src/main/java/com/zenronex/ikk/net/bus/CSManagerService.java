/*
 * Concrete service that always auto-connects with a CkppConnector controller and, unlike its base,
 * returns an empty LocalBinder so clients can bind; createIntent builds the intent that targets
 * it.
 */
package com.zenronex.ikk.net.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CSManagerService extends AbsCkppManagerService {

	@Override
	public boolean shouldAutoConnect() {
		return true;
	}

	@Override
	public ConnectionController createController() {
		return new CkppConnector(this);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, CSManagerService.class);
	}

	class LocalBinder extends Binder {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new LocalBinder();
	}
}
