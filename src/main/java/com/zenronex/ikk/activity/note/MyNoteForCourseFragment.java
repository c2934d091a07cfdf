/*
 * Shows every note the user wrote in one course as a list, and lets a note's time label start
 * playback at that point. onCreate reads the course id, sid and action-bar flag from the
 * arguments. requestData asks the server for the notes, and parseResponse flattens the per-class
 * groups into one list while also keeping them by class CID in noteMapByCourse. NoteAdapter binds
 * each note and folds long text to five lines behind an ExpandClickListener toggle.
 */
package com.zenronex.ikk.activity.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.player.PlayerActivity;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.bean.note.Note;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 某课程下全部笔记，单独展示
 * 
 */
public class MyNoteForCourseFragment extends BaseRecycleViewFragment<Note> {
	/**
	 * True when the fragment is opened as its own screen; it also decides whether a time tap
	 * starts PlayerActivity or sends a local broadcast.
	 */
	private boolean showActionBar;

	private long courseId;
	private long sid;
	
	/**
	 * Pixel width one note line may use, which is the screen width less 75dp; measureLineCount
	 * divides by it.
	 */
	private int lineWidthLimit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments must not be null here; missing keys fall back to 0 and false.
		Bundle bundle = getArguments();
		this.courseId = bundle.getLong("BUNDLE_KEY_COURSEID", 0L);
		this.sid = bundle.getLong("BUNDLE_KEY_SID", 0L);
		this.showActionBar = bundle.getBoolean("BUNDLE_KEY_HAS_ACTION_BAR");
		// If dpToPx(75) is 225 on a 1080 px wide screen, the limit is 855.
		this.lineWidthLimit = AppConfig.screenWidth - DimensionUtil.dpToPx(75.0F);
		this.noteMapByCourse = new TreeMap<Long, List<Note>>();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		setActionBarTitle(R.string.course_note);
		return rootView;
	}

	@Override
	protected boolean hasActionBar() {
		return showActionBar;
	}

	@Override
	protected boolean receiveLoginStateChanged() {
		return true;
	}

	@Override
	protected void userLoginStateChanged(int loginState) {
		// Codes 0 and 255 close the screen and 1 reloads the list; any other code is ignored.
		if (loginState == 0) {
			getActivity().finish();
		} else if (loginState == 255) {
			getActivity().finish();
		} else if (loginState == 1) {
			refresh();
		}
	}

	@Override
	protected void loadData(boolean isRefresh) {
		// Without a login no request is sent, and the empty layout shows error type 6.
		if (IkkApp.initCache().isLoggedIn()) {
			super.loadData(isRefresh);
		} else {
			emptyLayout.setErrorType(6);
		}
	}

	@Override
	protected void requestData() {
		ApiServiceHolder.ServiceApi.requestCourseNoteList(getResponseHandler(), 
				IkkApp.initCache().getSessionId(), courseId, sid);
	}

	@Override
	protected String getRequestUrl() {
		// Joins the session id, course id and sid with colons after the query text, with nothing
		// between the query text and the session id.
		return "?mod=note&act=note&do=cnlist" + IkkApp.initCache().getSessionId() + ":"
				+ courseId + ":" + sid;
	}

	@Override
	protected ListEntity parseResponse(String responseString) throws Exception {
		JSONObject object = JSON.parseObject(responseString);
		// Any nonzero Code yields null instead of a list.
		if (object.getIntValue("Code") != 0) {
			// 选中科目拿笔记返回码处理
			return null;
		}
		BaseEntity entity = null;
		JSONArray notesOfClass = object.getJSONArray("MyNote");
		List<Note> notes = new ArrayList<Note>();
		// Each MyNote element is one class, and its notes are appended in order, so the flat list
		// keeps notes grouped class by class.
		for (int i = 0, size = notesOfClass.size(); i < size; i++) {
			JSONObject oneClass = notesOfClass.getJSONObject(i);
			String className = oneClass.getString("ClassName");
			long cid = oneClass.getLongValue("CID");
			List<Note> list = parseNotes(oneClass.getJSONArray("NoteList"),
					className);
			notes.addAll(list);
			// A repeated CID replaces the earlier list in the map, but both lists stay in the flat
			// list.
			noteMapByCourse.put(cid, list);
		}

		entity = new BaseEntity();
		entity.setList(notes);
		return entity;
	}

	private static List<Note> parseNotes(JSONArray notesOfClass,
			String className) {
		List<Note> list = new ArrayList<Note>();
		for (int i = 0, size = notesOfClass.size(); i < size; i++) {
			JSONObject object = notesOfClass.getJSONObject(i);
			Note note = new Note();
			// The index counts from 0 within its own class, not across the whole response.
			note.setIndex(i);
			note.setClassName(className);
			note.setCid(object.getLongValue("CID"));
			note.setNoteId(object.getLongValue("NoteID"));
			note.setCreateTime(object.getLongValue("CreateTime"));
			note.setTimer(object.getLongValue("Timer"));
			note.setVid(object.getLongValue("VID"));
			note.setNote(object.getString("Note"));
			list.add(note);
		}
		return list;
	}

	/**
	 * As an inner class, the adapter reads courseId, sid, showActionBar and noteMapByCourse
	 * straight from this fragment.
	 */
	class NoteAdapter extends BaseRecyclerAdapter<Note> {

		public NoteAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createItemView(ViewGroup parent, int viewType) {
			return getInflater(parent.getContext()).inflate(
					R.layout.item_my_note_for_course, parent, false);
		}

		@Override
		protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
			return new NoteViewHolder(viewType, itemView);
		}

		@Override
		protected void bindItemView(BaseViewHolder viewHolder, final int position) {
			NoteViewHolder holder = (NoteViewHolder) viewHolder;
			final Note item = getItem(position);
			holder.classNameView.setText(item.getClassName());
			// Timer is in seconds, so it is scaled to milliseconds for formatDuration.
			holder.timeView.setText(formatDuration(item.getTimer() * 1000));
			holder.timeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Expiry is compared in seconds; when no CourseInfo exists for this course,
					// playback goes ahead.
					CourseInfo courseInfo = AppConfig.chatIdentities.get(courseId);
					//课程到期不能播放视频
					if(courseInfo != null && courseInfo.getExpiryTimeStamp() < System.currentTimeMillis() / 1000L){
						showToast(R.string.course_expired);
						return;
					}
					
					if(!NetworkUtils.isNetworkAvailable(MyNoteForCourseFragment.this.getActivity())){
						showToast(R.string.error_view_no_network);
						return;
					}
					
					// As a standalone screen it starts the player with every class's notes;
					// otherwise it sends the vid, cid and timer as a local broadcast with the
					// play_note action.
					if (showActionBar) {
						PlayerActivity.startFromNotes(getActivity(), sid,
								courseId, item.getCid(), item.getVid(), item.getTimer(), noteMapByCourse);
					} else {
						Intent intent = new Intent();
						intent.setAction("com.zenronex.ikk.play_note.action");
						intent.putExtra("vid", item.getVid());
						intent.putExtra("cid", item.getCid());
						intent.putExtra("timer", item.getTimer());
						LocalBroadcastManager.getInstance(
								MyNoteForCourseFragment.this.getContext())
								.sendBroadcast(intent);
					}
				}
			});
			
			holder.createTimeView.setText(DateUtil.formatTimeAgo(getActivity(),item.getCreateTime() * 1000));
			holder.contentView.setText(item.getNote());
			// Estimated from the text's pixel width rather than from the view's own laid-out
			// lines.
			int lineCount = measureLineCount(holder.contentView, ""
					+ item.getNote());
			ExpandClickListener listener = new ExpandClickListener(holder,
					item.getNote());
			// Reset on every bind because holders are reused; otherwise a row expanded for an
			// earlier note would show all lines for this one.
			holder.contentView.setMaxLines(5);
			holder.expandView.setImageResource(R.drawable.text_unfold);
			if (lineCount > 5) {
				holder.expandView.setVisibility(View.VISIBLE);
				holder.contentView.setOnClickListener(listener);
				holder.expandView.setOnClickListener(listener);
			} else {
				// INVISIBLE keeps the icon's space, and the listeners are cleared so a reused row
				// from a long note stops toggling.
				holder.expandView.setVisibility(View.INVISIBLE);
				holder.contentView.setOnClickListener(null);
				holder.expandView.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Filled by parseResponse, keyed by class CID in ascending order, and passed whole to
	 * PlayerActivity.
	 */
	private TreeMap<Long, List<Note>> noteMapByCourse;

	class NoteViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		public TextView timeView;
		public TextView classNameView;
		public TextView contentView;
		public ImageView expandView;
		public TextView createTimeView;

		public NoteViewHolder(int viewType, View itemView) {
			super(viewType, itemView);

			timeView = (TextView) itemView.findViewById(R.id.tv_time_video_point);
			classNameView = (TextView) itemView.findViewById(R.id.tv_class_name);
			contentView = (TextView) itemView
					.findViewById(R.id.tv_note_content);
			expandView = (ImageView) itemView.findViewById(R.id.tv_expanding_all);
			createTimeView = (TextView) itemView.findViewById(R.id.tv_note_create_time);
		}
	}

	/**
	 * Toggles one row between its five-line view and its full view, switching the icon to match.
	 */
	class ExpandClickListener implements View.OnClickListener {

		private NoteViewHolder holder;

		public ExpandClickListener(NoteViewHolder holder, String text) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The real line count picks the direction: exactly 5 means the row is folded, so it
			// expands; more than 5 means it is open, so it folds.
			int lineCount = holder.contentView.getLineCount();
			if (lineCount == 5) {
				holder.expandView.setImageResource(R.drawable.text_shrinkage);
				holder.contentView.setMaxLines(1000);
			} else if (lineCount > 5) {
				holder.expandView.setImageResource(R.drawable.text_unfold);
				holder.contentView.setMaxLines(5);
			}
		}
	}

	private int measureLineCount(TextView view, String content) {
		int width = (int) view.getPaint().measureText(content);
		// Rounds up: a 2000 px text with an 855 px limit gives 2 lines with a 290 px remainder, so
		// 3; empty text gives 0.
		int lineCount = width / lineWidthLimit;
		if (width % lineWidthLimit > 0) {
			lineCount++;
		}
		return lineCount;
	}


	private String formatDuration(long duration) {
		// Example: 3725 s arrives as 3,725,000 ms, so hours is 1 and the label is "1:" followed by
		// the formatted duration.
		int hours = (int) (duration / 1000 / 60 / 60);
		String label;
		if (hours >= 1) {
			label = hours
					+ ":"
					+ DateUtil.formatDate(duration,
							getString(R.string.quiz_paper_use_time_pattern));
		} else {
			label = DateUtil.formatDate(duration,
					getString(R.string.quiz_paper_use_time_pattern));
		}
		return label;
	}

	private NoteAdapter adapter;

	@Override
	protected BaseRecyclerAdapter<Note> createAdapter() {
		adapter = new NoteAdapter(getActivity());
		return adapter;
	}

	/**
	 * Rows do nothing on tap; only the time label and the note text respond.
	 */
	@Override
	protected void onItemClick(View view, int position) {
		// do nothing
	}
}
