/*
 * Shows a course's reviews in a paged list and lets the user add one. Each page comes from
 * ServiceApi.requestVoteList, and requestData parses its DataList into PlayerConfig rows for
 * VoteAdapter. requestData also stores VoteStatus, which RUN applies to the bottom bar on the UI
 * thread. onClick uses the same status to choose between a sign-up toast, a login prompt and
 * VoteActionDialog. The bar is left out when the arguments mark the course as already voted, and a
 * successful vote sets result 1, refreshes the list and hides the bar.
 */
package com.zenronex.ikk.activity.course;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseDetailRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.PlayerConfig;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.view.dialog.VoteActionDialog;
import com.zenretec.capsule.base.XkLoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程评价
 */
public class CourseVoteFragment extends BaseDetailRecycleViewFragment<PlayerConfig> {
	private int courseId;
	private int sid;
	private int voteStatus; //0.报名后才能评价 其他.可评价
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// is_voted decides whether the bottom bar exists at all; it is settled before
		// super.onCreateView, and getBottomView returns this field.
		if(bundle.getBoolean("is_voted")){
			bottomView = null;
		}else{
			bottomView = inflater.inflate(R.layout.course_vote_bottom, null);
			bottomView.findViewById(R.id.course_vote_tip_tv).setOnClickListener(this);
		}
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		setActionBarTitle(R.string.course_vote_page);

		// The ids arrive as longs and are narrowed to int for the API calls.
		sid = (int) bundle.getLong("BUNDLE_KEY_SID");
		courseId = (int)bundle.getLong("BUNDLE_KEY_COURSEID");

		setRightRightBtnEnabled(false);

		//不刷新功能
		setRefreshEnabled(false);
		// The result stays 0 unless votesuccess later sets it to 1.
		getActivity().setResult(0);
		setTitle(getString(R.string.course_vote_page));
		setFooterHideable(true);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View getBottomView() {
		return bottomView;
	}
	
	@Override
	protected void onLoadStart() {
		ServiceApi.requestVoteList(createHttpHandler(),
				IkkApp.initCache().getSessionId(), courseId, sid, pageIndex, pageSize);
	}

	@Override
	protected ListEntity requestData(String contentBase) throws Exception {
		JSONObject jsonObj = JSONObject.parseObject(contentBase);
		// voteStatus is stored before RUN is posted, so the bar reflects this response; a missing
		// VoteStatus reads as 0, which disables the bar.
		voteStatus = jsonObj.getIntValue("VoteStatus");
		getActivity().runOnUiThread(RUN);

		// The array is serialised back to text and parsed again by parseVoteList.
		List<PlayerConfig> list = parseVoteList(jsonObj.getJSONArray("DataList")
				.toJSONString());
		BaseEntity<PlayerConfig> entity = new BaseEntity<PlayerConfig>();
		entity.setList(list);
		return entity;
	
	}

	/** 在ui线程里面执行的一段代码 */
	private Runnable RUN = new Runnable() {
		
		@Override
		public void run() {
			if(voteStatus == 0){
				if(bottomView != null){
					bottomView.setEnabled(false);
				}
			}else{
				if(bottomView != null){
					bottomView.setEnabled(true);
				}
				
			}
		}
	};
	
	@Override
	protected BaseRecyclerAdapter<PlayerConfig> createAdapter() {
		return new VoteAdapter(getActivity());
	}
	
	class VoteAdapter extends BaseRecyclerAdapter<PlayerConfig> {
		
		public VoteAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View createItemView(ViewGroup parent, int viewType) {
			LayoutInflater inflater = getInflater(parent.getContext());
			View v = inflater.inflate(R.layout.item_course_vote_info, parent, false);
			return v;
		}

		@Override
		protected BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(View convertView,
				int viewType) {
			return new VoteViewHolder(viewType, convertView);
		}

