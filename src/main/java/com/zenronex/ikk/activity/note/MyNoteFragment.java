/*
 * Lists each course in which the user has notes, with its picture, name and note count, and opens
 * MyNoteForCourseFragment for a tapped course. parseResponse stores server fields in CourseBean
 * fields whose names differ from the data: duration holds SID, summary holds CoursePic and status
 * holds the note count. bindItemView and onItemClick read the values back from those same fields,
 * so all three must change together.
 */
package com.zenronex.ikk.activity.note;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.CourseBean;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记
 * 
 */
public class MyNoteFragment extends BaseRecycleViewFragment<CourseBean> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		setActionBarTitle(R.string.my_note);
		// Read here so it is ready before any row is bound; the adapter replaces NOTE_COUNT in it.
		noteCountFormat = getString(R.string.note_count);

		return rootView;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected boolean receiveLoginStateChanged() {
		return true;
	}

	@Override
	protected void userLoginStateChanged(int loginState) {
		// Codes 0 and 255 close the screen and 1 reloads; other codes are ignored.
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
		// Without a login the request is skipped, and the empty layout shows error type 6.
		if (IkkApp.initCache().isLoggedIn()) {
			super.loadData(isRefresh);
		} else {
			emptyLayout.setErrorType(6);
		}
	}

	@Override
	protected void requestData() {
		ApiServiceHolder.ServiceApi.requestNoteList(getResponseHandler(), IkkApp.initCache().getSessionId());
	}

	@Override
	protected String getRequestUrl() {
		// The session id is appended directly after the query text.
		return "?mod=note&act=note&do=clist" + IkkApp.initCache().getSessionId();
	}

	@Override
	protected ListEntity parseResponse(String responseString) throws Exception {
		JSONObject object = JSON.parseObject(responseString);
		// A nonzero Code yields null instead of a course list.
		if (object.getIntValue("Code") != 0) {
			return null;
		}
		BaseEntity entity = null;
		JSONArray classList = object.getJSONArray("MyNote");
		List<CourseBean> courseList = new ArrayList<CourseBean>();
		for (int i = 0, size = classList.size(); i < size; i++) {
			JSONObject classItem = classList.getJSONObject(i);
			CourseBean bean = new CourseBean();
			bean.setCourseId(classItem.getLongValue("CourseID"));
			// SID is stored in duration, and onItemClick passes it on as BUNDLE_KEY_SID.
			bean.setDuration(classItem.getLongValue("SID"));
			bean.setTitle(classItem.getString("CourseName"));
			bean.setSummary(classItem.getString("CoursePic"));
			// The note count goes into status, and bindItemView shows it.
			bean.setStatus(classItem.getIntValue("NoteListCount"));
			courseList.add(bean);
		}

		entity = new BaseEntity();
		entity.setList(courseList);
		return entity;
	}

	@Override
	protected void onItemClick(View view, int position) {
		// Uses the adapter field set in createAdapter, so createAdapter must have run first.
		CourseBean course = adapter.getItem(position);

		Bundle bundle = new Bundle();
		bundle.putLong("BUNDLE_KEY_COURSEID", course.getCourseId());
		// With this flag true, the course screen starts PlayerActivity on a time tap instead of
		// sending a broadcast.
		bundle.putBoolean("BUNDLE_KEY_HAS_ACTION_BAR", true);
		bundle.putLong("BUNDLE_KEY_SID", course.getDuration());

		// The course screen gets this bundle as its arguments, and its onCreate reads all three
		// keys.
		SimpleBackActivity.start(getActivity(), bundle, null,
				MyNoteForCourseFragment.class);
	}

	private CourseAdapter adapter;
	private String noteCountFormat;

	@Override
	protected BaseRecyclerAdapter<CourseBean> createAdapter() {
		adapter = new CourseAdapter(getActivity());
		return adapter;
	}

	class CourseAdapter extends BaseRecyclerAdapter<CourseBean> {

		public CourseAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createItemView(ViewGroup parent, int viewType) {
			return getInflater(parent.getContext()).inflate(
					R.layout.item_my_note, parent, false);
		}

		@Override
		protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
			return new CourseViewHolder(viewType, itemView);
		}

		@Override
		protected void bindItemView(BaseViewHolder viewHolder, final int position) {
			CourseViewHolder holder = (CourseViewHolder) viewHolder;
			final CourseBean item = getItem(position);
			holder.courseNameView.setText(item.getTitle());
			// Example: a count of 3 replaces NOTE_COUNT in the format with "3", and the result is
			// rendered as HTML, so markup in the string resource shows as styling.
			String strCount = "" + item.getStatus();
			String text = ValidationUtils.replaceAllPair(noteCountFormat,
					"NOTE_COUNT", strCount);
			holder.noteCountView.setText(Html.fromHtml(text));
			
			// summary holds the CoursePic value, which is loaded as the course thumbnail.
			ImageLoaderHelper.getInstance().loadCourseThumb(item.getSummary(), holder.courseImageView);
		}
	}

	class CourseViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		public ImageView courseImageView;
		public TextView courseNameView;
		public TextView noteCountView;

		public CourseViewHolder(int viewType, View itemView) {
			super(viewType, itemView);

			courseImageView = (ImageView) itemView
					.findViewById(R.id.iv_note_course_image);
			courseNameView = (TextView) itemView
					.findViewById(R.id.tv_note_course_name);
			noteCountView = (TextView) itemView
					.findViewById(R.id.tv_note_count);
		}
	}
}
