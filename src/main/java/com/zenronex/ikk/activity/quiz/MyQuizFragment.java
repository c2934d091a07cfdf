/*
 * Lists the logged-in user's quizzes grouped by course in an expandable list, with pull-to-refresh
 * and paging while scrolling. loadQuizzes sets the page and requestQuizzes calls ServiceApi. The
 * response is parsed by a QuizListParser given the statuses stored through QuizDao, and
 * showQuizzes then merges it into quizGroups, which the inner adapter reads directly. Tapping a
 * quiz records its id and opens the answering or report screen. On return, onResume reloads the
 * stored statuses and the adapter applies the new status to that one row.
 */
package com.zenronex.ikk.activity.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.pullToRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.QuizPapersActivity;
import com.zenronex.ikk.activity.ReportPapersActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.quiz.MyQuizContainer;
import com.zenronex.ikk.bean.quiz.QuizCourse;
import com.zenronex.ikk.bean.quiz.QuizInfo;
import com.zenronex.ikk.dao.QuizDao;
import com.zenronex.ikk.paperdata.QuizListParser;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.view.LoadMoreView;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 所有考试列表
 */
public class MyQuizFragment extends ToolBarFragment implements pullToRefreshLayout.OnRefreshListener {

	private EmptyLayout emptyLayout;
	private LoadMoreView loadMoreView;
	private ExpandableListView quizListView;
	private pullToRefreshLayout refreshLayout;
	/**
	 * Created on the first non-empty result and null until then, which onResume and the scroll
	 * listener both check.
	 */
	protected ExpandableQuizAdapter adapter;

	private View fastScrollButton;
	private int listPosition;

	private long userId = 0;
	/**
	 * Id of the quiz last tapped; getChildView refreshes that row's status from quizStatusMap
	 * once, then sets it to -1.
	 */
	private long lastOpenedQuizId;
	/**
	 * Quiz id to stored status, reloaded in onResume once an adapter exists.
	 */
	private Map<Long, Byte> quizStatusMap;

	/**
	 * Backing list the adapter reads. The first non-empty response's list becomes it, and later
	 * responses are copied into it.
	 */
	private List<QuizCourse> quizGroups;

	protected int pageIndex = 1;
	/**
	 * With 1000 per page, a first response with fewer than 1000 groups ends paging.
	 */
	protected int pageSize = 1000;