		@Override
		protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder base, int position) {
			VoteViewHolder holder = (VoteViewHolder) base;
			PlayerConfig config = getItem(position);
			//头像
			String userIconPath = ServiceApi.buildAvatarUrl(config.getMaxRetries(), false);
			ImageLoaderHelper.getInstance().loadUserIcon(userIconPath, holder.userIcon);
			//评价人
			if(config.getSampleRate() == 0){
				holder.userName.setText(config.getTitle());
			}else{
				holder.userName.setText(R.string.anoy);
			}
			
			//评价内容
			holder.courseContent.setText(config.getToken());
			//评价
			switch (config.getTimeout()) {
			case 1:
				holder.appraise.setImageResource(R.drawable.appraise_good);
				break;
			case 2:
				holder.appraise.setImageResource(R.drawable.appraise_middle);
				break;
			case 3:
				holder.appraise.setImageResource(R.drawable.appraise_bad);
				break;
			default:
				break;
			}
			//评价时间
			long t = config.getStartOffset();
			String time = DateUtil.formatTimeAgo(getActivity(),
					t * 1000);
			holder.createTime.setText(time);
		}
	}

	class VoteViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		private ImageView userIcon;
		private TextView userName;
		private TextView courseContent;
		private ImageView appraise;
		private TextView createTime;
		public VoteViewHolder(int viewType, View itemView) {
			super(viewType, itemView);
			userIcon = (ImageView) itemView.findViewById(R.id.vote_user_icon);
			userName = (TextView) itemView.findViewById(R.id.vote_user_name);
			courseContent = (TextView) itemView.findViewById(R.id.vote_course_content);
			createTime = (TextView) itemView.findViewById(R.id.vote_create_time);
			appraise = (ImageView) itemView.findViewById(R.id.vote_appraise);
		}
	}

	/**
	 * 解析评价列表
	 */
	private List<PlayerConfig> parseVoteList(String json) {
		List<PlayerConfig> list = new ArrayList<PlayerConfig>();
		JSONArray array = JSON.parseArray(json);
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject jo = array.getJSONObject(i);

			PlayerConfig config = new PlayerConfig();
			config.setCodecType(jo.getIntValue("VoteID"));
			config.setCodecType(jo.getIntValue("SID"));
			config.setCodecType(jo.getIntValue("CourseID"));
			config.setHost(jo.getString("CourseName"));
			config.setPort(jo.getIntValue("OID"));
			config.setMaxRetries(jo.getIntValue("UID"));
			config.setTimeout(jo.getIntValue("Appraise"));
			config.setToken(jo.getString("VoteText"));
			config.setStartOffset(jo.getLongValue("CreateTime"));
			config.setEndOffset(jo.getLongValue("VoteIP"));
			config.setCdnUrl(jo.getString("ReplayText"));
			config.setFileSize(jo.getLongValue("ReplayTime"));
			config.setDuration(jo.getLongValue("ReplayIP"));
			config.setSampleRate(jo.getIntValue("IsAnoy"));
			config.setFormat(jo.getString("AddVoteText"));
			config.setBitrate(jo.getLongValue("AddVoteTime"));
			config.setLastModified(jo.getLongValue("UpdateTime"));
			config.setTitle(jo.getString("NickName"));
			config.setDescription(jo.getString("Avatar"));
			list.add(config);
		}
		return list;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.course_vote_tip_tv){
			SkeletonHelper.trackVoteEvent(getActivity(), "我要评价");
			// With status 0, a logged-in user is told to enroll first, while a logged-out user is
			// sent to log in and the list is refreshed to reload the status.
			if(voteStatus == 0){
				if (IkkApp.initCache().isLoggedIn()) {
					Toast.makeText(getActivity(), "请报名课程后操作", Toast.LENGTH_LONG).show();
					return;
				}else{
					XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
						@Override
						public void onLoginSuccess() {
							FragmentActivity weakActivity = getActivity();
							// The login callback may arrive after the fragment is detached, so the
							// activity is checked before refreshing.
							if (weakActivity != null && !weakActivity.isFinishing()) {
								weakActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CourseVoteFragment.this.refresh();
									}
								});
							}
						}

						@Override
						public void onLoginFailure() {
						}
					});
				}
			}else{
				// With a nonzero status, a logged-out user only logs in and must tap again; a
				// logged-in user gets the vote dialog.
				if (!IkkApp.initCache().isLoggedIn()) {
					XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
						@Override
						public void onLoginSuccess() {
							FragmentActivity weakActivity = getActivity();
							if (weakActivity != null && !weakActivity.isFinishing()) {
								weakActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CourseVoteFragment.this.refresh();
									}
								});
							}
						}

						@Override
						public void onLoginFailure() {
						}
					});
					return;
				}
				showVoteDialog(getActivity());
			}
		}
	}

	private void showVoteDialog(Activity act) {

		VoteActionDialog voteDialog = new VoteActionDialog(getActivity(), courseId, sid);
		voteDialog.setVoteListener(new VoteActionDialog.VoteListener() {
			@Override
			public void votesuccess() {
				showToast(R.string.send_vote_ok);
				// Result 1 tells the caller a vote was sent; hiding the bar below stops this page
				// from offering voting again.
				getActivity().setResult(1);
				refresh();
				if(bottomView != null){
					bottomView.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void voteFailure(String msg) {
				showToast(R.string.send_vote_failure);
			}
		});
		voteDialog.show();
	}
	
	@Override
	protected boolean hasActionBar() {
		return false;
	}
	
	@Override
	protected int getPageSize() {
		// Rows requested per page.
		return 25;
	}
}
