/*
 * Runs a two-pane category browser: the left list holds first-level categories behind a synthetic
 * "recommend" entry with id "0", and the right pane shows either a banner image plus a recommend
 * grid or grouped second- and third-level categories. Each data set is read from CacheManager
 * first and fetched from the network only on a cache miss, and each successful fetch is written
 * back with a three-day expiry. Parsed data lives in shared fields: categoryList for the left
 * list, superCategoryMap from a first-level id to its second-level list, and subCategoryMap from a
 * second-level id to its third-level list. createContentView must run before loadCategories,
 * because showState and the adapters use the views it binds. Taps on rows, retry layouts, the
 * banner and category groups read those maps by currentCategoryId and selectedIndex to choose what
 * to show or which screen to open.
 */
package com.zenronex.ikk.course.catetory.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ToastUtil;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.category.CategoryBean;
import com.evrira.doyao.skeleton.bean.category.SuperCategoryBean;
import com.evrira.doyao.skeleton.bean.home.QualityProjectBean;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiService;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarSearchFragment;
import com.zenronex.ikk.activity.homepage.fragment.ProjectCourseListFragment;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.api.stat.CJFStatApi;
import com.zenronex.ikk.course.catetory.CategoryApi;
import com.zenronex.ikk.course.catetory.CategoryBeanUI;
import com.zenronex.ikk.course.search.fragment.SearchCourseFragment;
import com.zenronex.ikk.course.search.fragment.SearchHistoryFragment;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.http.LegacyRetrofitProvider;
import com.zenronex.ikk.stat.StatHelper;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens for item clicks on both the left ListView and the recommend GridView, for clicks from
 * CategoryGroupView groups, and, through the parent's onClick, for clicks on the banner and the
 * two error layouts.
 */
