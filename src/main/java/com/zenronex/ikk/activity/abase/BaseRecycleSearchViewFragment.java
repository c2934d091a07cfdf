/*
 * Drives a pull-to-refresh, paged vertical list with an empty/error overlay, leaving the network
 * request and the parsing to subclass hooks. When the view is first created, a CacheLoadTask reads
 * any text cached under getCacheKey and feeds it through loadData, and a network refresh follows
 * once that cached text is handled or found absent. Requests flow from requestData to
 * onRequestStart to sendRequestData. The handler from getResponseHandler passes the response body
 * to loadData, whose FragmentLoadTask parses it off the main thread and then calls showData or
 * showError and stopRefreshing. The inherited mState field tracks the phase: refresh sets 1,
 * loadMore sets 2 and stopRefreshing sets 0, and scroll-driven paging starts only at 0.
 */
package com.zenronex.ikk.activity.abase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.pullToRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.api.WeakAsyncTask;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.view.decotator.DividerItemDecoration;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenretec.capsule.base.XkLoginHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;

/**
 * @title RecyclerView基类
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@SuppressLint("ResourceAsColor")
public abstract class BaseRecycleSearchViewFragment<T> extends ToolBarSearchFragment
        implements BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnItemLongClickListener {
    private final static String TAG = "BaseRecycleSearchViewFragment";

    // 刷新view
    protected pullToRefreshLayout refreshLayout;
    // 列表recycleview
    protected RecyclerView recyclerView;
    // 布局管理器
    protected LinearLayoutManager layoutManager;
    // 适配器
    protected BaseRecyclerAdapter<T> adapter;
    // 空布局
    protected EmptyLayout emptyLayout;

    /** error message */
    protected String errorMessage;
    /** error type */
    protected int errorType = -1;

    /** 分页 */
    private int pageSize = 0;
    // Pages are numbered from 1: refresh resets to 1, loadMore increments before requesting, and
    // only page-1 network results are written to the cache.
    protected int pageIndex = 1;

    // Holds the in-flight parse task so loadData can cancel it before starting another; a
    // cancelled AsyncTask skips onPostExecute, so the superseded result is not applied.
    private FragmentLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so getPageSize must not depend on views; with the default
        // Integer.MAX_VALUE every non-empty page counts as short in showData.
        pageSize = getPageSize();
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化布局
     *
     * @param root
     */
    @SuppressLint("ResourceAsColor")
    protected void initViews(View root) {
        emptyLayout = (EmptyLayout) root.findViewById(R.id.error_layout);
        // Tapping the overlay restarts from page 1 in state 1, as refresh() does, but first
        // switches the overlay to type 2.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载
                pageIndex = 1;
                mState = 1;
                emptyLayout.setErrorType(2);
                requestData(true);
            }
        });
        emptyLayout.setOnLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XkLoginHelper.loginQuietly();
            }
        });
        emptyLayout.setOnNoDataActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity_v2.class);
                intent.putExtra("BUNDLE_KEY_SELECTED_INDEX", 0);
                getActivity().startActivity(intent);
            }
        });
        refreshLayout = (pullToRefreshLayout) root
                .findViewById(R.id.srl_refresh);
        refreshLayout
                .setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
        recyclerView = (RecyclerView) root.findViewById(R.id.recycleView);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setOnScrollListener(scrollListener);
        if (hasItemDivider()) {
            recyclerView.addItemDecoration(new DividerItemDecoration(
                    getActivity(), 1));
        }
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A non-null adapter here means the view is being recreated while the fragment kept its
        // adapter (onDestroyView does not clear it), so rows are reattached without reloading.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            // createAdapter must return non-null: the default returns getListAdapter(), which is
            // null unless overridden, and the listener calls below would then throw.
            adapter = createAdapter();
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recyclerView.setAdapter(adapter);
            if (shouldLoadOnStart()) {
                pageIndex = 1;
                mState = 1;
                emptyLayout.setErrorType(2);
                // Only the cache read starts here; CacheLoadTask calls refresh afterwards, so the
                // first network request is issued from there.
                new CacheLoadTask(this).execute();
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        // Restores the overlay state and message saved in onDestroyView; -1 and an empty message
        // mean nothing was saved, so the state set above stays.
        if (errorType != -1) {
            emptyLayout.setErrorType(errorType);
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            emptyLayout.setErrorMessage(errorMessage);
        }
    }

    /**
     * 设置下拉刷新提示语言
     *
     * @param pullLabel
     * @param releaseLabel
     * @param refreshingLabe
     */
    public void setRefreshText(String pullLabel, String releaseLabel,
                               String refreshingLabe) {
        // Needs initViews to have run, since refreshLayout is assigned there.
        refreshLayout.setRefreshText(pullLabel, releaseLabel, refreshingLabe);
    }

    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    protected boolean hasItemDivider() {
        return false;
    }

    protected boolean shouldLoadOnStart() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Saved before the views go away, so initViews can put the same overlay state and message
        // back when the view is recreated.
        errorType = emptyLayout.getErrorState();
        errorMessage = emptyLayout.getMessage();
        super.onDestroyView();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            layoutManager.getChildCount();
            // Paging starts when the last visible row is within four of the end: with 20 items,
            // position 16 or later triggers. Only downward scrolls (dy > 0) count, and only while
            // idle with at least one row, so an empty list or a request in flight never pages.
            if (layoutManager.findLastVisibleItemPosition() >= layoutManager
                    .getItemCount() - 4) {
                // 在上提的过程中检查数据状态
                if (dy > 0) {
                    if (mState == 0 && adapter != null
                            && adapter.getDataCount() > 0) {
                        loadMore();
                    }
                }
            }

            // Both hooks run on every scroll event, after the paging check.
            onScrolled2(recyclerView, dx, dy);
            onListScrolled(recyclerView, dx, dy);

        }
    };

    protected void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

    }

    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View v) {
        // Maps the clicked row view back to its RecyclerView position before passing it to the
        // overridable overload.
        onItemClick(v, recyclerView.getChildPosition(v));
    }

    protected void onItemClick(View v, int pos) {
    }

    @Override
    public boolean onItemLongClick(View v) {
        return onItemLongClick(v, recyclerView.getChildPosition(v));
    }

    protected boolean onItemLongClick(View v, int pos) {
        return false;
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // Resetting to page 1 and state 1 makes showData clear the existing rows when the result
        // arrives.
        pageIndex = 1;
        mState = 1;
        requestData(true);
    }

    /**
     * 开始自动刷新
     */
    public void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * 加载更多数据
     */
    public void loadMore() {
        // 判断是否可以加载更多数据以及刷新
        if (mState == 0 && adapter.getFooterState() == 1) {
            // Requires idle state and footer state 1. showData sets footer state 1 only after a
            // full page, so a short or failed page stops further loads.
            Logger.debug(TAG, "begin to load more data.");
            pageIndex++;
            mState = 2;
            requestData(false);
        }
    }

    /**
     * 获取数据的key
     */
    protected String getCacheKey() {
        return null;
    }

    /**
     * 解析数据,默认返回null
     */
    protected ListEntity fetchData(String key) throws Exception {
        // By default parses the given text directly; the argument is the response or cached text
        // passed to loadData, not a cache key.
        return parseData(key);
    }

    /**
     * 把返回的文本解析为一页数据，默认返回null
     */
    protected ParsedResult parseData(String response) {
        return null;
    }

    // isRefresh is ignored here; an overriding sendRequestData builds the actual request.
    protected void requestData(boolean isRefresh) {
        onRequestStart();
    }

    protected void onRequestStart() {
        sendRequestData();
    }

    /**
     * 发送请求，使用getResponseHandler()返回的句柄
     */
    protected void sendRequestData() {
    }

    /**
     * 请求句柄：成功时经loadData解析显示，失败时显示错误
     */
    protected WeakResponseHandler getResponseHandler() {
        // The handler holds the fragment as its target and both callbacks do nothing once it is
        // detached. A failure shows the error and ends refreshing at once; a success hands the
        // body to loadData, and FragmentLoadTask calls stopRefreshing later.
        return new WeakResponseHandler<BaseRecycleSearchViewFragment>(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error, BaseRecycleSearchViewFragment target) {
                if (target.isAdded()) {
                    target.showError(null);
                    target.stopRefreshing();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body, BaseRecycleSearchViewFragment target) {
                if (target.isAdded()) {
                    target.loadData(body, false);
                }
            }
        };
    }

    protected String getPageName() {
        return null;
    }

    /**
     * cache life duration
     */
    public long getCacheDuration() {
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day, used as the lifetime when page 1 is
        // cached.
        return 1000 * 60 * 60 * 24;
    }

    protected void loadData(String cacheKey, boolean fromCache) {
        cancelLoadTask();
        loadTask = new FragmentLoadTask(this, cacheKey, fromCache);
        // The Void array is passed as the varargs array itself, so the cast to Void[] in
        // doInBackground succeeds.
        loadTask.execute(new Void[0]);
    }

    /**
     * 默认用getListAdapter()的适配器
     */
    protected BaseRecyclerAdapter<T> createAdapter() {
        return (BaseRecyclerAdapter<T>) getListAdapter();
    }

    protected RecycleAdapter getListAdapter() {
        return null;
    }

    /**
     * 数据解析完成、显示之前调用
     */
    protected void executeOnLoadFinish() {
    }

    /**
     * 列表数据变化后调用
     */
    protected void onDataChanged() {
    }

    // Clears old rows only for a refresh; list must be non-null. The footer state then gates
    // loadMore: with pageSize 20, a 20-row page sets 1 and allows more, while 12 rows set 3 on a
    // refresh or 2 on a later page. An empty refresh switches the overlay to type 3 and leaves the
    // footer as it was.
    protected void showData(List<T> list) {
        if (mState == 1) {
            adapter.clearData();
        }
        adapter.addData(list);
        emptyLayout.setErrorType(4);
        if (list.size() == 0 && mState == 1) {
            emptyLayout.setErrorType(3);
        } else if (list.size() < pageSize) {
            if (mState == 1) {
                adapter.setFooterState(3);
            } else {
                adapter.setFooterState(2);
            }
        } else {
            adapter.setFooterState(1);
        }
        onDataChanged();
    }

    // A failed first page with no rows shows overlay type 1. With rows kept, the overlay is set to
    // 4 and a toast appears; with no message given, it uses the load-error text when the network
    // is connected and the network-error text when it is not. A failed later page sets footer
    // state 4, which keeps loadMore from running until showData sets footer state 1 again.
    protected void showError(String errorMessage) {
        if (pageIndex == 1) {
            if (adapter.getDataCount() == 0) {
                emptyLayout.setErrorType(1);
            } else {
                emptyLayout.setErrorType(4);
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = (NetworkUtils.isNetworkConnected(getActivity()) ? getString(R.string.tip_load_data_error)
                            : getString(R.string.tip_network_error));
                }
                showToast(errorMessage);
            }
        } else {
            emptyLayout.setErrorType(4);
            adapter.setFooterState(4);
        }
        adapter.notifyDataSetChanged();
    }

    protected void stopRefreshing() {
        // Resetting mState to 0 here is what re-enables scroll paging, so a path that skips this
        // call leaves paging blocked.
        refreshLayout.setRefreshing(false);
        mState = 0;
    }

    protected void onCacheShown() {
    }

    protected int getLayoutId() {
        return R.layout.v2_fragment_swipe_refresh_recyclerview;
    }

    protected int getPageSize() {
        return Integer.MAX_VALUE;
    }

    private void cancelLoadTask() {
        // cancel(true) may interrupt the background thread; dropping the reference makes a
        // repeated call a no-op.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    // Reads cached text off the main thread, then either shows it through loadData or starts a
    // network refresh.
    static class CacheLoadTask extends
            WeakAsyncTask<Void, Void, String, BaseRecycleSearchViewFragment> {

        public CacheLoadTask(BaseRecycleSearchViewFragment fragment) {
            super(fragment);
        }

        @Override
        protected String runInBackground(BaseRecycleSearchViewFragment fragment,
                                         Void... params) {
            if (fragment == null) {
                Logger.debug(TAG, "weak task target is null.");
                return null;
            }
            // An unset key turns caching off for the subclass: null is returned and onPostTarget
            // falls through to refresh().
            if (TextUtils.isEmpty(fragment.getCacheKey())) {
                Logger.debug(TAG, "unset cache key.no cache.");
                return null;
            }
            String result = CacheManager.getCacheString(fragment.getCacheKey(), false);
            if (result != null) {
                Logger.debug(TAG, "exist cache:" + fragment.getCacheKey()
                        + " data:" + result);
                return result;
            } else {
                Logger.debug(TAG, "cache data is empty.:"
                        + fragment.getCacheKey());
                return null;
            }
        }

        @Override
        protected void onPostTarget(BaseRecycleSearchViewFragment fragment,
                                    String result) {
            super.onPostTarget(fragment, result);
            if (fragment == null) {
                return;
            }
            // Cached text goes through the same parse path as network text, with fromCache true;
            // an exception thrown while starting that task falls back to a plain network refresh.
            if (result != null) {
                try {
                    fragment.loadData(result, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(TAG, "parser cache error :" + e.getMessage());
                    fragment.refresh();
                }
            } else {
                fragment.refresh();
            }
        }

    }

    // Parses one response in the background and applies it to the fragment on the main thread.
    // Failure is recorded in the failed flag, not in the return value, which is always null.
    private class FragmentLoadTask extends AsyncTask<Object, Object, String> {
        private WeakReference<BaseRecycleSearchViewFragment> fragmentRef;
        private String cacheKey;
        private boolean fromCache;
        private boolean failed;
        /**
         * Rows parsed in doInBackground and read by showResult on the main thread after the
         * background work finishes.
         */
        private List<?> list;

        public FragmentLoadTask(BaseRecycleSearchViewFragment fragment,
                                String cacheKey, boolean fromCache) {
            this.fragmentRef = new WeakReference<BaseRecycleSearchViewFragment>(
                    fragment);
            this.cacheKey = cacheKey;
            this.fromCache = fromCache;
        }

        protected String fetchInBackground(Void... params) {
            BaseRecycleSearchViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            try {
                ListEntity result = fragment.fetchData(cacheKey);
                // Only fresh network text for page 1 is cached, and only when a cache key is set;
                // page-2 results and re-parsed cache are never written. The raw text bytes are
                // saved, so CacheLoadTask can later feed them back through the same parser.
                if (!fromCache && result != null) {
                    if (fragment.pageIndex == 1
                            && !TextUtils.isEmpty(fragment.getCacheKey())) {
                        CacheManager.saveCache(fragment.getCacheKey(),
                                cacheKey.getBytes(),
                                fragment.getCacheDuration(), 1);
                    }
                }
                // A null parse result and a thrown exception are treated alike as failure.
                if (result == null) {
                    failed = true;
                } else {
                    list = result.getList();
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected String doInBackground(Object... params) {
            return fetchInBackground((Void[]) params);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            BaseRecycleSearchViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Stops if the fragment was collected or is detached, since showData and showError
            // touch its views and adapter.
            if (!fragment.isAdded()) {
                return;
            }
            if (failed) {
                Logger.error(TAG, "解析失败：" + result);
                fragment.showError(null);
                fragment.stopRefreshing();
            } else {
                fragment.executeOnLoadFinish();
                fragment.showData(list);
                // Runs only for a refresh answered from the network; cache-sourced results and
                // load-more pages skip this hook.
                if (!fromCache && fragment.mState == 1) {
                    fragment.onCacheShown();
                }
                fragment.stopRefreshing();
            }
            // After cached rows are shown, or their parsing fails, a network refresh follows; it
            // sets mState back to 1, so the network result replaces the cached rows.
            if (fromCache) {
                Logger.debug(TAG, "key:" + fragment.getCacheKey()
                        + ",set cache data finish ,begin to load network data.");
                fragment.refresh();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }
}
