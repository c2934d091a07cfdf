package com.zenronex.ikk.activity.abase;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.pullToRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.util.List;

import org.apache.http.Header;

/**
 * 带下拉刷新、分页加载的RecyclerView页面基类
 *
 * 刷新或加载更多时调用requestData()发送请求；请求使用getResponseHandler()返回的句柄，
 * 返回的文本在后台经parseResponse()解析后由showData()显示。
 * 子类也可以自行请求，然后直接调用showData()/showError()和hideLoading()。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseRecycleViewFragment<T> extends ToolBarFragment
        implements BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnItemLongClickListener {
    protected static final String TAG = "BaseRecycleViewFragment";

    protected pullToRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected BaseRecyclerAdapter<T> adapter;
    protected EmptyLayout emptyLayout;

    /** 每页条数，不足一页时表示没有更多数据 */
    protected int pageSize = 0;
    /** 当前请求的页码，从1开始 */
    protected int pageIndex = 1;

    private ParseTask parseTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageSize = getPageSize();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_swipe_refresh_recyclerview, container, false);
        initViews(view);
        return view;
    }

    protected void initViews(View root) {
        emptyLayout = (EmptyLayout) root.findViewById(R.id.error_layout);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setErrorType(2);
                refresh();
            }
        });
        refreshLayout = (pullToRefreshLayout) root.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.recycleView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 滑动到距底部4项以内时加载下一页
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 4
                        && adapter != null && adapter.getDataCount() > 0) {
                    loadMore();
                }
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 列表下方固定显示的视图
        View bottomView = getBottomView();
        if (bottomView != null) {
            FrameLayout bottomContainer = (FrameLayout) root.findViewById(R.id.sub_bottom_container);
            bottomContainer.addView(bottomView);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onCreateView返回后才绑定数据、发出第一次请求，子类此时已读完自己的参数
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 视图重建时沿用已有的adapter和数据
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = createAdapter();
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recyclerView.setAdapter(adapter);
            emptyLayout.setErrorType(2);
            // 先显示上次缓存的第一页，再请求网络
            String cache = TextUtils.isEmpty(getRequestUrl()) ? null : CacheManager.getString(getRequestUrl(), false);
            if (cache != null) {
                mState = STATE_REFRESH;
                parseTask = new ParseTask(this, cache, false);
                parseTask.execute();
            }
            refresh();
        }
        onViewReady();
    }

    /**
     * 视图初始化完成后调用
     */
    protected void onViewReady() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibilityChanged(isVisibleToUser);
    }

    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
    }

    /**
     * 统计用的页面名称，null表示不统计
     */
    protected String getPageName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPageName() != null) {
            Skeleton.getComponent().getStatistics().onPageStart(getActivity(), getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageName() != null) {
            Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), getPageName());
        }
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
     * 列表下方固定显示的视图，默认没有
     */
    public View getBottomView() {
        return null;
    }

    /**
     * 缓存第一页返回数据所用的key（请求地址），为null时不缓存
     */
    protected String getRequestUrl() {
        return null;
    }

    protected int getPageSize() {
        return Integer.MAX_VALUE;
    }

    /**
     * 刷新列表，从第一页开始
     */
    public void refresh() {
        pageIndex = 1;
        mState = STATE_REFRESH;
        onRefreshState(true);
        loadData(true);
    }

    protected void onRefreshState(boolean isRefreshing) {
    }

    /**
     * 加载下一页，仅在空闲且上一页是满页时进行
     */
    public void loadMore() {
        if (mState == STATE_NONE && adapter.getFooterState() == BaseRecyclerAdapter.FOOTER_STATE_LOADING) {
            pageIndex++;
            mState = STATE_LOADMORE;
            loadData(false);
        }
    }

    protected void loadData(boolean isRefresh) {
        requestData(isRefresh);
    }

    protected void requestData(boolean isRefresh) {
        requestData();
    }

    /**
     * 发送当前页(pageIndex)的请求
     */
    protected void requestData() {
        sendRequestData();
    }

    protected void sendRequestData() {
    }

    /**
     * 把返回的文本解析为列表数据，返回null表示失败
     */
    protected ListEntity parseResponse(String response) throws Exception {
        return parseData(response);
    }

    protected ParsedResult parseData(String response) {
        return null;
    }

    /**
     * 请求句柄：成功时解析并显示数据，失败时显示错误
     */
    protected WeakResponseHandler getResponseHandler() {
        return new WeakResponseHandler<BaseRecycleViewFragment>(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error, BaseRecycleViewFragment target) {
                target.showError(null);
                target.hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body, BaseRecycleViewFragment target) {
                if (target.parseTask != null) {
                    target.parseTask.cancel(true);
                }
                target.parseTask = new ParseTask(target, body, true);
                target.parseTask.execute();
            }
        };
    }

    /**
     * 显示一页数据：刷新时替换原数据，加载更多时追加
     */
    protected void showData(List<T> list) {
        if (mState == STATE_REFRESH) {
            adapter.clearData();
        }
        adapter.addData(list);
        emptyLayout.setErrorType(4);
        if (list.size() == 0 && mState == STATE_REFRESH) {
            emptyLayout.setErrorType(3);
        } else if (list.size() < pageSize) {
            adapter.setFooterState(mState == STATE_REFRESH ? BaseRecyclerAdapter.FOOTER_STATE_HIDE
                    : BaseRecyclerAdapter.FOOTER_STATE_END);
        } else {
            adapter.setFooterState(BaseRecyclerAdapter.FOOTER_STATE_LOADING);
        }
        updateHeader();
        onDataChanged();
    }

    /**
     * 列表数据变化后调用
     */
    protected void onDataChanged() {
    }

    /**
     * 数据显示后更新列表头部
     */
    protected void updateHeader() {
    }

    /**
     * 第一页失败且没有数据时显示错误页，否则提示错误
     */
    protected void showError(String errorMessage) {
        if (errorMessage != null) {
            Logger.error(TAG, errorMessage);
        }
        if (pageIndex == 1) {
            if (adapter.getDataCount() == 0) {
                emptyLayout.setErrorType(1);
            } else {
                emptyLayout.setErrorType(4);
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = NetworkUtils.isNetworkAvailable(getActivity()) ? getString(R.string.tip_load_data_error)
                            : getString(R.string.tip_network_error);
                }
                showToast(errorMessage);
            }
        } else {
            emptyLayout.setErrorType(4);
            adapter.setFooterState(BaseRecyclerAdapter.FOOTER_STATE_TIMEOUT);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 结束刷新状态，之后才能加载更多
     */
    protected void hideLoading() {
        refreshLayout.setRefreshing(false);
        mState = STATE_NONE;
        onRefreshState(false);
        onLoadComplete();
    }

    /**
     * 一次加载结束（成功或失败）后调用
     */
    protected void onLoadComplete() {
    }

    @Override
    public void onItemClick(View v) {
        onItemClick(v, recyclerView.getChildAdapterPosition(v));
    }

    protected void onItemClick(View v, int position) {
    }

    @Override
    public boolean onItemLongClick(View v) {
        return onItemLongClick(v, recyclerView.getChildAdapterPosition(v));
    }

    protected boolean onItemLongClick(View v, int position) {
        return false;
    }

    /** 默认无titlebar（多作为标签页），单独打开的列表页返回 true */
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * 在后台解析返回的文本，完成后在主线程显示
     */
    private static class ParseTask extends AsyncTask<Void, Void, ListEntity> {
        private BaseRecycleViewFragment fragment;
        private String response;
        private boolean fromNetwork;
        private String cacheKey;
        private boolean firstPage;

        ParseTask(BaseRecycleViewFragment fragment, String response, boolean fromNetwork) {
            this.fragment = fragment;
            this.response = response;
            this.fromNetwork = fromNetwork;
            cacheKey = fragment.getRequestUrl();
            firstPage = fragment.pageIndex == 1;
        }

        @Override
        protected ListEntity doInBackground(Void... params) {
            try {
                ListEntity entity = fragment.parseResponse(response);
                if (entity != null && fromNetwork && firstPage && !TextUtils.isEmpty(cacheKey)) {
                    CacheManager.put(cacheKey, response.getBytes(), 86400000L, 1);
                }
                return entity;
            } catch (Exception e) {
                Logger.error(TAG, "parse error:" + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ListEntity entity) {
            if (!fragment.isAdded()) {
                return;
            }
            if (entity == null || entity.getList() == null) {
                // 缓存解析失败时不提示，等网络结果
                if (fromNetwork) {
                    fragment.showError(null);
                }
            } else {
                fragment.showData(entity.getList());
            }
            if (fromNetwork) {
                fragment.hideLoading();
            }
        }
    }
}
