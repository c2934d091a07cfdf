/*
 * Runs a paged list of selectable items in a RecyclerView, with pull-to-refresh, a load-more
 * trigger near the bottom, an empty/error overlay and a jump-to-top button. When the view is first
 * built, CacheLoadTask reads any cached text for getCacheKey() off the main thread. LoadTask then
 * parses that text through fetchEntity and shows it, and a network refresh follows. Network
 * responses come back through ListResponseHandler into the same LoadTask path. The state flags
 * live in mState (0 idle, 1 refreshing, 2 loading more) and page, which refresh, loadMore,
 * showData, onLoadError and finishLoading read and write in turn. Edit mode and select-all calls
 * are passed to the SelectableAdapter.
 */
package com.zenronex.ikk.activity.abase.selectable;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.pullToRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.download.DownloadItemAnimator;
import com.zenronex.ikk.api.WeakAsyncTask;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.view.decotator.DividerItemDecoration;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zenretec.capsule.base.XkLoginHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;

public abstract class BaseSelectableRecycleViewFragment<T> extends
		ToolBarFragmentEditableBottom implements
		BaseRecyclerAdapter.OnItemClickListener,
		BaseRecyclerAdapter.OnItemLongClickListener {
	public static final String TAG = BaseSelectableRecycleViewFragment.class
			.getSimpleName();
	/**
	 * Holds -1 when nothing is saved. onDestroyView stores the empty layout's state here, and
	 * bindViews applies it again when the view is rebuilt.
	 */
	protected int errorState = -1;
	/**
	 * Set once in onCreate from getPageSize(). showData compares each page's length with it to
	 * decide whether more pages can follow.
	 */
	private int pageSize = 0;
	protected pullToRefreshLayout refreshLayout;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	protected EmptyLayout emptyLayout;
	protected SelectableAdapter<T> adapter;
	private View fastScrollButton;
	/**
	 * Page numbers start at 1. refresh resets the page to 1 and loadMore increments it.
	 * onLoadError and LoadTask treat page 1 differently from later pages.
	 */
	protected int page = 1;
	private boolean hasMore = false;
	protected String errorMessage;
	public FrameLayout subTitleContainer;
	/**
	 * Stays false until the first view exists, so setUserVisibleHint does not touch the selection
	 * buttons before they are inflated.
	 */
	private boolean viewCreated;

	/**
	 * Holds the most recently started parse task. startLoading cancels the previous one, so only
	 * the latest cache or network text reaches showData.
	 */
	private LoadTask loadTask;

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Set only after the superclass has built the view, so the bottom bar and buttons already
		// exist when setUserVisibleHint later reacts to it.
		viewCreated = true;
		// 默认不可编辑
		setRightRightBtnVisibility(View.GONE);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageSize = getPageSize();
	}

	@Override
	public View createBodyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutRes(), container, false);
		bindViews(view);
		return view;
	}

	protected void bindViews(View view) {
		subTitleContainer = (FrameLayout) view
				.findViewById(R.id.sub_title_container);
		// A missing subtitle or bottom view makes its container INVISIBLE rather than GONE, so the
		// container still takes its layout space.
		View subTitle = createSubTitleView();
		if (subTitle != null) {
			subTitleContainer.setVisibility(View.VISIBLE);
			subTitleContainer.addView(subTitle);
		} else {
			subTitleContainer.setVisibility(View.INVISIBLE);
		}
		FrameLayout subBottomContainer = (FrameLayout) view
				.findViewById(R.id.sub_bottom_container);
		View bottomView = createBottomView();
		if (bottomView != null) {
			subBottomContainer.setVisibility(View.VISIBLE);
			subBottomContainer.addView(bottomView);
		} else {
			subBottomContainer.setVisibility(View.INVISIBLE);
		}
		fastScrollButton = view.findViewById(R.id.fast_scroll);
		fastScrollButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Jumps straight to the first row without animation. The button is hidden
						// again by the scroll listener until the user scrolls deep enough.
						layoutManager.scrollToPosition(0);
						fastScrollButton.setVisibility(View.GONE);
						onFastScrollClicked();
					}
				});

		emptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
		emptyLayout
				.setOnLayoutClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View button) {
						// A tap on the error overlay works like refresh, but first switches the
						// overlay to its loading state (2) so the user sees progress.
						page = 1;
						// 刷新状态
						mState = 1;
						// 加载中
						emptyLayout.setErrorType(2);
						loadPage(true);
					}
				});

		emptyLayout
				.setOnLoginClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XkLoginHelper.loginQuietly();
					}
				});

		emptyLayout.setOnNoDataActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MainActivity_v2.class);
				intent.putExtra("BUNDLE_KEY_SELECTED_INDEX", 0);
				getActivity().startActivity(intent);
			}
		});

		// 下拉刷新
		refreshLayout = ((pullToRefreshLayout) view
				.findViewById(R.id.srl_refresh));
		refreshLayout.setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
		recyclerView.setOnScrollListener(scrollListener);
		recyclerView.setItemAnimator(new DownloadItemAnimator());
		if (isDividerEnabled()) {
			recyclerView.addItemDecoration(new DividerItemDecoration(
					getActivity(), 1));
		}
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// The adapter is a fragment field and outlives the view. When the view is rebuilt, the
		// existing data is reattached and no reload happens. The saved errorState below may still
		// override the hidden overlay.
		if (adapter != null) {
			recyclerView.setAdapter(adapter);
			// 隐藏
			emptyLayout.setErrorType(4);
		} else {
			adapter = createAdapter();
			adapter.setOnItemClickListener(this);
			adapter.setOnItemLongClickListener(this);
			recyclerView.setAdapter(adapter);
			// Auto-load shows cached data first. CacheLoadTask then calls refresh(), either
			// directly when no cache exists or through LoadTask after showing the cache.
			if (shouldAutoLoad()) {
				page = 1;
				mState = 1;
				emptyLayout.setErrorType(2);
				CacheLoadTask cacheLoadTask = new CacheLoadTask(this);
				cacheLoadTask.execute();
			} else {
				emptyLayout.setErrorType(4);
			}
		}
		// Runs last so that the state saved in onDestroyView wins over the type chosen above.
		if (errorState != -1) {
			emptyLayout.setErrorType(errorState);
		}
		if (!TextUtils.isEmpty(errorMessage)) {
			emptyLayout.setErrorMessage(errorMessage);
		}
	}

	protected void onScrolled3(RecyclerView recyclerView, int dx, int dy) {

	}

	protected void onScrollStateChanged2(RecyclerView recyclerView, int state) {

	}

	public void setRefreshEnabled(boolean enabled) {
		refreshLayout.setEnabled(enabled);
	}

	public void setAllowRefresh(boolean allow) {
		refreshLayout.setAllowRefresh(allow);
	}

	@Override
	public void onDestroyView() {
		errorState = emptyLayout.getErrorState();
		errorMessage = emptyLayout.getMessage();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected ResponseHandlerInterface createResponseHandler() {
		return new ListResponseHandler(this);
	}

	public View createSubTitleView() {
		return null;
	}

	/**
	 * 底部按钮
	 */
	public View createBottomView() {
		return null;
	}

	/**
	 * 子类创建返回adapter
	 */
	protected abstract SelectableAdapter createAdapter();

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	/**
	 * 子类返回缓存的key
	 */
	protected String getCacheKey() {
		return null;
	}

	/**
	 * 是否选择分割线
	 */
	protected boolean isDividerEnabled() {
		return false;
	}

	protected void fetchData() {
	}

	/**
	 * @return 是否自动加载。默认为true。
	 */
	protected boolean shouldAutoLoad() {
		return true;
	}

	/**
	 * 根据字符串解析出List
	 */
	protected ListEntity fetchEntity(String content) throws Exception {
		return null;
	}

	/**
	 * getCacheDuration：获取过期时间
	 */
	public long getCacheDuration() {
		return DateUtils.DAY_IN_MILLIS;
	}

	/**
	 * 默认分页数量
	 */
	protected int getPageSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void onItemClick(View view) {
		// Converts the tapped row view into its adapter position before handing it to the
		// overridable onItemClicked.
		int pos = recyclerView.getChildPosition(view);
		onItemClicked(view, pos);
	}

	protected void onItemClicked(View view, int pos) {

	}

	@Override
	public boolean onItemLongClick(View view) {
		int pos = recyclerView.getChildPosition(view);
		return onItemLongClicked(view, pos);
	}

	protected boolean onItemLongClicked(View view, int pos) {
		return false;
	}

	/**
	 * onFastScrollClicked:置顶
	 */
	public void onFastScrollClicked() {
	}

	/**
	 * Resets to page 1 and the refreshing state, so showData clears old rows before adding the new
	 * ones.
	 */
	public void refresh() {
		page = 1;
		mState = 1;
		loadPage(true);
	}

	/**
	 * Runs only when idle and when the footer is in state 1, which showData sets only after a full
	 * page. The page number is incremented before loading and is not rolled back if the load
	 * fails.
	 */
	public void loadMore() {
		// 空闲状态且底部可继续加载
		if (mState == 0
				&& adapter.getFooterState() == 1) {
			Logger.debug(TAG, "begin to load more data.");
			page++;
			// 加载更多状态
			mState = 2;
			loadPage(false);
		}
	}

	/**
	 * 加载数据。默认实现调用子类的fetchData方法，子类可重写此方法根据需要加载数据
	 */
	protected void loadPage(boolean shouldClear) {
		fetchData();
	}

	/**
	 * In the refreshing state the old rows are cleared first. In the loading-more state the new
	 * rows are appended.
	 */
	protected void showData(List<T> data) {
		if (mState == 1) {
			adapter.clearData();
		}
		adapter.addData(data);
		emptyLayout.setErrorType(4);
		// For example, with a pageSize of 20, a refresh returning 15 rows sets footer 3, a
		// load-more returning 15 sets footer 2, and any call returning 20 sets footer 1. With the
		// default Integer.MAX_VALUE, a non-empty page therefore never reaches footer 1, and
		// loadMore does nothing.
		if (data.size() == 0 && mState == 1) {
			emptyLayout.setCustomText("没有收藏的课程");
			// 无数据
			emptyLayout.setErrorType(8);
		} else if (data.size() < pageSize) {
			if (mState == 1) {
				adapter.setFooterState(3);
			} else {
				adapter.setFooterState(2);
			}
		} else {
			adapter.setFooterState(1);
		}
	}

	/**
	 * A failure on page 1 with no rows shows the full-screen network error (type 1). A failure on
	 * page 1 with existing rows keeps them and shows a toast, whose text depends on connectivity
	 * when no message is given. A failure on a later page only marks the footer as failed (4).
	 */
	protected void onLoadError(String message) {
		if (page == 1) {
			if (adapter.getDataCount() == 0) {
				// 网络错误
				emptyLayout.setErrorType(1);
			} else {
				emptyLayout.setErrorType(4);
				if (TextUtils.isEmpty(message)) {
					if (NetworkUtils.isNetworkConnected(getActivity())) {
						message = getString(R.string.tip_load_data_error);
					} else {
						message = getString(R.string.tip_network_error);
					}
				}
				showToast(message);
			}
		} else {
			emptyLayout.setErrorType(4);
			// 底部显示加载失败
			adapter.setFooterState(4);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returning to the idle state (0) re-enables loadMore and the scroll trigger. Both load paths
	 * call this method after a success or a failure.
	 */
	protected void finishLoading() {
		refreshLayout.setRefreshing(false);
		mState = 0;
	}

	protected int getLayoutRes() {
		return R.layout.v2_fragment_swipe_refresh_recyclerview;
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			onScrollStateChanged2(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Load-more fires when scrolling down while the last visible row is within 4 of the
			// end. For example, with 20 items, showing position 16 triggers it.
			int lastVisibleItem = layoutManager
					.findLastVisibleItemPosition();
			int totalItemCount = layoutManager.getItemCount();
			if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
				if (mState == 0 && adapter != null
						&& adapter.getDataCount() > 0) {
					loadMore();
				}
			}
			onScrolled3(recyclerView, dx, dy);
			// The jump-to-top button appears once the first visible position is at least the
			// number of attached child views and the list has more than 10 items. For example,
			// with 8 rows on screen, it appears when row 8 is at the top.
			if (layoutManager.findFirstVisibleItemPosition() >= layoutManager
					.getChildCount() && layoutManager.getItemCount() > 10) {
				fastScrollButton.setVisibility(View.VISIBLE);
			} else {
				fastScrollButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Holds the fragment through WeakResponseHandler and drops callbacks once the fragment is no
	 * longer added. A success passes the raw body to startLoading, so parsing happens in the
	 * background.
	 */
	private static class ListResponseHandler extends WeakResponseHandler {
		public ListResponseHandler(BaseSelectableRecycleViewFragment target) {
			super(target);
		}

		public void handleFailure(int statusCode, Header[] headers,
				String content, Throwable error,
				BaseSelectableRecycleViewFragment target) {
			Logger.error(TAG, "ResponseHandler:" + error.toString());
			if (target != null && target.isAdded()) {
				target.onLoadError(null);
				target.finishLoading();
			}
		}

		public void handleSuccess(int statusCode, Header[] headers,
				String content, BaseSelectableRecycleViewFragment target) {
			if (target != null && target.isAdded()) {
				target.startLoading(content, false);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content,
				Object target) {
			handleSuccess(statusCode, headers, content,
					(BaseSelectableRecycleViewFragment) target);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String response, Throwable throwable, Object target) {
			handleFailure(statusCode, headers, response, throwable,
					(BaseSelectableRecycleViewFragment) target);
		}

	}

	/**
	 * Reads the cached text for getCacheKey() in the background. Without a key or a cache entry it
	 * returns null, and onPostTarget then falls back to a network refresh.
	 */
	static class CacheLoadTask
			extends
			WeakAsyncTask<Void, Void, String, BaseSelectableRecycleViewFragment> {

		public CacheLoadTask(BaseSelectableRecycleViewFragment ownerRef) {
			super(ownerRef);
		}

		@Override
		protected String runInBackground(
				BaseSelectableRecycleViewFragment ownerRef, Void... prams) {
			// A null owner means the fragment has already been released, so there is nothing to
			// read a cache key from.
			if (ownerRef == null) {
				Logger.debug(TAG, "weak task target is null.");
				return null;
			}
			if (TextUtils.isEmpty(ownerRef.getCacheKey())) {
				Logger.debug(TAG, "unset cache key.no cache.");
				return null;
			}
			String cache = CacheManager.getString(ownerRef.getCacheKey(), false);
			if (cache == null) {
				Logger.debug(TAG, "cache data is empty.:"
						+ ownerRef.getCacheKey());
				return null;
			}
			Logger.debug(TAG, "exist cache:" + ownerRef.getCacheKey()
					+ " data:" + cache);
			return cache;

		}

		@Override
		protected void onPostTarget(BaseSelectableRecycleViewFragment ownerRef,
				String cachedata) {
			// Either the cached text is parsed by LoadTask, which then refreshes from the network
			// itself, or refresh() is called here when there is no cache or starting fails.
			super.onPostTarget(ownerRef, cachedata);
			if (ownerRef == null) {
				return;
			}
			if (cachedata != null) {
				try {
					ownerRef.startLoading(cachedata, true);
					return;
				} catch (Exception tr) {
					tr.printStackTrace();
					Logger.debug(TAG, "parser cache error :" + tr.getMessage());
				}
			}
			ownerRef.refresh();
		}
	}

	/**
	 * Parses cached or network text off the main thread and applies the result on the main thread.
	 * The fragment is held weakly, so a destroyed fragment's result is ignored.
	 */
	private class LoadTask extends AsyncTask<Void, Void, String> {
		private WeakReference<BaseSelectableRecycleViewFragment> fragmentRef;

		private List<?> result;
		private String url;
		private boolean fromCache;
		private boolean hasError;

		public LoadTask(BaseSelectableRecycleViewFragment fragment, String url,
				boolean fromCache) {
			super();
			this.fragmentRef = new WeakReference<BaseSelectableRecycleViewFragment>(
					fragment);
			this.url = url;
			this.fromCache = fromCache;
		}

		@Override
		protected String doInBackground(Void... params) {
			BaseSelectableRecycleViewFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return null;
			}
			try {
				// The field named url carries the text to parse, which is either cache content or
				// a response body, and fetchEntity turns it into a ListEntity.
				ListEntity entity = fragment.fetchEntity(url);
				// Only successful network results for page 1 are cached. The text is stored under
				// the subclass key with getCacheDuration() as its lifetime, one day by default.
				if (!fromCache && entity != null && fragment.page == 1
						&& !TextUtils.isEmpty(fragment.getCacheKey())) {
					CacheManager.save(fragment.getCacheKey(), url.getBytes(),
							fragment.getCacheDuration(), 1);
				}
				if (entity == null) {
					hasError = true;
				} else {
					result = entity.getList();
				}
			} catch (Exception e) {
				e.printStackTrace();
				hasError = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			handleResult(msg);
		}

		protected void handleResult(String msg) {
			super.onPostExecute(msg);
			BaseSelectableRecycleViewFragment fragment = fragmentRef.get();
			if (fragment != null) {
				if (hasError) {
					fragment.onLoadError(null);
					fragment.finishLoading();
				} else {
					fragment.showData((List<T>) result);
					// onFirstLoad runs only for a network result in the refreshing state, never
					// for data shown from the cache.
					if (!fromCache && fragment.mState == 1) {
						fragment.onFirstLoad();
					}
					fragment.finishLoading();
				}
				// After cached rows are shown, a network refresh always follows. Its result then
				// replaces those rows, because refresh sets the refreshing state.
				if (fromCache) {
					Logger.debug(TAG, "key:" + fragment.getCacheKey()
							+ ",set cache data finish ,begin to load network data.");
					fragment.refresh();
				}
			}
		}
	}

	protected void onFirstLoad() {
	}

	/**
	 * Cancelling first means an AsyncTask cancelled with cancel(true) skips onPostExecute, so
	 * stale text cannot overwrite newer data.
	 */
	private void startLoading(String url, boolean fromCache) {
		cancelLoadTask();
		loadTask = new LoadTask(this, url, fromCache);
		loadTask.execute();
	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/*********** Edit Mode ***********/

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible refreshes the select-all and delete button state for the current
		// selection.
		if (viewCreated && isVisibleToUser) {
			notifySelectionChanged();
		}
	}

	@Override
	public void setEditMode(boolean edit) {
		editMode = edit;
		// Leaving edit mode clears the selection, and pull-to-refresh is blocked while editing so
		// the rows do not change under a selection.
		if (!editMode) {
			adapter.deselectAll();
		}
		setAllowRefresh(!editMode);
		adapter.setSelectMode(editMode);
		adapter.notifyDataSetChanged();
	}

	@Override
	public int toggleSelectAll() {
		// Returns 0 when everything was already selected and is now deselected. Otherwise it
		// returns the new selected count, which the bottom bar shows.
		if (adapter.isAllSelected()) {
			adapter.deselectAll();
			return 0;
		}
		adapter.selectAll();
		return adapter.getSelectedCount();
	}

	@Override
	public boolean isAllSelected() {
		return adapter.isAllSelected();
	}

	@Override
	public int getSelectedCount() {
		return adapter.getSelectedCount();
	}
}
