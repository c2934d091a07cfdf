/*
 * Base paged list screen for detail pages: a title, a RecyclerView inside a pull-to-refresh
 * layout, an EmptyLayout for state views, an optional bottom view and a scroll-to-top button. On
 * first view creation it can read cached text for getCacheKey through CacheReadTask, show it
 * through DataLoadTask, then call refresh. A refresh or load more resets or advances pageIndex,
 * sets mState and calls loadData, whose override issues the request with createHttpHandler. The
 * response text goes through DataLoadTask, which parses it with requestData off the main thread,
 * caches page one, and passes the list to onDataLoaded or onLoadFailed; finishRefresh then returns
 * mState to STATE_NONE.
 */
package com.zenronex.ikk.activity.abase;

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
import android.widget.FrameLayout;
import android.widget.TextView;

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
 * 二级页面专用的RecycleView页面
 */
public abstract class BaseDetailRecycleViewFragment<T> extends ToolBarFragment implements BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener {

    protected static final String TAG = BaseDetailRecycleViewFragment.class.getSimpleName();
    /**
     * Kept across view recreation: initViews reattaches an existing adapter instead of building a
     * new one and reloading.
     */
    protected BaseRecyclerAdapter<T> adapter;
    /**
     * Returned by getBottomView; a subclass assigns it before initViews so it is placed in the
     * bottom container and hidden or shown while scrolling.
     */
    protected View bottomView;

    private TextView titleView;
    private View fastScrollView;
    protected pullToRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected EmptyLayout emptyLayout;
    /**
     * Only the latest parse task is kept; startLoadTask cancels the previous one first.
     */
    private DataLoadTask loadTask;

    /**
     * When true, scrolling past the first screen of attached rows hides bottomView; the fast
     * scroll button and scrolling back show it again.
     */
    private boolean footerHideable = false;

    /**
     * Saved from emptyLayout in onDestroyView and reapplied in initViews; -1 means nothing was
     * saved.
     */
    protected int errorState = -1;
    protected String errorMessage;

    /**
     * A page shorter than this marks the end of data in onDataLoaded; with the default
     * Integer.MAX_VALUE every page counts as the last one.
     */
    protected int pageSize = 0; //每页数据条数
    /**
     * Starts at 1; refresh resets it, loadMore increments it, and only page 1 responses are
     * written to the cache.
     */
    protected int pageIndex = 1;  //当前请求的页码

    /**
     * Chooses which empty state onDataLoaded shows when the first page comes back empty.
     */
    private boolean showNoDataPage = false;

    public void setTitle(String title){
        if(titleView != null)
            titleView.setText(title);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * 设置列表滚动是否隐藏底部(如果设置后则列表滚动到底部时，底部不会显示)
     * @param hideable 设置底部是否隐藏
     */
    protected void setFooterHideable(boolean hideable){
        footerHideable = hideable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from getPageSize once, before any view or load exists.
        pageSize = getPageSize();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    public View getBottomView() {
        return bottomView;
    }

    protected int getLayoutId(){
        return R.layout.v2_fragment_detail_recyclerview;
    }

    /**
     * Looks up its views by id in getLayoutId's layout; a replacement layout must contain
     * title_tv, sub_bottom_container, fast_scroll, error_layout, srl_refresh, recycleView and
     * close_iv, since most are used without null checks.
     */
    protected void initViews(View view) {
        // 标题
        titleView = (TextView) view.findViewById(R.id.title_tv);

        // 底部
        FrameLayout subBottomContainer = (FrameLayout) view.findViewById(R.id.sub_bottom_container);

        //获取底部子界面
        View subBottomView = getBottomView();
        //如果子界面不为空
        if(subBottomView != null){
            subBottomContainer.setVisibility(View.VISIBLE);
            subBottomContainer.addView(subBottomView);
        }else{
            // INVISIBLE rather than GONE, so the container keeps its space in the layout.
            subBottomContainer.setVisibility(View.INVISIBLE);
        }

        fastScrollView = view.findViewById(R.id.fast_scroll);
        fastScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping to the top also hides the button and brings back a bottom view hidden by
                // scrolling.
                layoutManager.scrollToPosition(0);
                fastScrollView.setVisibility(View.GONE);
                if(bottomView != null && (bottomView.getVisibility() == View.GONE))
                    bottomView.setVisibility(View.VISIBLE);
            }
        });

