/*
 * A horizontal strip of up to ten course images, with a header that opens the full list. setDatas
 * creates the adapter on its first non-null list and afterwards swaps the adapter's list and
 * refreshes it. Item clicks resolve the CourseSummary through the adapter and pass it to the
 * listener's openSubject. Header clicks call openSubjectList. Both routes do nothing while no
 * listener is set.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrira.doyao.common.widget.HorizontalListView;
import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.CourseSummary;
import com.zenronex.ikk.utils.ImageLoaderHelper;

import java.util.List;

public class HomeQualitySubjectBar extends LinearLayout implements View.OnClickListener{

	private OnOpenSubjectListener mOpenListener;
	private List<CourseSummary> mAppriseList;
	private HorizontalListView lv;
	private MyQPAdapter mAdapter;

	public HomeQualitySubjectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public HomeQualitySubjectBar(Context context) {
		super(context);
		setupView();
	}

	private void setupView() {
		View.inflate(getContext(), R.layout.app_view_best_course, this);
		findViewById(R.id.quality_project).setOnClickListener(this);
		lv = (HorizontalListView)findViewById(R.id.best_qp_list_view) ; 
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Item clicks arriving before the first setDatas, when there is no adapter yet,
				// are ignored.
				if (mAdapter != null) {
					CourseSummary p = mAdapter.getItem(position);
					openCourse(p);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.quality_project) {
			if(mOpenListener != null){
				mOpenListener.openSubjectList();
			}
		}
	}

	public void openCourse(CourseSummary s){
		if(mOpenListener != null){
			mOpenListener.openSubject(s);
		}
	}

	public void setActionListener(OnOpenSubjectListener l){
		mOpenListener = l;
	}

	
	public void setDatas(List<CourseSummary> data){
		mAppriseList = data;
		// A null list leaves the adapter and the items it shows unchanged.
		if(mAppriseList != null){
			if(mAdapter != null){
				mAdapter.setAppriseList(data);
				mAdapter.notifyDataSetChanged();
			}else{
				// The adapter is created only once; later calls reuse it so the list view keeps
				// the same adapter.
				mAdapter = new MyQPAdapter(data);
				lv.setAdapter(mAdapter);
			}
		}
	}
	
	class ViewHolder {
		ImageView iv;
	}

	class MyQPAdapter extends BaseAdapter {

		private List<CourseSummary> mAppriseList;

		public MyQPAdapter(List<CourseSummary> apprise){
			mAppriseList = apprise;
		}

		@Override
		public int getCount() {
			// Caps the strip at ten items, so a list of 14 shows only its first 10.
			return mAppriseList.size() <= 10 ?  mAppriseList.size() : 10;
		}

		@Override
		public CourseSummary getItem(int position) {
			return mAppriseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A recycled row is reused only when its tag holds a ViewHolder; otherwise a new row
			// is inflated.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(getContext(),
						R.layout.v2_view_quality_project, null);
				vh = new ViewHolder();
				 
				vh.iv = (ImageView) convertView.findViewById(R.id.quality_project_pic);
			}

			CourseSummary s = getItem(position);
			// The image URL is taken from the course's brief field.
			ImageLoaderHelper.getInstance().loadHomeImageNoAnim(s.getBrief(), vh.iv);

			return convertView;
		}

		/**
		 * The caller must follow this with notifyDataSetChanged, as setDatas does.
		 */
		public void setAppriseList(List<CourseSummary> appriseList) {
			mAppriseList = appriseList;
		}

	}

	public interface OnOpenSubjectListener{

		public void openSubjectList();

		public void openSubject(CourseSummary s);

	}

}
