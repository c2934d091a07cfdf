/*
 * Shows a list of promotional package courses from the server and lets the user claim a course or
 * open its details. The list has a banner row at position 0 and one row per course after it.
 * loadCourses parses the response into HomeCourse objects; parseCourses also fills boughtCourseIds
 * from AppConfig.chatIdentities, and showCourses installs a CourseAdapter. Claiming goes through
 * buyCourse, which first asks for login if needed and then calls getPackageCourses. markBought
 * records the id, shows a success notice for two seconds and redraws the list so the row's button
 * switches to the claimed background. A failed package load finishes the host activity, and so
 * does a failed click report.
 */
package com.zenronex.ikk.activity.other;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.course.MyCourseFragment;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.NumberFormatUtils;
import com.zenretec.capsule.base.XkLoginHelper;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;

public class SalesPromotionCourseListFragment extends ToolBarFragment {

	private ListView courseList;
	private CourseAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * Ids of courses the user already holds or has just claimed; getView checks it for each row to
	 * pick the button state. Entries can repeat, since parseCourses, the post-login loop and
	 * markBought each append without checking, but only membership is ever tested.
	 */
	private LinkedList<Long> boughtCourseIds = new LinkedList<>();

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sales_promotion, null);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Notice shown by markBought for two seconds, and hidden again when a claim request fails.
	 */
	private View buySuccessView;

	private void initViews(View parent) {
		courseList = (ListView) parent.findViewById(R.id.sales_course_list_view);
		buySuccessView = parent.findViewById(R.id.sales_buy_success_notice);
		parent.findViewById(R.id.sales_jump_my_course).setOnClickListener(this);

		// The load is asynchronous, so adapter stays null until the response arrives, and the item
		// listener below returns early until then.
		loadCourses();

		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter == null) {
					return;
				}
				// Row 0 is the banner built in CourseAdapter.getView, so courses start at position
				// 1 and getCourse subtracts one.
				if (position == 0) {
					// 第一行是 Banner, 不相应
					return;
				}
				HomeCourse course = adapter.getCourse(position);
				if (course != null) {
					reportCourseClick(course.getCourseId(), course.getSid());
					CourseDetailActivity.start(getActivity(), course.getSid(), course.getCourseId());
				}
			}
		});
	}

	private void loadCourses() {
		ApiServiceHolder.ApiService.getPackages(new WeakResponseHandler<Fragment>(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Fragment target) {
				try {
					JSONObject json = JSON.parseObject(responseString);
					// The server signals success with result 10000. Any other code, or a response
					// with no data array, ends in the catch, which shows a toast and finishes the
					// activity.
					if (json.getIntValue("result") != 10000) {
						throw new Exception("code 错误 " + json.toJSONString());
					}
					ArrayList<HomeCourse> courses = parseCourses(json.getJSONArray("data"));
					if (courses == null) {
						throw new Exception("解析失败 " + json.toJSONString());
					}
					showCourses(courses);
				} catch (Exception e) {
					showToast("获取大礼包课程失败");
					getActivity().finish();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Fragment target) {
				showToast("获取大礼包课程失败");
				getActivity().finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sales_jump_my_course:
				// Opens MyCourseFragment inside a SimpleBackActivity.
				SimpleBackActivity.start(getActivity(), null, null, MyCourseFragment.class);
				break;
		}
	}

	/**
	 * Each call builds a new adapter, so a reload replaces the rows rather than appending to them.
	 */
	private void showCourses(ArrayList<HomeCourse> courses) {
		adapter = new CourseAdapter(courses);
		courseList.setAdapter(adapter);
	}

	/**
	 * Claims one course. The order is: a null course is rejected, the user logs in if needed, a
	 * course already owned skips the server, and otherwise the claim request is sent.
	 */
	private void buyCourse(final HomeCourse course) {
		if (course == null) {
			showToast("选择课程为空");
			return;
		}
		// When not logged in, the method starts login and returns. After a successful login it
		// rechecks every listed course against chatIdentities and then retries buyCourse, now on
		// the logged-in path. If the chosen course turns out to be owned after login, the retry
		// reaches the contains check and calls markBought with no network request.
		if (!IkkApp.getInstance().isLoggedIn()) {
			XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
				@Override
				public void onLoginSuccess() {
					final FragmentActivity fgActivity = getActivity();
					if (fgActivity != null && !fgActivity.isFinishing()) {
						fgActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter != null && adapter.getCourses() != null) {
									for (int i = 0; i < adapter.getCourses().size(); i++) {
										HomeCourse item = adapter.getCourses().get(i);
										if (AppConfig.chatIdentities.containsKey(item.getCourseId())) {
											boughtCourseIds.add(item.getCourseId());
										}
									}
									adapter.notifyDataSetChanged();
								}
								buyCourse(course);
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
		// The course is already owned, so the success notice is shown without calling the server.
		if (boughtCourseIds.contains(course.getCourseId())) {
			markBought(course.getCourseId());
			return;
		}

		showWaitDialog();
		// The claim request sends the course id and sid as strings, along with the current session
		// id.
		ApiServiceHolder.ApiService.getPackageCourses(new WeakResponseHandler<Fragment>(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Fragment target) {
				hideWaitDialog();
				try {
					JSONObject json = JSON.parseObject(responseString);
					// Result 10000 means the claim succeeded.
					if (json.getIntValue("result") == 10000) {
						markBought(course.getCourseId());
						return;
					}
					// Hides the notice in case it is still showing from an earlier claim.
					buySuccessView.setVisibility(View.GONE);
					// The error text prefers "description", then "data", then a generic toast when
					// both are empty.
					String message = json.getString("description");
					if (TextUtils.isEmpty(message)) {
						message = json.getString("data");
					}
					if (TextUtils.isEmpty(message)) {
						showToast("领取课程失败");
					} else {
						showToast(message);
					}
				} catch (Exception e) {
					buySuccessView.setVisibility(View.GONE);
					showToast("领取课程失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Fragment target) {
				hideWaitDialog();
				showToast("领取课程失败");
			}
		}, course.getCourseId() + "", course.getSid() + "", IkkApp.getInstance().getSessionId());
	}

	/**
	 * Shows the success notice, records the id, and redraws so the row's button shows the claimed
	 * state.
	 */
	private void markBought(long courseId) {
		buySuccessView.setVisibility(View.VISIBLE);
		// Each call posts its own hide, 2000 ms later, on the fragment's handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (buySuccessView != null) {
					buySuccessView.setVisibility(View.GONE);
				}
			}
		}, 2000);
		boughtCourseIds.add(courseId);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps each JSON entry to a HomeCourse in server order. Missing numeric keys come back as 0
	 * from getLongValue/getIntValue, and missing strings come back as null. Ids found in
	 * chatIdentities are also added to boughtCourseIds, so those rows render as claimed.
	 */
	private ArrayList<HomeCourse> parseCourses(JSONArray coursesIn) {
		ArrayList<HomeCourse> courses = new ArrayList<>();

		for (int i = 0; i < coursesIn.size(); i++) {
			JSONObject course = coursesIn.getJSONObject(i);
			HomeCourse course1 = new HomeCourse();
			course1.setCourseId(course.getLongValue("course_id"));
			course1.setCourseName(course.getString("course_name"));
			course1.setPhotoUrl(course.getString("photo_url"));
			course1.setCost(course.getLongValue("cost"));
			course1.setSchollName(course.getString("school_name"));
			course1.setBrief(course.getString("brief"));
			course1.setSid(course.getLongValue("sid"));
			course1.setStudentNum(course.getIntValue("student_number"));
			courses.add(course1);

			if (AppConfig.chatIdentities.containsKey(course1.getCourseId())) {
				boughtCourseIds.add(course1.getCourseId());
			}
		}

		return courses;
	}

	/**
	 * Reports a course tap to the server. A success is ignored, but a failure shows a toast and
	 * finishes this activity, even though CourseDetailActivity has already been started by the
	 * caller.
	 */
	private void reportCourseClick(long courseId, long sid) {
		ApiServiceHolder.ApiService.clickPackage(new WeakResponseHandler<Fragment>(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Fragment target) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Fragment target) {
				showToast("发送课程点击失败");
				getActivity().finish();
			}
		}, courseId, sid);
	}

	class CourseViewHolder {
		ImageView courseImage;
		TextView courseName;
		TextView studyCount;
		TextView price;
		View buyButton;
	}

	/**
	 * Maps list rows to courses with one extra leading banner row: position n shows courses[n-1].
	 */
	class CourseAdapter extends BaseAdapter {
		private ArrayList<HomeCourse> courses;

		public CourseAdapter(ArrayList<HomeCourse> courses) {
			this.courses = courses;
		}

		public ArrayList<HomeCourse> getCourses() {
			return courses;
		}

		@Override
		public int getCount() {
			// One row is added for the banner. Three courses give four rows, and an empty list
			// still shows the banner alone.
			return courses == null ? 0 : courses.size() + 1;
		}

		public HomeCourse getCourse(int position) {
			return courses.get(position - 1);
		}

		@Override
		public Object getItem(int position) {
			return getCourse(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The banner is inflated fresh on each call and never tagged. The instanceof check
			// below therefore keeps a recycled banner view from being reused as a course row.
			if (position == 0) {
				View topView = View.inflate(getActivity(), R.layout.v2_item_sales_header, null);
				ImageView coursesImage = (ImageView) topView.findViewById(R.id.sales_courses_image);
				coursesImage.setImageDrawable(BitmapUtils.getDrawable(getActivity().getResources(), R.drawable.sales_banner));
				return topView;
			}
			CourseViewHolder viewHolder = null;
			if (convertView != null && convertView.getTag() instanceof CourseViewHolder) {
				viewHolder = (CourseViewHolder) convertView.getTag();
			} else {
				viewHolder = new CourseViewHolder();

				View itemView = View.inflate(getActivity(), R.layout.v2_item_course_sales, null);
				viewHolder.courseImage = (ImageView) itemView.findViewById(R.id.course_image);
				viewHolder.courseName = (TextView) itemView.findViewById(R.id.course_name);
				viewHolder.studyCount = (TextView) itemView.findViewById(R.id.course_study_count);
				viewHolder.price = (TextView) itemView.findViewById(R.id.course_price);
				// Strikes through the price text on each new row view.
				viewHolder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.buyButton = itemView.findViewById(R.id.item_sales_buy);
				convertView = itemView;
				convertView.setTag(viewHolder);
			}
			final HomeCourse course = (HomeCourse) getItem(position);
			String studySubCount = String.format(SalesPromotionCourseListFragment.this.getResources().getString(R.string.app_study_count),
					NumberFormatUtils.formatCount(course.getStudentNum()));
			viewHolder.studyCount.setText(studySubCount);
			ImageLoaderHelper.getInstance().loadCourseThumb(course.getPhotoUrl(), viewHolder.courseImage);
			viewHolder.courseName.setText(course.getCourseName());
			viewHolder.price.setText(MoneyUtil.formatPrice(course.getCost()));
			// Owned courses get the claimed background and no click listener. Other rows capture
			// their own course for buyCourse.
			if (boughtCourseIds.contains(course.getCourseId())) {
				viewHolder.buyButton.setBackgroundResource(R.drawable.item_sales_buyed);
				viewHolder.buyButton.setOnClickListener(null);
			} else {
				viewHolder.buyButton.setBackgroundResource(R.drawable.item_sales_buy);
				viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buyCourse(course);
					}
				});
			}

			return convertView;
		}
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.fragment_title_sales_promotion;
	}
}
