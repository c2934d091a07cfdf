/*
 * Slide-in list of notes for the current chapter, fed by PlayerHost.getNotesAt and animated in and
 * out through setListShown. Making the view visible always reloads the notes first, because
 * setVisibility is overridden to call refreshNotes; the hide animation ends by setting it GONE.
 * Each row shows the note text and a time label. Tapping a row passes the note's chapter id, video
 * id and timer to the NoteItemPlayListener, if one is set.
 */
package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.note.Note;
import com.zenronex.ikk.utils.DateUtil;

import java.util.List;

/**
 * 播放器下的笔记列表界面
 */
public class PlayerNoteListView extends FrameLayout {
	private ListView listView;
	private PlayerHost controller;

	private NoteListAdapter adapter;

	private Animation showAnim;
	private Animation hideAnim;
	private NoteItemPlayListener itemPlayListener;

	public PlayerNoteListView(Context context, PlayerHost controller) {
		super(context);
		this.controller = controller;
		initViews();
	}

	private void initViews() {
		View.inflate(getContext(), R.layout.v2_player_video_class_list_view,
				this);
		listView = (ListView) findViewById(R.id.lv_player_class_list);
	}

	/**
	 * 由外界来控制该界面的显示和隐藏
	 * 
	 * @param isShown
	 */
	public void setListShown(boolean isShown) {
		// Both branches return early when the view is already in the target state, so repeated
		// calls do not restart the animation.
		if (isShown) {
			// show
			if (getVisibility() == View.VISIBLE) {
				return;
			}

			// This setVisibility call also reloads the notes before the show animation starts.
			setVisibility(View.VISIBLE);
			Animation showAnim = getShowAnim();
			startAnimation(showAnim);
		} else {
			// hide
			if (getVisibility() != View.VISIBLE) {
				return;
			}

			Animation hideAnim = getHideAnim();
			// Visibility stays VISIBLE until the animation's end listener sets GONE.
			startAnimation(hideAnim);
		}
	}

	public void refreshNotes() {
		// Needs a class series with a current chapter; a null there throws before any notes are
		// read.
		PlayerClassSeries series = controller.getClassSeries();
		List<Note> notes = controller.getNotesAt(series.getCurrentChapter().getCid());

		// A null list leaves the current adapter and its rows unchanged.
		if (notes == null) {
			return;
		}

		// The adapter is created once and afterwards only given the new list.
		if (adapter == null) {
			adapter = new NoteListAdapter(notes);
			listView.setAdapter(adapter);
		} else {
			adapter.setNotes(notes);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			refreshNotes();
		}
		super.setVisibility(visibility);
	}

	private String formatTimeLabel(long length, TextView label) {
		// Example: 3,900,000 ms gives 3900 s, 65 minutes and 1 hour, so the label becomes "1:"
		// followed by the DateUtil text at size 8. Anything under 3,600,000 ms gets size 10 and no
		// prefix.
		long seconds = length / 1000;
		long minuites = seconds / 60;
		int hours = (int) (minuites / 60);

		String result = DateUtil.formatDate(length, getContext().getResources()
				.getString(R.string.quiz_paper_use_time_pattern));
		if (hours >= 1) {
			label.setTextSize(8);
			result = hours + ":" + result;
		} else {
			label.setTextSize(10);
		}

		label.setText(result);

		return result;
	}

	private Animation getShowAnim() {
		if (showAnim == null) {
			showAnim = PlayerAnimations.createListShowAnim(500);
		}

		return showAnim;
	}

	private Animation getHideAnim() {
		if (hideAnim == null) {
			// List animations last 500 ms and are built once; the hide listener sets GONE through
			// the overridden setVisibility.
			hideAnim = PlayerAnimations.createListHideAnim(500);
			hideAnim.setAnimationListener(new PlayerAnimations.AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}
			});
		}

		return hideAnim;
	}

	class NoteListAdapter extends BaseAdapter {
		private List<Note> notes;

		public NoteListAdapter(List<Note> notes) {
			this.notes = notes;
		}

		public void setNotes(List<Note> notes) {
			this.notes = notes;
		}

		@Override
		public int getCount() {
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			return getNote(position);
		}

		public Note getNote(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NoteItemViewHolder holder;

			// A row whose tag holds a holder is reused. Otherwise a fresh row is inflated, and the
			// flag's fixed background and color are set once on it.
			if (convertView != null && convertView.getTag() != null) {
				holder = (NoteItemViewHolder) convertView.getTag();
			} else {
				holder = new NoteItemViewHolder();
				holder = new NoteItemViewHolder();
				convertView = View.inflate(getContext(),
						R.layout.item_video_player_class_info, null);
				holder.noteTextView = (TextView) convertView
						.findViewById(R.id.player_class_list_name);
				holder.flagView = (TextView) convertView
						.findViewById(R.id.player_class_list_flag);
				holder.flagView
						.setBackgroundResource(R.drawable.player_note_flag_bg);
				holder.flagView.setTextColor(Color.argb(255, 83, 201, 194));

				convertView.setTag(holder);
			}

			final Note note = notes.get(position);
			holder.noteTextView.setText(note.getNote());
			// The timer is in seconds and is scaled to milliseconds as a long, so large values do
			// not overflow int arithmetic; for example, 90 becomes 90000.
			formatTimeLabel(note.getTimer() * 1000L, holder.flagView);

			// The listener is rebound on every bind, so a recycled row plays the note at its
			// current position, read from the list at click time.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Note note = notes.get(position);
					if (itemPlayListener != null) {
						itemPlayListener.onNotePlay(note.getCid(),
								note.getVid(), note.getTimer());
					}
				}
			});

			return convertView;
		}
	}

	class NoteItemViewHolder {
		TextView noteTextView;
		public TextView flagView;
	}

	public void setOnNoteListPlayItemListener(NoteItemPlayListener l) {
		this.itemPlayListener = l;
	}

	/**
	 * Receives the chosen note's chapter id, video id and timer value.
	 */
	public interface NoteItemPlayListener {
		public void onNotePlay(Long cId, long videoId, long seconds);
	}
}
