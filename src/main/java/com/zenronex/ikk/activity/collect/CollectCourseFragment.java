/*
 * Shows the signed-in user's collected courses in a selectable list and lets the user open them or
 * remove them from the collection. The base class drives loading: loadPage checks login, fetchData
 * requests the course collection with the session id, and fetchEntity turns the reply into course
 * items through parseCourses. Outside edit mode a click opens the course detail screen with
 * request code 17, and its result triggers a refresh. In edit mode clicks toggle selection, and
 * deleteSelected asks for confirmation in a dialog before uncollectCourses sends the removal. A
 * data observer on the adapter shows the parent pager's right button only while at least one
 * course is listed.
 */
package com.zenronex.ikk.activity.collect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.adapter.CourseSelectAdapter;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenretec.capsule.base.XkLoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectCourseFragment extends BaseSelectableRecycleViewFragment<Course> {

	protected static final String COURSE_TAG = "CollectCourseFragment";
	/**
	 * Assigned only in createAdapter and then used by the click, observer, resume and delete code,
	 * so it is null until createAdapter has run.
	 */
	private CourseSelectAdapter courseAdapter;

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
		// other value is ignored.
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
	public void onResume() {
		super.onResume();
		// When logged in, the existing rows are rebound without a fetch; otherwise the empty
		// layout is put in state 7, the same state loadPage uses.
		if(XkLoginHelper.isLoggedIn()) {
			courseAdapter.notifyDataSetChanged();
		} else {
			this.emptyLayout.setErrorType(7);
		}
	}

	@Override
	protected SelectableAdapter<Course> createAdapter() {
        courseAdapter = new CourseSelectAdapter(getActivity());

		LinearLayout header = new LinearLayout(getActivity());
		// The header is one full-width, 10dp strip in a light grey colour. It is hidden right
		// after being set, yet onItemClicked still subtracts one from the position for it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(10.0F));
		View headerView = new View(getActivity());
		headerView.setBackgroundColor(getResources().getColor(R.color.color_F0F0F0));
		header.addView(headerView, layoutParams);
		courseAdapter.setHeaderView(header);
		header.setVisibility(View.GONE);

		courseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // Only full data-change notifications reach this callback. With at least one
                // course the parent's right button is shown, with none it is hidden, and nothing
                // happens when the parent is not a MyCollectViewPagerFragment.
                int visible = (courseAdapter.getData().size() > 0) ? View.VISIBLE : View.GONE;
                Fragment f = getParentFragment();
                if (f != null && f instanceof MyCollectViewPagerFragment) {
                    MyCollectViewPagerFragment myCollectViewPagerFragment = (MyCollectViewPagerFragment) f;
                    myCollectViewPagerFragment.setRightRightBtnVisibility(visible);
                }
            }
        });
		return courseAdapter;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Page start and end statistics are sent only once mIsCreate is set; earlier visibility
		// changes reach only the superclass.
		if(! mIsCreate){
			return;
		}
		if (isVisibleToUser) {
			Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "课程收藏");
		} else {
			Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "课程收藏");
		}
	}

	@Override
	protected void onItemClicked(View view, int position) {
		super.onItemClicked(view, position);
		// The click position is reduced by one to step past the header row to a data index; a null
		// item ends the click early.
		Course course = courseAdapter.getItem(position - 1);
		if(null == course) {
			return;
		}
		if(isEditMode()) {
			// In edit mode the clicked row's checkbox is set directly to the new selection state.
			// Selection listeners are notified only when a view was passed in.
			courseAdapter.toggleSelected(courseAdapter.getItem(position - 1));
			if(null != view) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.select_course_cb);
				if (cb != null) {
                    cb.setChecked(courseAdapter.isSelected(course));
                }
				notifySelectionChanged();
			}
		} else {
            // Pay end time is compared in seconds: with a stored value of 1700 and a current time
            // of 1800 seconds, the toast is shown and the detail screen does not open.
            if (course.getPayendtime() < System.currentTimeMillis() / 1000) {
                showToast(R.string.course_pay_end_tips);
                return;
            }

			Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
			intent.putExtra("BUNDLE_KEY_COURSEID", course.getCourseid());
			intent.putExtra("BUNDLE_KEY_SID", course.getSid());
			// Request code 17 is matched in onActivityResult, which refreshes the list when the
			// detail screen returns.
			startActivityForResult(intent, 17);
		}
	}

	@Override
	protected void loadPage(boolean isrefresh) {
		// The has-more flag is reset before every load, whether or not the user is logged in.
		setHasMore(true);
		if(IkkApp.getInstance().isLoggedIn()) {
			super.loadPage(isrefresh);
		} else {
			emptyLayout.setErrorType(7);
		}
	}

	@Override
	protected void fetchData() {
        // Requests the course collection list for the current session; the handler from
        // createResponseHandler receives the reply.
        ServiceApi.sendCollect(
                "course",
                "list",
                IkkApp.getInstance().getSessionId(),
                0L,
                0L,
                createResponseHandler());
	}

	@Override
	protected void onFirstLoad() {
		super.onFirstLoad();
	}

	@Override
	protected ListEntity fetchEntity(String responseString) throws Exception {
		return parseCourses(responseString);
	}

	@Override
	protected String getCacheKey() {
		// The session id is appended so that each session keeps a separate cached list.
		return CollectCourseFragment.class.getName() + IkkApp.getInstance().getSessionId();
	}

	private BaseEntity parseCourses(String responseString){
		List<Course> courseList = new ArrayList<Course>();
		JSONArray array = JSON.parseArray(responseString);
		// If parsing yields no array, the loop never runs and an empty list is returned. Missing
		// numeric keys read as 0 and missing strings as null, as fastjson's getIntValue,
		// getLongValue and getString do.
		for(int i = 0; array != null && i < array.size(); i++){
			JSONObject jsonObject = array.getJSONObject(i);
			Course course = new Course();
			course.setSid(jsonObject.getIntValue("SID"));
			course.setCourseid(jsonObject.getIntValue("CourseID"));
			course.setCoursename(jsonObject.getString("CourseName"));
			course.setClassnumber(jsonObject.getIntValue("ClassNumber"));
			course.setStudentnumber(jsonObject.getIntValue("StudentNumber"));
			course.setPhotourl(jsonObject.getString("PhotoURL"));
			course.setSchoolname(jsonObject.getString("SchoolName"));
			course.setCost(jsonObject.getIntValue("Cost"));
			course.setType(jsonObject.getString("Type"));
            course.setSalestatus(jsonObject.getIntValue("SaleStatus"));
            course.setPayendtime(jsonObject.getLongValue("PayEndTime"));
			courseList.add(course);
		}
		BaseEntity entity = new BaseEntity();
		entity.setList(courseList);
		return entity;
	}

	@Override
	public void deleteSelected() {
		// With nothing selected the call returns silently, without showing a dialog.
		if(courseAdapter.getSelectedCount() == 0){
			return;
		}
        final CommonDialog dialog = new CommonDialog(this.getActivity());
        dialog.setTitleText("确定删除已选课程收藏？");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean ok) {
                dialog.dismiss();
                if (ok) {
                    // The selection is read when the user confirms, not when the dialog opens.
                    uncollectCourses(courseAdapter.getSelectedItems());
                }
            }
        });
        dialog.show();
	}

	private void uncollectCourses(final ArrayList<Course> courses) {
		JSONObject object = new JSONObject();
		for(Course course: courses){
			// Each course id becomes a key and its sid the string value, so course 12 with sid 3
			// adds "12":"3". Two selected courses with the same id leave only the later sid.
			object.put(course.getCourseid() + "", course.getSid() + "");
		}
		Logger.debug(COURSE_TAG, object.toString());
		ApiService.cancelCollect(new WeakResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString,
                                  Object obj) {
                handleSuccess(statusCode, headers, responseString, (CollectCourseFragment) obj);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable error, Object obj) {
                handleFailure(statusCode, headers, responseString, error, (CollectCourseFragment) obj);
            }

			public void handleFailure(int statusCode, Header[] headers, String responseString,
                    Throwable error, CollectCourseFragment obj) {
				showToast(R.string.uncollect_failure);
				Logger.error(COURSE_TAG, "取消收藏课程失败：" + responseString);
				error.printStackTrace();
			}

			public void handleSuccess(int code, Header[] headers, String responseString, CollectCourseFragment obj) {
				try {
                    JSONObject responseObj = JSON.parseObject(responseString);
					int res = responseObj.getIntValue("result");
					// Only a result of 10000 counts as success. On success, edit mode ends, the
					// removed courses leave the adapter at once, and refresh then reloads the
					// list.
					if (res == 10000){
						showToast(R.string.uncollect_success);
						getSelectionListener().onEditModeExit();
						courseAdapter.removeItems(courses);
						refresh();
					}else {
						Logger.error(COURSE_TAG, "取消收藏课程失败：" + responseString);
						showToast(R.string.uncollect_failure);
					}
				} catch (Exception e) {
					Logger.error(COURSE_TAG, "取消收藏课程失败：" + responseString);
					showToast(R.string.uncollect_failure);
				}
			}
		}, object.toString(), IkkApp.getInstance().getSessionId() + "");
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent forwards each activity result to every page, so a page that is not visible
        // ignores it.
        if (!isVisible()) {
            return;
        }
        switch (requestCode) {
            case 17:
                this.refresh();
                break;
            default:
                break;
        }
    }
}