        // EmptyLayout封装了等待视图、错误视图、空数据视图、内容视图，状态转换方便
        emptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the state view retries from the first page, like refresh, but first
                // switches emptyLayout to type 2.
                pageIndex = 1;
                mState = STATE_REFRESH;
                emptyLayout.setErrorType(2);
                loadData(true);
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
            public void onClick(View v) {
                // Opens MainActivity_v2 with selected index 0 in its extras.
                Intent intent = new Intent(BaseDetailRecycleViewFragment.this.getActivity(), MainActivity_v2.class);
                intent.putExtra("BUNDLE_KEY_SELECTED_INDEX", 0);
                BaseDetailRecycleViewFragment.this.getActivity().startActivity(intent);
            }
        });

        refreshLayout = (pullToRefreshLayout) view.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // 设置RecycleView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        // scrollListener drives load more, the fast scroll button and bottom view hiding.
        recyclerView.setOnScrollListener(scrollListener);
        if(hasItemDivider())
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A non-null adapter here means the view was recreated; the data is kept and no cache read
        // or request starts.
        if(adapter != null) {
            recyclerView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            // 初始化Adapter
            adapter = createAdapter();
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recyclerView.setAdapter(adapter);

            // 判断是否需要读取缓存
            boolean isReadCache = shouldLoadCacheOnStart();
            // The cache read runs asynchronously and leads to refresh either way: directly when no
            // usable cache exists, or right after the cached list is shown.
            if (isReadCache) { // 读取缓存
                pageIndex = 1;
                mState = STATE_REFRESH;
                emptyLayout.setErrorType(2);

                new CacheReadTask(this).execute();
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        // 恢复原来的错误状态
        if(errorState!=-1) emptyLayout.setErrorType(errorState);
        // Runs after the branches above so a state saved by onDestroyView overrides the one they
        // set.
        if(!TextUtils.isEmpty(errorMessage)) emptyLayout.setErrorMessage(errorMessage);

        // 关闭按钮
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 设置刷新是否启用
     * @param enabled 是否启用
     */
    public void setRefreshEnabled(boolean enabled){
        // refreshLayout exists only after initViews, so this must be called once the view is
        // created.
        refreshLayout.setEnabled(enabled);
    }

    @Override
    public void onDestroyView() {
        // 保存状态，恢复指定错误状态
        errorState = emptyLayout.getErrorState();
        errorMessage = emptyLayout.getMessage();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View itemView) {
        // Turns the clicked item view into its adapter position and passes it to the onItemClicked
        // hook.
        int position = recyclerView.getChildPosition(itemView);
        onItemClicked(itemView, position);
    }

    protected void onItemClicked(View itemView, int position){

    }

    @Override
    public boolean onItemLongClick(View itemView) {
        int position = recyclerView.getChildPosition(itemView);
        return onItemLongClicked(itemView, position);
    }

    protected boolean onItemLongClicked(View itemView, int position){
        return false;
    }

    /**
     * Called only on the first initViews of an instance; the adapter gets this fragment as its
     * click and long-click listener.
     */
    protected abstract BaseRecyclerAdapter<T> createAdapter();

    /**
     * 在页面第一次显示时是否需要加载缓存数据
     * @return 是否加载缓存
     */
    protected boolean shouldLoadCacheOnStart(){
        // Returning false skips both the cache read and the automatic first refresh, so the list
        // stays empty until refresh or a retry tap.
        return true;
    }

    /**
     * 缓存有效期
     *
     * @return 有效期时间
     */
    public long getCacheDuration() {
        // Passed to CacheManager.put with each page 1 write.
        return 86400000L;
    }


    /**
     * 下载数据的缓存key
     * @return
     */
    protected String getCacheKey(){
        // A null or empty key turns off both reading and writing of the cache.
        return null;
    }

    /**
     * 是否需要添加分隔线
     * @return 是否添加分隔线
     */
    protected boolean hasItemDivider(){
        return false;
    }

    /**
     * 获取每页的大小(默认Integer.MAX_VALUE)
     * @return 分页大小
     */
    protected int getPageSize(){
        return Integer.MAX_VALUE;
    }

    /**
     * 生成一个请求数据的数据处理句柄
     * @return 数据处理句柄
     */
    protected com.loopj.android.http.ResponseHandlerInterface createHttpHandler(){
        // Success starts DataLoadTask on the response text; failure goes to onLoadFailed and
        // finishRefresh.
        return new DataResponseHandler(this);
    }

    /**
     * 加载数据时的准备工作
     */
    protected void onLoadStart(){

    }

    /**
     * 刷新时非缓存数据显示完成后调用
     */
    protected void onCacheDataShown(){

    }

    /**
     * 加载数据
     */
    protected void loadData(boolean isRefresh) {
        // The base version only runs onLoadStart; an override issues the request for pageIndex,
        // and calling super keeps that hook.
        onLoadStart();
    }

    /**
     * 刷新数据
     */
    public void refresh(){
        // Unlike loadMore, this is not guarded and may start while another load is running.
        pageIndex = 1;
        mState = STATE_REFRESH;
        loadData(true);
    }

    /**
     * 上拉加载更多的数据
     */
    public void loadMore(){
        // Both checks keep loads from overlapping: mState must be STATE_NONE, and the footer must
        // be in state 1, which onDataLoaded sets only after a full page.
        if(mState == STATE_NONE && adapter.getFooterState() == 1){
            Logger.debug(TAG, "begin to load more data.");
            pageIndex++;
            mState = STATE_LOADMORE;
            loadData(false);
        }
    }

    /**
     * 获取回数据后的处理
     *
     * @param list 数据
     */
    protected void onDataLoaded(List<T> list) {
        // A refresh replaces the data; a load more appends to it.
        if (mState == STATE_REFRESH) {
            adapter.clearData();
        }

        adapter.addData(list);

        emptyLayout.setErrorType(4);

        // Example with pageSize 20: an empty first page shows type 5 or 3 depending on
        // showNoDataPage; 12 items set footer 3 on a refresh or 2 on a load more; 20 items set
        // footer 1, which lets loadMore request the next page.
        if(list.size() == 0 && mState == STATE_REFRESH) {
            if(showNoDataPage)
                emptyLayout.setErrorType(5);
            else
                emptyLayout.setErrorType(3);
        }else if(list.size() < pageSize){
            if(mState == STATE_REFRESH) {
                adapter.setFooterState(3);
            }else{
                adapter.setFooterState(2);
            }
        }else{
            adapter.setFooterState(1);
        }

    }

    /**
     * 错误处理
     *
     * @param errStr 错误信息
     */
    protected void onLoadFailed(String errStr) {
        if(errStr != null)
            Logger.error(TAG, errStr);

        // On the first page, a failure with nothing shown brings up the error state; if data is
        // already shown, such as cached data, the list stays and a toast is shown, its default
        // text picked by network availability. Later pages only set footer state 4.
        if (pageIndex == 1) {
            if (adapter.getDataCount() == 0) {
                emptyLayout.setErrorType(1);
            } else {
                emptyLayout.setErrorType(4);
                if(TextUtils.isEmpty(errStr)) {
                    errStr = NetworkUtils.isNetworkAvailable(getActivity()) ?
                            getString(R.string.tip_load_data_error) : getString(R.string.tip_network_error);
                }
                showToast(errStr);
            }
        } else {
            emptyLayout.setErrorType(4);
            adapter.setFooterState(4);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 完成刷新
     */
    protected void finishRefresh() {
        // Called after every load, success or failure, so the spinner stops and loadMore is
        // allowed again.
        refreshLayout.setRefreshing(false);
        mState = STATE_NONE;
    }


    /**
     * responseData is raw text from the network or the cache; fromCache decides whether it is
     * written back and whether a refresh follows.
     */
    private void startLoadTask(String responseData, boolean fromCache){
        cancelLoadTask();
        loadTask = new DataLoadTask(this, responseData, fromCache);
        loadTask.execute();
    }

    private void cancelLoadTask(){
        if(loadTask != null){
            // With AsyncTask, a cancelled task skips onPostExecute, so an older response cannot
            // overwrite the result of a newer one.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * 根据返回的请求的文本构造成实际的数据对象
     * @param responseString 文本数据
     * @return entity
     * @throws Exception
     */
    protected ListEntity requestData(String responseString) throws Exception{
        // Parses the text into a ListEntity; returning null or throwing makes DataLoadTask report
        // a failure.
        return null;
    }

    private static class DataResponseHandler extends WeakResponseHandler {

        public DataResponseHandler(BaseDetailRecycleViewFragment target) {
            super(target);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object target) {
            handleFailure(statusCode, headers, responseString, throwable, (BaseDetailRecycleViewFragment) target);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, Object target) {
            handleSuccess(statusCode, headers, responseString, (BaseDetailRecycleViewFragment) target);
        }

        public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, BaseDetailRecycleViewFragment target) {
            Logger.error(TAG, "ResponseHandler:" + throwable.toString());
            // isAdded keeps a fragment that was removed while the request ran from being updated.
            if(target!=null && target.isAdded()){
                target.onLoadFailed(null);
                target.finishRefresh();
            }
        }

        public void handleSuccess(int i, Header[] headers, String s, BaseDetailRecycleViewFragment target) {
            if(target!=null && target.isAdded()) {
                // Parsing is moved off the main thread by DataLoadTask.
                target.startLoadTask(s, false);
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with 20 items, reaching last visible position 16 (20 - 4) while scrolling
            // down starts the next page, provided no load is running and the adapter holds data.
            int visibleItemCount = layoutManager.findLastVisibleItemPosition();
            if (visibleItemCount >= layoutManager.getItemCount() - 4
                    && dy > 0
                    && BaseDetailRecycleViewFragment.this.mState == STATE_NONE
                    && BaseDetailRecycleViewFragment.this.adapter != null
                    && BaseDetailRecycleViewFragment.this.adapter.getDataCount() > 0)
                BaseDetailRecycleViewFragment.this.loadMore();

            int firstItemCount = layoutManager.findFirstVisibleItemPosition();
            // The button appears once the first visible position is at least the number of
            // attached rows and the list has more than 10 items; with 8 rows attached, first
            // visible position 8 shows it.
            if(firstItemCount >= (layoutManager.getChildCount()) && layoutManager.getItemCount() > 10){
                fastScrollView.setVisibility(View.VISIBLE);
            }else{
                fastScrollView.setVisibility(View.GONE);
            }

            // Past the first screen of attached rows the bottom view is hidden only when
            // footerHideable is set; back within it, a hidden bottom view is shown again.
            if(layoutManager.findLastVisibleItemPosition() > layoutManager.getChildCount()){
                if(footerHideable && (bottomView != null) && (bottomView.getVisibility() == View.VISIBLE)){
                    bottomView.setVisibility(View.GONE);
                }
            }else{
                if((bottomView != null) && (bottomView.getVisibility() == View.GONE)){
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
        }


    };

    /**
     * Parses response text with requestData in the background and delivers the list on the main
     * thread, reading the fragment through a WeakReference and skipping the work when it is gone.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, String>{

        private boolean failed;
        private WeakReference<BaseDetailRecycleViewFragment> fragmentRef;
        /**
         * Holds the response text passed from startLoadTask.
         */
        private String requestKey;
        private List<?> items;
        private boolean fromCache;

        public DataLoadTask(BaseDetailRecycleViewFragment fragment, String requestKey, boolean fromCache) {
            fragmentRef = new WeakReference<BaseDetailRecycleViewFragment>(fragment);
            this.requestKey = requestKey;
            this.fromCache = fromCache;
        }

        @Override
        protected String doInBackground(Void... params) {
            BaseDetailRecycleViewFragment fragment = fragmentRef.get();
            if(fragment == null) return null;

            try {
                ListEntity entity = fragment.requestData(requestKey);
                // 读取缓存时不需要再缓存
                if(entity != null && !fromCache && fragment.pageIndex == 1 && !TextUtils.isEmpty(fragment.getCacheKey())) {
                    // Only a first-page network response that parsed to a non-null entity is
                    // cached; the raw text is stored, so CacheReadTask can feed it back through
                    // requestData.
                    CacheManager.put(fragment.getCacheKey(), requestKey.getBytes(), fragment.getCacheDuration(), 1);
                }
                if(entity == null){
                    failed = true;
                }else{
                    items = entity.getList();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String requestResponse) {
            super.onPostExecute(requestResponse);

            BaseDetailRecycleViewFragment fragment = fragmentRef.get();
            if(fragment!=null){
                if(failed) {
                    fragment.onLoadFailed(null);
                    fragment.finishRefresh();
                }else{
                    fragment.onDataLoaded(items);
                    // onCacheDataShown runs only for network data shown by a refresh, never for
                    // cached data.
                    if(!fromCache && fragment.mState == STATE_REFRESH) {
                        fragment.onCacheDataShown();
                    }
                    fragment.finishRefresh();
                }

                // 如果是从缓存中读取的数据，那么页面显示数据了，就立即刷新加载数据
                if(fromCache){
                    // Cached data is shown first and then replaced, because a network refresh
                    // starts right after it.
                    Logger.debug(TAG, "key:" + fragment.getCacheKey() + ",set cache data finish ,begin to load network data.");
                    fragment.refresh();
                }
            }
        }
    }

    /**
     * Reads cached text for getCacheKey in the background, then on the main thread starts
     * DataLoadTask with it, or calls refresh when there is no key, no data, or starting the task
     * throws.
     */
    static class CacheReadTask extends WeakAsyncTask<Void, Void, String, BaseDetailRecycleViewFragment>{

        public CacheReadTask(BaseDetailRecycleViewFragment fragment) {
            super(fragment);
        }

        @Override
        protected String runInBackground(BaseDetailRecycleViewFragment target, Void... params) {
            if(target == null) {
                Logger.debug(TAG, "weak task target is null.");
                return null;
            }

            if(TextUtils.isEmpty(target.getCacheKey())){
                Logger.debug(TAG, "unset cache key.no cache.");
                return null;
            }

            String data = CacheManager.get(target.getCacheKey(), false);
            if(data == null){
                Logger.debug(TAG, "cache data is empty.:" + target.getCacheKey());
                return null;
            }

            Logger.debug(TAG, "exist cache:" + target.getCacheKey() + " data:" + data);
            return data;
        }

        @Override
        protected void onPostTarget(BaseDetailRecycleViewFragment target, String cacheData) {
            super.onPostTarget(target, cacheData);
            if(target == null) return;

            // True only if the parse task was started; otherwise refresh fetches from the network.
            boolean caught = false;
            if(cacheData != null) {
                try {
                    target.startLoadTask(cacheData, true);
                    caught = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(TAG, "parser cache error :" + e.getMessage());
                }
            }

            if(!caught) {
                target.refresh();
            }
        }
    }

}