	/**
	 * True when the pending request is a refresh, so showQuizzes replaces rows instead of
	 * appending.
	 */
	boolean refreshing = false;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_my_test, null);
		initViews(view);
		return view;
	}

	@Override
	protected boolean receiveLoginStateChanged() {
		return true;
	}

	@Override
	protected void userLoginStateChanged(int state) {
		// States 0 and 255 close the host activity, state 1 reloads from page 1, and other values
		// are ignored.
		if (state == 0) {
			getActivity().finish();
		} else if (state == 255) {
			getActivity().finish();
		} else if (state == 1) {
			loadQuizzes(true);
		}
	}

	/**
	 * Runs from createContentView. The footer is added and error type 2 is shown before the first
	 * load starts.
	 */
	protected void initViews(View view) {
		setActionBarTitle(R.string.my_test);
		userId = IkkApp.getInstance().getSessionId();
		refreshLayout = (pullToRefreshLayout) view.findViewById(R.id.my_quiz_refresh);
		refreshLayout.setOnRefreshListener(this);
		fastScrollButton = view.findViewById(R.id.my_quiz_fast_scroll);
		quizListView = (ExpandableListView) view.findViewById(R.id.my_quiz_expandablelistview);
		quizListView.setGroupIndicator(null);
		loadMoreView = new LoadMoreView(getActivity());
		quizListView.addFooterView(loadMoreView);
		emptyLayout = (EmptyLayout) view.findViewById(R.id.my_quiz_empty_layout);
		emptyLayout.setErrorType(2);
		initListeners();
		loadQuizzes(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Does nothing until data has been shown. After that, the fresh map lets the last-opened
		// quiz row pick up a status changed on the other screen.
		if (adapter != null) {
			quizStatusMap = new QuizDao(getActivity()).findAllStatus();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		loadQuizzes(true);
	}

	protected void initListeners() {
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restores type 2 before retrying, as initViews does.
				emptyLayout.setErrorType(2);
				loadQuizzes(true);
			}
		});

		fastScrollButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listPosition = 0;
				quizListView.setSelection(0);
				fastScrollButton.setVisibility(View.GONE);
			}
		});

		quizListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 8 rows visible, the button appears once the first visible row is
				// at index 8 or beyond, about a screen down.
				if (firstVisibleItem >= visibleItemCount) {
					fastScrollButton.setVisibility(View.VISIBLE);
				} else {
					fastScrollButton.setVisibility(View.GONE);
				}

				// Example: 50 items, first visible 40, 8 visible gives 48 >= 46. The next page
				// then loads if mState is 0, groups exist and the footer is in state 1.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 4 // 此处可提前加载多少条数据
						&& mState == 0 && adapter != null && adapter.getGroupCount() > 0 && loadMoreView.getState() == 1) {
					loadNextPage();
				}
			}
		});
	}

	public void loadNextPage() {
		// Setting mState to 2 makes both this check and the scroll check refuse further calls
		// until it is 0 again.
		if (mState == 0) {
			mState = 2;
			// loadQuizzes(false) advances the page index itself
			loadQuizzes(false);
		}
	}

	private void loadQuizzes(boolean refresh) {
		// Without a login nothing is requested and the empty layout shows type 6.
		if (IkkApp.getInstance().isLoggedIn()) {
			refreshing = refresh;
			if (refresh) {
				pageIndex = 1;
			} else {
				pageIndex++;
			}
			// The session id is read again on each load, so the request uses the current user.
			userId = IkkApp.getInstance().getSessionId();
			requestQuizzes();
		} else
			emptyLayout.setErrorType(6);
	}

	private void requestQuizzes() {
		// Callbacks go through WeakResponseHandler, which is given this fragment and hands it back
		// as an Object.
		ServiceApi.requestQuizList(new WeakResponseHandler(this) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object fragment) {
				handleFailure(statusCode, headers, responseString, throwable, (Fragment) fragment);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Object fragment) {
				handleSuccess(statusCode, headers, responseString, (Fragment) fragment);
			}

			public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Fragment fragment) {
				// A failure goes to showQuizzes(null). That keeps any existing rows and shows a
				// toast, or shows type 1 when nothing was loaded yet.
				showQuizzes(null);
			}

			public void handleSuccess(int statusCode, Header[] headers, String responseString, Fragment fragment) {
				// 返回后, 更新已经发生改变的考试
				QuizDao quizDao = new QuizDao(IkkApp.getInstance());
				// The parser gets the locally stored statuses; an empty body skips parsing and
				// takes the failure path.
				QuizListParser parser = new QuizListParser(quizDao.findAllStatus());
				if (TextUtils.isEmpty(responseString))
					showQuizzes(null);
				else
					showQuizzes(parser.parseQuizList(responseString));
			}
		}, userId, pageIndex, pageSize);
	}

	@SuppressWarnings("deprecation")
	private void showQuizzes(MyQuizContainer result) {
		// Type 4 is set and the refresh spinner stopped first, so every outcome below starts from
		// the same state.
		emptyLayout.setErrorType(4);
		refreshLayout.setRefreshing(false);
		if (result == null) {
			// With rows already shown, a failed load keeps them and only raises a toast.
			if (quizGroups != null && quizGroups.size() > 0) {
				showToast(R.string.error_view_network_timeout);
			} else {
				emptyLayout.setErrorType(1);
			}
		} else {
			if (result.getQuizCourses() != null && result.getQuizCourses().size() > 0) {
				// On the first load the response's own list becomes quizGroups. Later refreshes
				// clear and refill that same list, and page loads append to it.
				if (quizGroups == null) {
					quizGroups = result.getQuizCourses();
				} else {
					if (refreshing) {
						quizGroups.clear();
						quizGroups.addAll(result.getQuizCourses());
					} else {
						quizGroups.addAll(result.getQuizCourses());
					}
				}

				// A short page or the last page ends paging: state 3 for page 1, state 2 for a
				// later page. Otherwise state 1 keeps scroll loading on. Example: 30 groups on
				// page 1 with pageSize 1000 gives state 3.
				if (result.getQuizCourses().size() < pageSize) {
					if (pageIndex == 1) {
						loadMoreView.setState(3);
					} else {
						loadMoreView.setState(2);
					}
				} else if (pageIndex >= result.getTotalPage()) {
					if (pageIndex == 1) {
						loadMoreView.setState(3);
					} else {
						loadMoreView.setState(2);
					}
				} else {
					loadMoreView.setState(1);
				}

				// The adapter is attached once; after that the shared list is changed in place and
				// notified.
				if (adapter == null) {
					adapter = new ExpandableQuizAdapter();
					quizListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// A response with no courses shows type 3, even when earlier rows exist.
				emptyLayout.setErrorType(3);
			}
		}
	}
	
	/**
	 * Reads quizGroups directly, so it is only created once quizGroups is non-null. Ids are plain
	 * positions and are not stable.
	 */
	class ExpandableQuizAdapter extends BaseExpandableListAdapter {

		@SuppressWarnings("deprecation")
		@Override
		public int getGroupCount() {
			return quizGroups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return quizGroups.get(groupPosition).getQuizzes().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return quizGroups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return quizGroups.get(groupPosition).getQuizzes().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Reuses row views through a GroupViewHolder kept as the view tag.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder groupHolder;
			if (convertView == null) {
				groupHolder = new GroupViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_mytest_list, null);
				groupHolder.icon = (ImageView) convertView.findViewById(R.id.iv_test);
				groupHolder.title = (TextView) convertView.findViewById(R.id.tv_title_test);
				groupHolder.count = (TextView) convertView.findViewById(R.id.tv_test_sum);
				groupHolder.expand = (TextView) convertView.findViewById(R.id.tv_test_expand);
				groupHolder.notDone = (TextView) convertView.findViewById(R.id.tv_test_notdone);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertView.getTag();
			}

			final QuizCourse groupInfo = (QuizCourse) getGroup(groupPosition);
			ImageLoaderHelper.getInstance().loadCourseThumb(groupInfo.getCourseCover(), groupHolder.icon);
			groupHolder.title.setText(groupInfo.getCourseName());
			groupHolder.count.setText("共" + groupInfo.getQuizzes().size() + "个测验");

			// A zero value shows the all-done text. Any other value replaces UNFINISH_COUNT in the
			// string resource, which is rendered as HTML.
			int unFinished = groupInfo.getCourseType();
			if (unFinished == 0) {
				groupHolder.notDone.setText("全部完成");
			} else {
				String source = getActivity().getString(R.string.unfinished_quiz_count);
				String target = ValidationUtils.replaceAllPair(source, "UNFINISH_COUNT", unFinished + "");
				groupHolder.notDone.setText(Html.fromHtml(target));
			}

			// The expand marker background follows the group's expanded state.
			if (isExpanded) {
				groupHolder.expand.setBackgroundResource(R.drawable.bg_test_expand);
			} else {
				groupHolder.expand.setBackgroundResource(R.drawable.bg_test_collapse);
			}

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_course_test_list, null);
				holder.percent = (TextView) convertView.findViewById(R.id.tv_done_percent);
				holder.name = (TextView) convertView.findViewById(R.id.tv_test_name);
				holder.doTest = (TextView) convertView.findViewById(R.id.tv_dotest);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			final QuizInfo info = (QuizInfo) getChild(groupPosition, childPosition);
			// A null quiz leaves the recycled view as it was.
			if (info == null)
				return convertView;

			holder.name.setText(info.getName());

			// The last tapped quiz takes its stored status, or 0 if none is stored. The id is then
			// cleared so this happens once per tap.
			if (lastOpenedQuizId == info.getQID()) {
				if (quizStatusMap.containsKey(lastOpenedQuizId)) {
					info.setQuizStatus(quizStatusMap.get(lastOpenedQuizId));
				} else {
					info.setQuizStatus((byte) 0);
				}

				lastOpenedQuizId = -1;
			}

			// 更新考试状态
			byte status = info.getQuizStatus();
			// Status 1, 3 and values above 3 show the finished style, matching the report opened
			// on tap.
			if (status < 1) {
				holder.percent.setBackgroundResource(R.drawable.test_status_not);
				holder.doTest.setText("开始答题");
			} else if (status != 2) {
				holder.percent.setBackgroundResource(R.drawable.test_status_end);
				holder.doTest.setText("查看全部");
			} else if (status == 2) {
				holder.percent.setBackgroundResource(R.drawable.test_status_ing);
				holder.doTest.setText("继续答题");
			}

			// A new listener per bind reads the child again at click time and records its id for
			// the refresh above. It opens QuizPapersActivity for status below 1 or equal to 2,
			// otherwise ReportPapersActivity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QuizInfo info = (QuizInfo) getChild(groupPosition, childPosition);
					lastOpenedQuizId = info.getQID();
					Class<?> cls;
					byte status = info.getQuizStatus();
					if (status < 1) {
						cls = QuizPapersActivity.class;
					} else if (status == 2) {
						cls = QuizPapersActivity.class;
					} else {
						cls = ReportPapersActivity.class;
					}
					Intent it = new Intent(getActivity(), cls);
					it.putExtra("uid", (long) IkkApp.getInstance().getSessionId());
					it.putExtra("qid", info.getQID());
					it.putExtra("sid", info.getSID());
					it.putExtra("courseID", info.getCourseID());
					getActivity().startActivity(it);
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; row clicks come from the listener set in getChildView.
			return false;
		}

		class GroupViewHolder {
			ImageView icon;
			TextView title;
			TextView count;
			TextView notDone;
			TextView expand;
		}

		class ChildViewHolder {
			TextView percent;
			TextView name;
			TextView doTest;
		}
	}
}
