/*
 * Runs PaperFetcher.redo on a background thread and hands its boolean outcome to an optional
 * listener in onPostExecute. Because the task's result type is Void, the outcome travels through
 * the result field, which is set during doInBackground and read afterwards.
 */
package com.zenronex.ikk.paperdata;

import android.content.Context;
import android.os.AsyncTask;

public class RedoPaperTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private long uid;
	private long sid;
	private long courseId;
	private long qid;
	private OnResultListener listener;
	private boolean result;

	public interface OnResultListener {
		public void onResult(boolean result);
	}

	public RedoPaperTask(Context context, long uid, long sid, long courseId, long qid,
			OnResultListener listener) {
		this.context = context;
		this.uid = uid;
		this.sid = sid;
		this.courseId = courseId;
		this.qid = qid;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return redoPaper(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		notifyResult(result);
	}

	protected Void redoPaper(Void[] params){
		result =  PaperFetcher.redo(uid, sid, courseId, qid);
		return null;
	}
	
	protected void notifyResult(Void result) {
		// With no listener, the outcome is dropped.
		if (listener != null)
			listener.onResult(this.result);
		super.onPostExecute(result);
	}
}
