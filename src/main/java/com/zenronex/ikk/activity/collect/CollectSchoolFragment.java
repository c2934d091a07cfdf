/*
 * Lists the signed-in user's collected schools with a rating badge on each row, and lets the user
 * open them or remove them from the collection. Loading follows the same base-class path as the
 * course list: loadPage checks login, fetchData asks for the school collection, and fetchEntity
 * builds SchoolInfo items through parseSchools. The inner adapter and view holder draw each row.
 * During a bind, bindItemView calls updateRateStars, which writes the rateLevel and rateCount
 * fields; the same bind then reads them to pick a star image and decide how many stars to show.
 * Removal goes through a confirmation dialog and then uncollectSchools, which sends the selected
 * ids as a JSON array of strings.
 */
package com.zenronex.ikk.activity.collect;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.course.SchoolInfo;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.activity.school.SchoolDetailActivity;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CollectSchoolFragment extends BaseSelectableRecycleViewFragment<SchoolInfo> {

	protected static final String SCHOOL_TAG = "CollectSchoolFragment";
	private SchoolListAdapter schoolAdapter;
	/**
	 * rateLevel and rateCount hold the results of updateRateStars for the row being bound only;
	 * every bind overwrites them.
	 */
	private int rateLevel;
	private int rateCount;

	@Override
	protected boolean statisLive() {
		return false;
	}

	@Override
	protected boolean receiveLoginStateChanged() {
		return true;
	}

	@Override
	protected void userLoginStateChanged(int nLoginState) {
		// Login state 0 or 255 closes the hosting activity, state 1 reloads the list, and any
		// other state is ignored.
		switch (nLoginState) {
		case 0:
			getActivity().finish();
			break;
		case 255:
			getActivity().finish();
			break;
		case 1:
			this.refresh();
			break;
		default:
			break;
		}
	}

	@Override
	protected SelectableAdapter<SchoolInfo> createAdapter() {
		schoolAdapter = new SchoolListAdapter(getActivity());

		LinearLayout header = new LinearLayout(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(10.0F));
		View headerView = new View(getActivity());
		headerView.setBackgroundColor(getResources().getColor(R.color.color_F0F0F0));
		header.addView(headerView, layoutParams);
		// Unlike the course list, this header stays visible; item clicks subtract one from the
		// position to skip it.
		schoolAdapter.setHeaderView(header);

		return schoolAdapter;
	}

	@Override
	protected void onItemClicked(View v, int position) {
		super.onItemClicked(v, position);
		// The position is reduced by one to skip the header row. In edit mode the row's checkbox
		// is set to the toggled state, and listeners are notified only when a view was given.
		SchoolInfo schoolInfo = schoolAdapter.getItem(position - 1);
		if(isEditMode()){
			schoolAdapter.toggleSelected(schoolAdapter.getItem(position - 1));
			if(null != v) {
				CheckBox cb = (CheckBox) v.findViewById(R.id.collect_school_cb);
				if(cb != null) {
					cb.setChecked(schoolAdapter.isSelected(schoolInfo));
				}
				notifySelectionChanged();
			}
		}else{
			Intent intent = new Intent(getActivity(), SchoolDetailActivity.class);
			intent.putExtra("BUNDLE_KEY_SID", schoolInfo.getSchoolId());
			// Request code 16 is matched in onActivityResult, which refreshes the list after the
			// detail screen returns.
			startActivityForResult(intent, 16);
		}
	}

	class SchoolListAdapter extends SelectableAdapter<SchoolInfo> {

		public SchoolListAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createItemView(ViewGroup parent, int viewType) {
			return (getInflater(parent.getContext()).inflate(R.layout.item_collect_school_list, null));
		}

		@Override
		protected BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(View view, int viewType) {
			return new SchoolViewHolder(viewType, view);
		}

		@Override
		protected void bindItemView(final BaseRecyclerAdapter.BaseViewHolder holder, int position) {
			SchoolViewHolder viewHolder = (SchoolViewHolder) holder;
			SchoolInfo schoolInfo = getItem(position);
			// The checkbox is shown only in edit mode, where it mirrors the selection; outside
			// edit mode it is hidden.
			if(CollectSchoolFragment.this.isEditMode()) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(isSelected(schoolInfo));
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			ImageLoaderHelper.getInstance().loadSchoolImage(schoolInfo.getSchoolLogoUrl(), viewHolder.icon);
			viewHolder.nameView.setText(schoolInfo.getSchoolName());
			// This call must come before the switch because it sets rateLevel and rateCount for
			// this row. Levels 2 to 4 pick their own drawable, and any other level keeps
			// bg_stage1.
			updateRateStars(schoolInfo.getTotalAppraise());
			int drawableID = R.drawable.bg_stage1;
			switch (rateLevel) {
			case 2:
				drawableID = R.drawable.bg_stage2;
				break;
			case 3:
				drawableID = R.drawable.bg_stage3;
				break;
			case 4:
				drawableID = R.drawable.bg_stage4;
				break;
			default:
				break;
			}

			// The first rateCount of the five star views are shown with the chosen drawable and
			// the rest are hidden. For 3000 appraisals that means four bg_stage2 stars and one
			// hidden view.
			for (int i = 0; i < viewHolder.rateStars.length; i++) {
				if (i < rateCount) {
					viewHolder.rateStars[i].setVisibility(View.VISIBLE);
					viewHolder.rateStars[i].setImageResource(drawableID);
				} else {
					viewHolder.rateStars[i].setVisibility(View.GONE);
				}
			}
		}

	}

	class SchoolViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		private CheckBox checkBox;
		ImageView icon;
		TextView nameView;
		/**
		 * Five star slots, one for each possible rateCount from 1 to 5; a count of 0 hides them
		 * all.
		 */
		ImageView[] rateStars = new ImageView[5];

		public SchoolViewHolder(int viewType, View itemView) {
			super(viewType, itemView);
			checkBox = ((CheckBox) itemView.findViewById(R.id.collect_school_cb));
			icon = (ImageView) itemView.findViewById(R.id.collect_school_icon);
			nameView = (TextView) itemView.findViewById(R.id.collect_school_name);
			rateStars[0] = (ImageView) itemView.findViewById(R.id.school_rate_iv_1);
			rateStars[1] = (ImageView) itemView.findViewById(R.id.school_rate_iv_2);
			rateStars[2] = (ImageView) itemView.findViewById(R.id.school_rate_iv_3);
			rateStars[3] = (ImageView) itemView.findViewById(R.id.school_rate_iv_4);
			rateStars[4] = (ImageView) itemView.findViewById(R.id.school_rate_iv_5);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Page statistics are sent only once mIsCreate is set; before that, the call reaches only
		// the superclass.
		if(! mIsCreate){
			return;
		}
		if (isVisibleToUser) {
			Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "学校收藏");
		} else {
			Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "学校收藏");
		}
	}

	@Override
	public void deleteSelected() {
		// With no selection only a toast is shown. Otherwise a dialog asks for confirmation, and
		// on OK the selection as it stands at that moment is sent for removal.
		if(schoolAdapter.getSelectedCount() == 0){
			showToast("还没有选择");
		}else{
            final CommonDialog dialog = new CommonDialog(this.getActivity());
            dialog.setTitleText("确定删除已选学校收藏？");
            dialog.setDialogCallback(new CommonDialog.DialogCallback() {
                @Override
                public void callback(boolean ok) {
                    dialog.dismiss();
                    if (ok) {
                        uncollectSchools(schoolAdapter.getSelectedItems());
                    }
                }
            });
            dialog.show();
		}
	}

	@Override
	protected void loadPage(boolean isrefresh) {
		// The has-more flag is reset first, and loading happens only when logged in. A logged-out
		// user gets the empty layout in state 6 instead of a request.
		setHasMore(true);
		if(IkkApp.getInstance().isLoggedIn()) {
			super.loadPage(isrefresh);
		} else {
			emptyLayout.setErrorType(6);
		}
	}

	@Override
	protected void fetchData() {
        ServiceApi.sendCollect("school", "list", IkkApp.getInstance().getSessionId(), 0L, 0L, createResponseHandler());
	}

	@Override
	protected void onFirstLoad() {
		super.onFirstLoad();
	}

	@Override
	protected ListEntity fetchEntity(String responseString) throws Exception {
		return parseSchools(responseString);
	}

	private BaseEntity parseSchools(String responseString){
		List<SchoolInfo> schoolInfoList = new ArrayList<SchoolInfo>();
		JSONArray array = JSON.parseArray(responseString);
		// A null parse result skips the loop and yields an empty list. Missing fields read as 0 or
		// null, and SID is read as a long.
		for(int i = 0; array != null && i < array.size(); i++){
			JSONObject jsonObject = array.getJSONObject(i);
			SchoolInfo schoolInfo = new SchoolInfo();
			schoolInfo.setSchoolName(jsonObject.getString("SchoolName"));
			schoolInfo.setSchoolLogoUrl(jsonObject.getString("SchoolLogoUrl"));
			schoolInfo.setNickName(jsonObject.getString("NickName"));
			schoolInfo.setSchoolId(jsonObject.getLongValue("SID"));
			schoolInfo.setTotalAppraise(jsonObject.getIntValue("TotalAppraise"));
			schoolInfoList.add(schoolInfo);
		}
		BaseEntity entity = new BaseEntity();
		entity.setList(schoolInfoList);
		return entity;
	}

	@Override
	protected String getCacheKey() {
		// The key includes the session id, so cached school lists are kept apart per session.
		return CollectSchoolFragment.class.getName() + IkkApp.getInstance().getSessionId();
	}

	private void uncollectSchools(final ArrayList<SchoolInfo> schooList) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (SchoolInfo schoolInfo : schooList) {
			buffer.append("\"");
			buffer.append(schoolInfo.getSchoolId());
			buffer.append("\"");
			buffer.append(",");
		}
		// The trailing comma after the last id is swapped for the closing bracket, so ids 5 and 9
		// give ["5","9"]. With an empty list the opening bracket itself would be replaced, leaving
		// just ]. deleteSelected checks for a non-empty selection before opening the dialog.
		buffer.replace(buffer.length() - 1, buffer.length(), "]");
		Logger.debug(SCHOOL_TAG, buffer.toString());
		ApiService.cancelSchoolCollect(new WeakResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString,
                                  Object obj) {
                handleSuccess(statusCode, headers, responseString, (CollectSchoolFragment) obj);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable error, Object obj) {
                handleFailure(statusCode, headers, responseString, error, (CollectSchoolFragment) obj);
            }

			public void handleFailure(int statusCode, Header[] headers, String responseString,
                    Throwable error, CollectSchoolFragment obj) {
				showToast(R.string.uncollect_failure);
				error.printStackTrace();
			}

			public void handleSuccess(int code, Header[] headers, String responseString, CollectSchoolFragment obj) {
				try {
					JSONObject responseObj = JSON.parseObject(responseString);
					int res = responseObj.getIntValue("result");
					// Only a result of 10000 counts as success; edit mode then ends, the removed
					// schools leave the adapter, and refresh reloads the list. A reply that fails
					// to parse, or parses to null, lands in the catch and shows the failure toast.
					if(res == 10000){
						showToast(R.string.uncollect_success);
						getSelectionListener().onEditModeExit();
						schoolAdapter.removeItems(schooList);
						refresh();
					}else {
						Logger.error(SCHOOL_TAG, "取消收藏课程失败：" + responseString);
						showToast(R.string.uncollect_failure);
					}
				} catch (Exception e) {
					Logger.error(SCHOOL_TAG, "取消收藏课程失败：" + responseString);
					showToast(R.string.uncollect_failure);
				}
			}
		}, buffer.toString(), IkkApp.getInstance().getSessionId() + "");
	}

	// Maps the total appraisal count to a badge level and the number of stars shown.
	private void updateRateStars(int totalAppraise) {

		// For zero or less both fields are set to 0, but the next test also matches. As a result
		// rateLevel ends as 1 while rateCount stays 0, and no star is drawn.
		if (totalAppraise <= 0) {
			rateLevel = 0;
			rateCount = 0;
		}

		// Each level splits its range into five bands for one to five stars, with inclusive upper
		// bounds. For example, 40 gives level 1 with 2 stars, 250 gives level 1 with 5, and 251
		// gives level 2 with 1.
		if (totalAppraise <= 250) {
			rateLevel = 1;
			if (totalAppraise >= 1 && totalAppraise <= 10) {
				rateCount = 1;
			} else if (totalAppraise > 10 && totalAppraise <= 40) {
				rateCount = 2;
			} else if (totalAppraise > 40 && totalAppraise <= 90) {
				rateCount = 3;
			} else if (totalAppraise > 90 && totalAppraise <= 150) {
				rateCount = 4;
			} else if (totalAppraise > 150 && totalAppraise <= 250) {
				rateCount = 5;
			}
		} else if (totalAppraise > 250 && totalAppraise <= 10000) {
			rateLevel = 2;
			if (totalAppraise > 250 && totalAppraise <= 500) {
				rateCount = 1;
			} else if (totalAppraise > 500 && totalAppraise <= 1000) {
				rateCount = 2;
			} else if (totalAppraise > 1000 && totalAppraise <= 2000) {
				rateCount = 3;
			} else if (totalAppraise > 2000 && totalAppraise <= 5000) {
				rateCount = 4;
			} else if (totalAppraise > 5000 && totalAppraise <= 10000) {
				rateCount = 5;
			}
		} else if (totalAppraise > 10000 && totalAppraise <= 500000) {
			rateLevel = 3;
			if (totalAppraise > 10000 && totalAppraise <= 20000) {
				rateCount = 1;
			} else if (totalAppraise > 20000 && totalAppraise <= 50000) {
				rateCount = 2;
			} else if (totalAppraise > 50000 && totalAppraise <= 100000) {
				rateCount = 3;
			} else if (totalAppraise > 100000 && totalAppraise <= 200000) {
				rateCount = 4;
			} else if (totalAppraise > 200000 && totalAppraise <= 500000) {
				rateCount = 5;
			}
		} else {
			// Anything above 500,000 is level 4, and above 10,000,000 the final else caps the
			// count at 5.
			rateLevel = 4;
			if (totalAppraise > 500000 && totalAppraise <= 1000000) {
				rateCount = 1;
			} else if (totalAppraise > 1000000 && totalAppraise <= 2000000) {
				rateCount = 2;
			} else if (totalAppraise > 2000000 && totalAppraise <= 5000000) {
				rateCount = 3;
			} else if (totalAppraise > 5000000 && totalAppraise <= 10000000) {
				rateCount = 4;
			} else {
				rateCount = 5;
			}
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that the parent forwards to every page are ignored while this page is not
        // visible.
        if (!isVisible()) {
            return;
        }
        switch (requestCode) {
            case 16:
                this.refresh();
                break;
            default:
                break;
        }
    }
}