public class CategoryFragment extends ToolBarSearchFragment implements
        AdapterView.OnItemClickListener, CategoryGroupView.OnCategoryClickListener {

    private View rootView;
    private ListView categoryListView;
    private ImageView adImageView;
    private LinearLayout rightContainer2;
    private GridView recommendGridView;
    private EmptyLayout rightEmptyLayout;
    private View recommendScrollView;

    private CategoryAdapter categoryAdapter;
    private RecommendAdapter recommendAdapter;

    /**
     * 当前一级分类Id
     */
    private String currentCategoryId = "0";

    /**
     * Set once a banner has been shown, so tapping the recommend entry again does not request the
     * banner again.
     */
    private boolean bannerLoaded = false;

    /**
     * 一级分类数据
     */
    private ArrayList<CategoryBean> categoryList;

    /**
     * 二级分类数据
     */
    private HashMap<String, ArrayList<CategoryBean>> superCategoryMap;

    /**
     * 三级分类数据
     */
    private HashMap<String, ArrayList<CategoryBean>> subCategoryMap;

    /**
     * 猜你喜欢列表
     */
    private ArrayList<CategoryBean> recommendList;

    /**
     * Banner entry filled by parseBannerData; the banner click handler opens it only when this is
     * non-null.
     */
    private QualityProjectBean bannerBean;

    /**
     * Row of the last item click; CategoryAdapter highlights this row and onClick(int, int) reads
     * its name for statistics.
     */
    private int selectedIndex;

    /**
     * 消息点击
     */
    @Override
    protected void onMsgClick() {
        super.onMsgClick();
        StatHelper.onMessageClick(getActivity(), "分类页_导航_我的消息click");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics start here and end in onPause, so each visible stretch of the fragment
        // is counted once.
        Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "");
    }

    @Override
    public void onPause() {
        super.onPause();
        Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "");
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root layout's layout params are not applied against
        // the container.
        showMessageView();
        rootView = inflater.inflate(R.layout.fragment_category,
                null);
        adImageView = (ImageView) rootView.findViewById(R.id.ad_iv);

        categoryListView = (ListView) rootView
                .findViewById(R.id.category_left_lv);
        recommendGridView = (GridView) rootView
                .findViewById(R.id.recommend_category_item_gv);

        categoryAdapter = new CategoryAdapter();
        recommendAdapter = new RecommendAdapter();

        categoryListView.setAdapter(categoryAdapter);
        recommendGridView.setAdapter(recommendAdapter);

        categoryListView.setOnItemClickListener(this);
        recommendGridView.setOnItemClickListener(this);

        // 顶部图片点击
        adImageView.setOnClickListener(this);

        rootView.findViewById(R.id.category_exception_all).setOnClickListener(this);

        rightEmptyLayout = (EmptyLayout) rootView.findViewById(R.id.category_exception_right);
        rightEmptyLayout.setOnClickListener(this);

        recommendScrollView = rootView.findViewById(R.id.recommend_sv);
        // Starts with the recommend view shown and the grouped second-level container hidden,
        // until showState picks a layout.
        recommendScrollView.setVisibility(View.VISIBLE);

        rightContainer2 = (LinearLayout) rootView
                .findViewById(R.id.container_category_right_ll);
        rightContainer2.setVisibility(View.GONE);

        // Shows the whole-page no-network state before loading begins; loadCategories may still
        // fill the page from cache afterwards.
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
            showState(10);
        recommendAdapter.notifyDataSetChanged();
        toolbarContainer.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because every load path ends in showState or
        // an adapter refresh.
        loadCategories();
    }

    /**
     * 切换页面状态：15 推荐页，14 二级分类列表，12/10 整页加载失败/无网络，13/11 右侧加载失败/无网络
     */
    private void showState(int stateFlag) {
        // Each branch sets every pane explicitly, so the result does not depend on the state shown
        // before.
        if (15 == stateFlag) {
            categoryListView.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.VISIBLE);
            recommendGridView.setVisibility(View.VISIBLE);
            rightContainer2.setVisibility(View.GONE);
            rightEmptyLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.category_exception_all).setVisibility(
                    View.GONE);
        } else if (14 == stateFlag) {
            categoryListView.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.GONE);
            recommendGridView.setVisibility(View.GONE);
            rightContainer2.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.category_exception_all).setVisibility(
                    View.GONE);
            rightEmptyLayout.setVisibility(View.GONE);
        } else if (12 == stateFlag
                || 10 == stateFlag) {
            categoryListView.setVisibility(View.GONE);
            adImageView.setVisibility(View.GONE);
            recommendGridView.setVisibility(View.GONE);
            rightContainer2.setVisibility(View.GONE);
            rightEmptyLayout.setVisibility(View.GONE);

            EmptyLayout emptyLayout = (EmptyLayout) rootView.findViewById(
                    R.id.category_exception_all);
            // Error type 3 marks a failed load and 1 marks no network, here and in the right-side
            // branch below.
            if (12 == stateFlag) {
                emptyLayout.setErrorType(3);
            } else {
                emptyLayout.setErrorType(1);
            }
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (13 == stateFlag
                || 11 == stateFlag) {
            // Right-side errors leave the left list visible, so the user can still pick another
            // category.
            categoryListView.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.GONE);
            recommendGridView.setVisibility(View.GONE);

            rightContainer2.setVisibility(View.GONE);
            if (13 == stateFlag) {
                rightEmptyLayout.setErrorType(3);
            } else {
                rightEmptyLayout.setErrorType(1);
            }
            rightEmptyLayout.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.category_exception_all).setVisibility(
                    View.GONE);
        }
    }

    private void trackEvent(String type, String content) {
        CJFStatApi.reportClick(type, content);
    }

    /**
     * Loads three independent data sets in order: first-level categories, the recommend list, and
     * the banner. Only the first block can end the method early, when there is neither cache nor
     * network.
     */
    private void loadCategories() {
        // The cache holds the raw server list without the recommend entry, so setFirstCategories
        // adds that entry again after each read.
        byte[] categories = CacheManager.load("?mod=category&act=index&do=firstcate", false);
        if (categories == null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showState(10);
                return;
            } else
                loadRemoteCategories();// 远程加载产品分类，缓存3天
        } else {// 解析缓存数据,缓存3天
            String result = new String(categories);
            if (setFirstCategories(new Gson().fromJson(result,
                    new TypeToken<List<CategoryBean>>() {
                    }.getType())))
                categoryAdapter.notifyDataSetChanged();
        }

        // The second-level key ends with currentCategoryId, which is "0" on the first call, so
        // this block fills the recommend list rather than a real category.
        categories = CacheManager.load("?mod=category&act=index&do=secondcate" + currentCategoryId,
                false);
        if (categories == null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity()))
                showState(11);
            else
                fetchSuperCategories(IkkApp.getInstance().getSessionId() + "",
                        AppConfig.deviceId + "");
        } else {// 解析缓存的二级分类数据
            String result = new String(categories);
            if (storeSuperCategories(
                    new Gson().fromJson(result,
                            new TypeToken<List<SuperCategoryBean>>() {
                            }.getType()), currentCategoryId))
                refreshRecommend();
        }

        // The banner cache holds the whole response JSON, because handleBannerResult saves it as
        // received, so parseBannerData reads it back in the same form.
        categories = CacheManager.load("?mod=index&act=index&do=albumlistbanner", false);
        if (categories == null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity()))
                Log.i("category", "no net");
            else
                loadBanner();// 远程加载Banner,缓存3天
        } else {// 解析缓存数据,缓存3天
            String jsonResult = new String(categories);
            if (jsonResult != null && !TextUtils.isEmpty(jsonResult))
                parseBannerData(jsonResult);
            // Type 1000 takes the cached branch of handleBannerResult, which uses bannerBean set
            // by the parse just above.
            handleBannerResult(1000, "");
        }
    }

    private void loadBanner() {
        // The handler is built with this fragment and passes an outer instance back into each
        // callback; a failed request only logs and leaves the banner unchanged.
        ApiServiceHolder.getAlbumList(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object outerInst) {
                handleFailure(statusCode, headers, responseString, throwable, (CategoryFragment) outerInst);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Object outerInst) {
                handleSuccess(statusCode, headers, responseString, (CategoryFragment) outerInst);
            }

            public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, CategoryFragment outerInst) {
                Log.i("category", "no net");
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseString, CategoryFragment outerInst) {
                handleBannerResult(1001, responseString);
            }
        });
    }

    /**
     * Type 1001 is a network result and any other value is a cache hit. Only the network branch
     * parses and saves, and it writes the cache only after a successful parse.
     */
    private void handleBannerResult(final int type, final String jsonResult) {
        if (type == 1001) {// 远程加载成功
            if (!TextUtils.isEmpty(jsonResult) && parseBannerData(jsonResult)) {
                bannerLoaded = true;
                if (bannerBean == null)
                    return;

                String imgUrl = bannerBean.getPhoto_url();
                ImageLoaderHelper.getInstance().loadCourseThumb(imgUrl, adImageView);
                // Expiry is given as an absolute time: the current time plus three days in
                // milliseconds.
                CacheManager.save("?mod=index&act=index&do=albumlistbanner", jsonResult.getBytes(),
                        System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 3,
                        2);
            } else
                Log.i("category", "no banner data");

        } else {// 从缓存加载成功
            bannerLoaded = true;
            String imgUrl = bannerBean.getPhoto_url();
            ImageLoaderHelper.getInstance().loadCourseThumb(imgUrl, adImageView);
        }
    }

    /**
     * 刷新一级分类数据
     */
    private void loadRemoteCategories() {
        // Captured in a local so the anonymous callback can refer to the fragment's fields and
        // methods through it.
        CategoryFragment fragment = CategoryFragment.this;
        HashMap<String, Object> map = new HashMap<>();
        enQueue(Skeleton.getComponent().getApiService().firstCategories(ApiSigner.addSignedParams(map)), new ApiCallback<BaseResponse2<List<CategoryBean>>>() {
            @Override
            public void onSucess(Call<BaseResponse2<List<CategoryBean>>> call, Response<BaseResponse2<List<CategoryBean>>> response) {
                // setFirstCategories returns false for a null or empty list; then the adapter is
                // not refreshed and nothing is cached.
                boolean result = setFirstCategories(response.body().data);
                if (result) {
                    if (null != fragment.categoryAdapter) {
                        fragment.categoryAdapter.notifyDataSetChanged();
                    } else {
                        categoryAdapter.notifyDataSetChanged();
                    }

                    long liveTime = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 3;
                    Gson gson = new Gson();
                    // Caches response.body().data, not categoryList, so the stored JSON never
                    // includes the synthetic recommend entry.
                    String json = gson.toJson(response.body().data);
                    CacheManager.save("?mod=category&act=index&do=firstcate",
                            json.getBytes(), liveTime,
                            2);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                // Code 12 replaces the whole page with the load-failure layout; clicking it calls
                // loadCategories again.
                fragment.showState(12);
            }
        });
    }

    /**
     * 刷新二级分类数据
     */
    private void fetchSuperCategories(String uid, String cVersion) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("cVersion", cVersion);
        enQueue(LegacyRetrofitProvider.getRetrofit().create(ApiService.class)
                .personalCategories(uid, cVersion, ApiSigner.addSignedParams(map)),
                new ApiCallback<BaseResponse2<List<SuperCategoryBean>>>() {

            @Override
            public void onSucess(Call<BaseResponse2<List<SuperCategoryBean>>> call, Response<BaseResponse2<List<SuperCategoryBean>>> response) {
                // response.isSuccessful() is checked first, so body() is dereferenced only for a
                // successful HTTP response.
                boolean result = response.isSuccessful()
                        && storeSuperCategories(response.body().data, currentCategoryId);
                if (result) {
                    Gson gson = new Gson();
                    String jsonData = gson.toJson(response.body().data);
                    CacheManager.save("?mod=category&act=index&do=secondcate" + currentCategoryId, jsonData.getBytes(),
                            System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 3,
                            2);
                }
                // Called whether or not storing succeeded, so an empty or unusable result still
                // switches the right pane to its error state.
                refreshRecommend();
            }
        });
    }

    /**
     * Shows the recommend grid when key "0" holds at least one entry. Otherwise it shows the
     * right-side error, but only while the left list is visible, so a whole-page error stays in
     * place.
     */
    private void refreshRecommend() {
        if (superCategoryMap != null) {
            recommendList = superCategoryMap.get("0");
            if (recommendList != null && recommendList.size() > 0) {
                showState(15);
                recommendAdapter.notifyDataSetChanged();
            } else if (categoryListView.getVisibility() == View.VISIBLE)
                showState(13);

            // 推荐页面默认选中统计
            if (NetworkUtils.isNetworkAvailable(getActivity()))
                trackEvent("1", joinRecommendIds());
        } else if (categoryListView.getVisibility() == View.VISIBLE)
            showState(13);
    }

    /**
     * 加载二级分类，优先读取缓存
     */
    private void loadCachedSubCategories(String category_id) {
        // Records the selected first-level id in CategoryApi before any cache read or request.
        CategoryApi.setFirstCategoryId(category_id);

        // The key is built from currentCategoryId; both callers set that field to category_id
        // before calling.
        byte[] data = CacheManager.load(
                "?mod=category&act=index&do=secondcate" + currentCategoryId, false);
        if (data == null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity()))
                showState(11);
            else
                fetchSubCategories(category_id);
        } else {
            String result = new String(data);
            // Stores the cached lists through storeSubCategories, which also adds a blank leading
            // entry to each third-level list; an empty or unusable cache shows the right-side
            // error.
            if (storeSubCategories(
                    category_id,
                    new Gson().fromJson(
                            result,
                            new TypeToken<List<SuperCategoryBean>>() {
                            }.getType())))
                showSubCategories(superCategoryMap.get(currentCategoryId));
            else
                showState(13);
        }
    }

    /**
     * 保存二级分类
     */
    private void fetchSubCategories(final String category_id) {
        final CategoryFragment fragment = this;
        HashMap<String, Object> map = new HashMap<>();
        // The id is sent both as a request argument and in the signed parameter map that ApiSigner
        // builds.
        map.put("first_category_id", category_id);
        enQueue(Skeleton.getComponent().getApiService().secondCategories(category_id, ApiSigner.addSignedParams(map)),
                new ApiCallback<BaseResponse2<List<SuperCategoryBean>>>() {
            @Override
            public void onSucess(Call<BaseResponse2<List<SuperCategoryBean>>> call, Response<BaseResponse2<List<SuperCategoryBean>>> response) {
                boolean result = storeSubCategories(category_id, response.body().data);
                if (result) {
                    ArrayList<CategoryBean> subCategories = fragment.superCategoryMap.get(category_id);
                    if (category_id.equals(fragment.currentCategoryId))
                        fragment.showSubCategories(subCategories);
                    Gson gson = new Gson();
                    String jsonData = gson.toJson(response.body().data);
                    CacheManager.save("?mod=category&act=index&do=secondcate" + category_id,
                            jsonData.getBytes(),
                            System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 3,
                            2);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                // A failure for a category the user has already left shows nothing, so it cannot
                // cover the category now on screen.
                if (category_id.equals(fragment.currentCategoryId))
                    fragment.showState(13);
            }
        });
    }

    /**
     * 格式化一级分类数据
     *
     * @return true if success , otherwise false
     */
    private boolean setFirstCategories(List<CategoryBean> categories) {
        // A null or empty list leaves categoryList and the left list as they were.
        if (categories == null || categories.size() == 0)
            return false;

        if (categoryList == null)
            categoryList = new ArrayList<>();
        else
            categoryList.clear();

        // Synthetic first row with id "0"; onItemClick treats position 0 as this recommend entry,
        // and refreshRecommend reads the map under the same id.
        CategoryBean bean = new CategoryBean();
        bean.id = "0";
        bean.name = getString(R.string.recommend_label);
        bean.sort = 0;
        categoryList.add(bean);

        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<CategoryBean> sortList = new ArrayList<>(categories);
        // Only the server entries are sorted, so the recommend entry stays at position 0 whatever
        // its sort value.
        sortCategories(sortList);
        categoryList.addAll(sortList);

        return true;
    }

    /**
     * Fills both maps for one first-level category. Each second-level entry's third-level list
     * gets a blank leading entry, which onClick(int, int) treats as subPos 0 (the whole
     * second-level group) without reading from the list. Returns false and changes nothing for a
     * null or empty list.
     */
    private boolean storeSubCategories(String category_id,
                                       List<SuperCategoryBean> categories) {
        if (categories != null && categories.size() > 0) {
            // Both maps are created together, so a null subCategoryMap also means a null
            // superCategoryMap.
            if (subCategoryMap == null) {
                superCategoryMap = new HashMap<>();
                subCategoryMap = new HashMap<>();
            }

            ArrayList<CategoryBean> subCateList = new ArrayList<>();
            for (SuperCategoryBean bean : categories) {
                // 获取三级分类标签
                ArrayList<CategoryBean> temp = new ArrayList<>();
                temp.add(new CategoryBean("", "", -1));
                temp.addAll(bean.categoryBeans);
                // A SuperCategoryBean is added to a list of CategoryBean, so it is a subtype of
                // CategoryBean, and its id keys subCategoryMap.
                subCateList.add(bean);

                sortCategories(temp);
                subCategoryMap.put(bean.id, temp);
            }

            sortCategories(subCateList);
            superCategoryMap.put(category_id, subCateList);
            return true;
        }

        return false;
    }

    /**
     * 格式化二级分类数据 保存到集合
     */
    private boolean storeSuperCategories(List<SuperCategoryBean> categories,
                                         String categoryId) {
        if (categories != null && categories.size() > 0) {
            if (subCategoryMap == null) {
                superCategoryMap = new HashMap<>();
                subCategoryMap = new HashMap<>();
            }

            ArrayList<CategoryBean> subCateList = new ArrayList<>();
            for (SuperCategoryBean bean : categories) {
                subCateList.add(bean);
                // Stores the bean's own list, so a null or empty third-level list here is later
                // skipped by showSubCategories.
                subCategoryMap.put(bean.id, bean.categoryBeans);
            }

            // 排序
            sortCategories(subCateList);
            superCategoryMap.put(categoryId, subCateList);
            return true;
        }

        return false;
    }

    /**
     * 解析Banner数据
     */
    private boolean parseBannerData(final String jsonData) {
        Logger.debug("CategoryFragment", "parseBannerData" + jsonData);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (10000 != jsonObj.getInt("result"))
                return false;

            JSONArray dataJson = jsonObj.getJSONArray("data");
            if (dataJson != null) {
                JSONObject data = null;
                // Created before the entry is chosen, so bannerBean can exist even when this
                // method returns false.
                if (bannerBean == null)
                    bannerBean = new QualityProjectBean();

                int length = dataJson.length();
                if (length > 5)
                    data = dataJson.getJSONObject(4);
                else if (length > 0)
                    data = dataJson.getJSONObject(0);

                if (data == null)
                    return false;

                // Each key is required: a missing key or wrong type throws, the catch returns
                // false, and fields already set on bannerBean stay as written.
                bannerBean.setTitle(data.getString("title"));
                bannerBean.setAlbum_id(data.getInt("album_id"));
                bannerBean.setPhoto_url(data.getString("photo_url"));
                bannerBean.setLink_url(data.getString("link_url"));
                bannerBean.setPattern(data.getInt("pattern"));
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 展示这个一级分类的二级数据
     */
    private void showSubCategories(ArrayList<CategoryBean> subCategories) {
        if (subCategories == null)
            return;

        int count = subCategories.size();
        CategoryGroupView categoryGroupView = null;

        // Clears the previous category's groups first, so views never pile up across selections.
        rightContainer2.removeAllViews();
        String superId = null;
        int emptyCount = 0;
        for (int index = 0; index < count; index++) {
            // 某个父标签的子标签集合
            superId = subCategories.get(index).id;
            // Third-level lists are keyed by second-level id in subCategoryMap; a list stored by
            // storeSubCategories holds at least its blank leading entry, so only lists stored by
            // storeSuperCategories can be skipped here.
            ArrayList<CategoryBean> subCategoryList = subCategoryMap.get(superId);

            if (subCategoryList == null || subCategoryList.size() <= 0) {
                emptyCount++;
                continue;
            }

            // The loop index is passed even when earlier entries were skipped, so superPos in
            // onClick(int, int) indexes the full second-level list, not the list of visible
            // groups.
            categoryGroupView = new CategoryGroupView(getActivity(),
                    subCategoryList, subCategories.get(index).name, index);
            rightContainer2.addView(categoryGroupView.view);
            categoryGroupView.setOnCategoryClickListener(this);
        }

        if (emptyCount == count) {
            showState(13);

            // Dropping the entry makes the next tap on this category fall through to
            // loadCachedSubCategories instead of showing the same empty data again.
            superCategoryMap.remove(currentCategoryId);
        } else
            showState(14);
    }

    /**
     * 将推荐标签id合并成串
     */
    private String joinRecommendIds() {
        if (superCategoryMap == null)
            return "";

        ArrayList<CategoryBean> subCategoryBeanList = superCategoryMap
                .get("0");
        if (subCategoryBeanList != null && subCategoryBeanList.size() > 0) {

            int size = subCategoryBeanList.size();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < size; i++) {
                sb.append(subCategoryBeanList.get(i).id).append(",");
            }
            String temp = sb.toString();
            // Drops the one trailing comma; the list is known to be non-empty, so the string has
            // at least one character.
            temp = temp.substring(0, temp.length() - 1);
            return temp;
        }
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> listview, View view,
                            int position, long id) {
        // Set for clicks on both the list and the grid; the left list then redraws so the
        // highlighted row follows this value.
        selectedIndex = position;
        if (listview.getId() == R.id.category_left_lv) {
            categoryAdapter.notifyDataSetChanged();

            // Position 0 is the recommend entry that setFirstCategories puts first.
            if (0 == position) {
                if (!bannerLoaded)
                    loadBanner();

                adImageView.setVisibility(View.VISIBLE);
                recommendGridView.setVisibility(View.VISIBLE);
                rightContainer2.setVisibility(View.GONE);
                rightEmptyLayout.setVisibility(View.GONE);
                currentCategoryId = categoryList.get(position).id;

                // 推荐页面默认选中统计
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    trackEvent("1", joinRecommendIds());
                    StatHelper.onEvent(getActivity(), "为你推荐页面");
                }
            } else {
                adImageView.setVisibility(View.GONE);
                recommendGridView.setVisibility(View.GONE);
                rightContainer2.setVisibility(View.GONE);

                // Shows the right error layout with type 2 while the category's data is looked up,
                // hiding the previous right-pane content.
                rightEmptyLayout.setErrorType(2);
                rightEmptyLayout.setVisibility(View.VISIBLE);

                currentCategoryId = categoryList.get(position).id;
                // In-memory data is shown at once and the method returns, skipping the reload and
                // the click statistics below.
                if (superCategoryMap != null) {// 二级分类数据加载成功
                    ArrayList<CategoryBean> subCategories = superCategoryMap
                            .get(currentCategoryId);
                    if (subCategories != null && subCategories.size() > 0) {
                        showSubCategories(subCategories);
                        return;
                    }
                }
                // 二级分类数据加载失败,重新加载
                loadCachedSubCategories(currentCategoryId);

                // 一级标签点击统计
                if (NetworkUtils.isNetworkAvailable(getActivity()))
                    StatHelper.onEvent(getActivity(), "一级分类点击_" + categoryList.get(position).name);
            }

            /* 列表子项选择 */
        } else if (listview.getId() == R.id.recommend_category_item_gv) {
            Bundle data = new Bundle();
            data.putBoolean("is_voice", false);
            // Opens the course search with the tapped recommend entry's name as the hot word;
            // getItem returns null, so the list is read directly.
            data.putCharSequence("hot_words", recommendList.get(position).name);
            SimpleBackActivity.start(getActivity(), data, null,
                    SearchCourseFragment.class);

            // 推荐列表点击统计
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Statistics type "2" carries the id of the single recommend entry that was
                // tapped.
                trackEvent("2", recommendList.get(position).id);
                StatHelper.onEvent(getActivity(), "为你推荐子条目");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The parent gets the click first, since it can also handle views of its own.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.category_exception_all:
                ((EmptyLayout) rootView.findViewById(
                        R.id.category_exception_all))
                        .setErrorType(2);
                loadCategories();
                break;
            case R.id.category_exception_right:
                ((EmptyLayout) rootView
                        .findViewById(R.id.category_exception_right))
                        .setErrorType(2);
                // Retries only the current category's second level, reading the cache first.
                loadCachedSubCategories(currentCategoryId);
                break;
            // 顶部广告图点击
            case R.id.ad_iv:
                if (bannerBean != null) {
                    Bundle bundle = new Bundle();
                    // The album id is passed as a string under "albumID".
                    bundle.putString("albumID", bannerBean.getAlbum_id() + "");
                    SimpleBackActivity.start(getActivity(), bundle, "",
                            ProjectCourseListFragment.class);

                    // bannner点击
                    StatHelper.onEvent(getActivity(), "为你推荐广告图");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(int superPos, int subPos) {
        Bundle data = new Bundle();
        data.putString("intent_from", "recommend_label");
        String subId = null;
        String subName = "";
        if (superCategoryMap.get(currentCategoryId) != null
                && superCategoryMap.get(currentCategoryId).size() > 0) {
            subId = superCategoryMap.get(currentCategoryId).get(superPos).id;
            subName = superCategoryMap.get(currentCategoryId).get(superPos).name;

            // Passes the full third-level list of the chosen second-level entry under "sub_list",
            // next to the chosen entry.
            data.putParcelableArrayList("sub_list", subCategoryMap.get(subId));
        }

        if (subId != null) {
            if (subPos == 0)
                data.putSerializable("CategoryBeanUI", new CategoryBeanUI(
                        currentCategoryId, subId, null, subName));
            else {
                // Returns without navigating when the third-level list is missing or subPos lies
                // outside it.
                if (subCategoryMap.get(subId) == null
                        || subPos >= subCategoryMap.get(subId).size())
                    return;
                CategoryBean temp = subCategoryMap.get(subId).get(subPos);
                Logger.debug("CategoryFragment", "categoryBean:" + temp + "subId:" + subId);
                data.putSerializable("CategoryBeanUI", new CategoryBeanUI(
                        currentCategoryId, subId, temp.id, temp.name));
            }
            SimpleBackActivity.start(getActivity(), data, null,
                    ClassifyResultFragment.class);

            if (NetworkUtils.isNetworkAvailable(getActivity()))
                StatHelper.onEventWithLabel(getActivity(), "三级列表点击", categoryList.get(selectedIndex).name);
        } else
            ToastUtil.show(getActivity(),
                    getString(R.string.app_cate_getfail_notice));

    }

    /**
     * 分类排序
     */
    private void sortCategories(ArrayList<CategoryBean> categories) {
        if (categories == null || categories.size() == 0)
            return;

        int count = categories.size();
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count - i - 1; j++) {
                CategoryBean superBean = categories.get(j);
                CategoryBean nextBean = categories.get(j + 1);
                if (superBean.sort > nextBean.sort) {
                    categories.set(j, nextBean);
                    categories.set(j + 1, superBean);
                }
            }
        }
    }

    @Override
    protected void onSearchAction(boolean isVoiceClicked) {
        // The search button opens the search history screen and passes on whether voice input was
        // chosen.
        StatHelper.onSearchClick(getActivity(), "");
        Bundle content = new Bundle();
        content.putBoolean("is_voice", isVoiceClicked);
        SimpleBackActivity.start(getActivity(),
                content, null, SearchHistoryFragment.class);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    private class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads recommendList, which refreshRecommend replaces; the grid shows nothing until
            // that list is set.
            if (recommendList != null)
                return recommendList.size();

            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns no item; click handlers read recommendList by position instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Reuses a recycled row when one is given, so only its label needs resetting.
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.recommend_category_list_item, null);

            TextView labelTv = (TextView) convertView
                    .findViewById(R.id.recommend_category_item_label_tv);
            labelTv.setText(recommendList.get(position).name);
            return convertView;
        }

    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads categoryList, which setFirstCategories fills with the recommend entry first.
            if (categoryList != null)
                return categoryList.size();

            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_category_list_item, null);

            TextView categoryLabelTV = (TextView) convertView.findViewById(R.id.category_item_tv);

            categoryLabelTV.setText(categoryList.get(position).name);

            // Both branches set every color and visibility, because a recycled row may still carry
            // the selected look from another position.
            if (position == selectedIndex) {
                convertView.setBackgroundColor(getResources().getColor(R.color.category_item_background_color_pressed));
                categoryLabelTV.setTextColor(getResources().getColor(R.color.category_item_label_color_pressed));
                convertView.findViewById(R.id.category_item_sep).setBackgroundColor(getResources().getColor(R.color.category_item_label_color_pressed));
                convertView.findViewById(R.id.category_item_right_sep).setVisibility(View.INVISIBLE);
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.category_item_background_color_normal));
                categoryLabelTV.setTextColor(getResources().getColor(R.color.category_item_label_color_normal));
                convertView.findViewById(R.id.category_item_sep).setBackgroundColor(getResources().getColor(R.color.color_d8d8d8));
                convertView.findViewById(R.id.category_item_right_sep).setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }
}
