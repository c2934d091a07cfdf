/*
 * Builds the home screen: a TabLayout over a ViewPager whose pages come from a tab configuration.
 * On view creation, setupViews loads the configuration from the preference cache or a built-in
 * default, fills fragmentMap and titleMap by position, and attaches HomePagerAdapter, which reads
 * those maps. A network fetch then runs in the background. If the fetched configuration's MD5
 * signature differs, TabConfigObserver caches it, updates the shared TabConfig in place, rebuilds
 * the fragments and refreshes the pager. A separate hot-word request fills the search box and
 * supplies the URL that the search panel opens.
 */
package com.zenretec.capsule.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.homepage.fragment.ZenronexHomeFragment;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.prefs.PreferenceUtils;
import com.zenronex.ikk.view.widget.DisableSlidingViewPager;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zenretec.capsule.api.ApiCallback;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.base.H5Fragment;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.model.XkSearchHotWord;
import com.zenretec.capsule.model.XkTabInfo;
import com.zenretec.capsule.stat.StatTracker;
import com.zenretec.capsule.ui.fragment.search.SearchFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends XkBaseFragment {

    private static final String TAG = "HomeFragment";

    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout searchPanel;
    TextView searchBox;

    FragmentStatePagerAdapter pagerAdapter;

    /**
     * The keys are tab positions 0..n-1, with one entry for every parsed tab. Because getCount
     * returns the map size, the keys must stay contiguous from 0.
     */
    private HashMap<Integer, BaseFragment> fragmentMap = new HashMap<>();
    private HashMap<Integer, String> titleMap = new HashMap<>();
    /**
     * This flag is true only between view binding and onDestroy. Visibility callbacks can arrive
     * before the views exist, and checking this flag stops them from touching a null viewPager.
     */
    private boolean pageReady;
    private String searchPageUrl;
    private String hotWord;
    private String hotWordUrl;

    /**
     * The same instance is read by the pager setup, by selectTabByChannelType and by
     * TabConfigObserver. The observer mutates it in place through updateArray.
     */
    private TabConfig tabConfig;
    private HandlerThread statThread = new HandlerThread("MTJ_STAT_THREAD");
    private Handler statHandler = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.xk_fragment_home, null);
        return parent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        // The flag is set after bindViews, so viewPager and pagerAdapter are assigned before any
        // visibility forwarding uses them.
        pageReady = true;
        requestHotWord();
    }

    private void bindViews(View parent) {
        tabLayout = (TabLayout) parent.findViewById(R.id.xk_home_tabs);
        viewPager = (ViewPager) parent.findViewById(R.id.xk_home_viewpager);
        searchPanel = (LinearLayout) parent.findViewById(R.id.xk_home_search_panel);
        searchBox = (TextView) parent.findViewById(R.id.xk_home_search_box);
        searchPanel.setOnClickListener(this);

        applyStatusBarPadding(parent);

        setupViews();

        // setIndicatorWidth relies on ViewTreeObserver.OnDrawListener, which is only available
        // from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setIndicatorWidth(tabLayout, 15);
        }

    }

    private void setupViews() {
        // loadTabConfig must run first because buildFragments and the observer created inside it
        // both read tabConfig.
        loadTabConfig();
        buildFragments();
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        // The offscreen limit equals the tab count, so every page is kept alive. getItem returns
        // the prebuilt instances from fragmentMap, so listeners that call getItem receive the
        // object that is shown, not a new one.
        viewPager.setOffscreenPageLimit(fragmentMap.size());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a web tab, the page is told it is visible and floating content is shown. On a
                // channel tab, it is hidden through the host activity.
                Fragment f = pagerAdapter.getItem(position);
                if (f instanceof TabH5Fragment) {
                    ((TabH5Fragment) f).onVisibilityChanged(true);
                    notifyPageVisible(true);
                } else if (f instanceof ZenronexHomeFragment) {
                    notifyPageVisible(false);
                }
                try {
                    // For example, with the default tabs, selecting position 1 posts event "1038"
                    // with the title text and an act event whose JSON is {"type":5,"index":1}.
                    StatTracker.postEvent("1038", titleMap.get(position), 3000L);
                    TabItem tab = tabConfig.getTabs().get(position);
                    JSONObject json = new JSONObject();
                    json.put("type", tab.channelType);
                    json.put("index", position);
                    StatTracker.postActEvent("homePageTab", 1038, json, 3000L);
                } catch (Exception e) {
                    // 把统计异常屏蔽
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (viewPager instanceof DisableSlidingViewPager) {
            ((DisableSlidingViewPager) viewPager).enabledSliding(true);
        }

        // Tab titles come from getPageTitle. The listener set afterwards makes a tab tap jump
        // straight to its page without smooth scrolling.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Channel type 5 maps to ZenronexHomeFragment, and every other type maps to a TabH5Fragment
     * that receives the tab URL and title as arguments. Only position 0 gets the need-load flag.
     * Both maps are cleared first, so a rebuild after a network update replaces every position.
     */
    private void buildFragments() {
        List<TabItem> tabs = tabConfig.getTabs();
        fragmentMap.clear();
        titleMap.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tabItem = tabs.get(i);
            if (tabItem.channelType != 5) {
                Bundle args = new Bundle();
                args.putString("bundle_key_h5_url", tabItem.url);
                args.putString("bundle_key_h5_page_tag", tabItem.title);
                if (i == 0) {
                    // 至少要加载第一页
                    args.putBoolean("bundle_key_need_load", true);
                }
                TabH5Fragment fragment = new TabH5Fragment();
                fragment.setArguments(args);
                fragmentMap.put(i, fragment);
                titleMap.put(i, tabItem.title);
            } else {
                ZenronexHomeFragment channelFragment = new ZenronexHomeFragment();
                fragmentMap.put(i, channelFragment);
                titleMap.put(i, tabItem.title);
            }
        }
    }

    private void refreshPager() {
        // The adapter is set again before notifyDataSetChanged so the pager asks for items and
        // titles from the rebuilt maps.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(fragmentMap.size());
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 根据频道ID跳转至Tab
     */
    public void selectTabByChannelType(String channelType) {
        int position = -1;
        try {
            // A non-numeric string leaves position at -1 and returns early. For example, "5"
            // selects the first tab whose channelType is 5, which is index 1 in the default
            // configuration.
            position = Integer.valueOf(channelType);
        } catch (Exception e) {

        }
        if (position == -1) {
            return;
        }
        List<TabItem> tabs = tabConfig.getTabs();
        int targetIndex = -1;
        for (int i = 0; i < tabs.size(); i++) {
            TabItem it = tabs.get(i);
            if (it.channelType == position) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex == -1) {
            return;
        }
        selectTab(targetIndex);
    }

    /**
     * 根据TAB位置直接跳转
     */
    public void selectTab(int pageIndex) {
        // Only the upper bound is checked; a negative index reaches setCurrentItem.
        if (pageIndex >= viewPager.getAdapter().getCount()) {
            return;
        }
        viewPager.setCurrentItem(pageIndex, false);
    }

    /**
     * Passing false hides the floating content and true shows it. The call is made only when the
     * host activity is an XkBaseActivity.
     */
    private void notifyPageVisible(boolean isVisible) {
        if (getActivity() == null || !(getActivity() instanceof XkBaseActivity)) {
            return;
        }
        ((XkBaseActivity) getActivity()).setFloatingPriorityHide(!isVisible);
    }

    @Override
    public void onClick(View v) {
        if (v == searchPanel) {
            // The search page opens only after the hot-word response has supplied searchPageUrl.
            // Until then, taps on the panel do nothing.
            if (!TextUtils.isEmpty(searchPageUrl)) {
                String url = searchPageUrl;
                Bundle args = new Bundle();
                args.putString("bundle_key_h5_url", url);
                args.putString("bundle_key_hot_word", hotWord);
                args.putString("bundle_key_hot_word_url", hotWordUrl);
                BlankActivity.start(getContext(), SearchFragment.class, args, "");
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!pageReady) {
            return;
        }
        int childPos = viewPager.getCurrentItem();
        // Visibility is forwarded only to the current child, and only when that child is an
        // H5Fragment.
        if (childPos < fragmentMap.size()) {
            Fragment childFragment = pagerAdapter.getItem(childPos);
            if (childFragment != null && childFragment instanceof H5Fragment) {
                ((H5Fragment) childFragment).onVisibilityChanged(visible);
            }
        }

    }

    /**
     * The framework can call this before the view exists, which is why pageReady is checked.
     * Exceptions thrown by the child are swallowed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!pageReady) {
            return;
        }
        int childPos = viewPager.getCurrentItem();
        if (childPos < fragmentMap.size()) {
            Fragment childFragment = pagerAdapter.getItem(childPos);
            if (childFragment != null) {
                try {
                    childFragment.setUserVisibleHint(isVisibleToUser);
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageReady = false;
    }


    /**
     * Reflection reads the TabLayout's internal mTabStrip and its indicator bounds, and before
     * every draw narrows the indicator to a fixed width around its centre. For example, left 100,
     * right 300 and finalWidth 45 give centre 200 and a half-width of 22 by integer division, so
     * the bounds become 178..222. If those fields are absent, the exception is printed and the
     * default indicator remains.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setIndicatorWidth(TabLayout tabLayout, final int width) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        try {
            Field tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            final Object layout = tabStrip.get(tabLayout);

            final Field leftField = layout.getClass().getDeclaredField("mIndicatorLeft");
            final Field rightField = layout.getClass().getDeclaredField("mIndicatorRight");
            leftField.setAccessible(true);
            rightField.setAccessible(true);
            final int finalWidth = DimensionUtil.dpToPx(width);

            // 注册onDraw回调，但这个Api要API16以上才支持
            ((LinearLayout) tabStrip.get(tabLayout)).getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    try {
                        int left = (int) leftField.get(layout);
                        int right = (int) rightField.get(layout);
                        int newLeft = (left + right) / 2 - (finalWidth / 2);
                        int newRight = (left + right) / 2 + (finalWidth / 2);
                        leftField.set(layout, newLeft);
                        rightField.set(layout, newRight);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // 设置高亮文字和链接
    private void updateSearchBox(String hotWord, String hotWordUrl, String searchUrl) {
        // The box text changes only for a non-empty hot word, but all three fields are stored even
        // when null.
        if (searchBox != null) {
            if (!TextUtils.isEmpty(hotWord)) {
                searchBox.setText(hotWord);
            }
        }
        this.hotWord = hotWord;
        this.hotWordUrl = hotWordUrl;
        this.searchPageUrl = searchUrl;
    }

    private void requestHotWord() {
        // The callback holds the fragment weakly and applies its result only while the fragment is
        // still added.
        ApiClient.getInstance().getSearchHotWord().enqueue(new SearchHotWordCallback(this));
    }

    private void loadTabConfig() {
        // The cached configuration wins over the built-in default. The network fetch runs in
        // either case and replaces the tabs later if its signature differs.
        tabConfig = readCachedTabConfig();
        if (tabConfig == null) {
            JSONArray tabs = defaultTabJson();
            TabConfig defaultConfig = new TabConfig(tabs);
            if (defaultConfig.isValid()) {
                tabConfig = defaultConfig;
            }
        }
        fetchTabConfigFromNetwork();
    }

    /**
     * The default gives two tabs: the recommended web home page (type 1) and channel type 5 with
     * an empty URL. The second tab passes TabItem.isValid because an empty URL is rejected only
     * for type 0.
     */
    private JSONArray defaultTabJson() {
        JSONArray dataJson = new JSONArray();
        try {
            JSONObject tabOne = new JSONObject();
            tabOne.put("channelTitle", "推荐");
            tabOne.put("url", ApiConstants.HOME_PAGE_URL);
            tabOne.put("channelType", 1);
            tabOne.put("channelTypeStr", "默认首页");
            dataJson.put(tabOne);

            JSONObject tabFive = new JSONObject();
            tabFive.put("channelTitle", "公开课");
            tabFive.put("url", "");
            tabFive.put("channelType", 5);
            tabFive.put("channelTypeStr", "公开课频道");
            dataJson.put(tabFive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJson;
    }

    private void fetchTabConfigFromNetwork() {
        // Every error resubscribes after a 10-second delay with no limit. The request runs on the
        // io scheduler and its result is delivered on the main thread.
        ApiClient.getInstance().getTabConfig()
            .retryWhen(new RetryDelayFunction())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new TabConfigObserver(this));
    }


    /**
     * The raw array text is stored, including entries that were dropped as invalid while parsing.
     */
    private static void saveCachedTabConfig(TabConfig config) {
        if (config == null || !config.isValid()) {
            return;
        }
        String jsonStr = config.toJsonString();
        PreferenceUtils.putString(IkkApp.getInstance(), "sp_tab_config", jsonStr);
    }


    /**
     * Returns null when nothing is cached, when the text is not a JSON array or when no entry
     * forms a valid tab.
     */
    private static TabConfig readCachedTabConfig() {
        String jsonStr = PreferenceUtils.getString(IkkApp.getInstance(), "sp_tab_config", "");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONArray tabs = new JSONArray(jsonStr);
            TabConfig config = new TabConfig(tabs);
            if (config.isValid()) {
                return config;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The adapter is backed entirely by the outer maps, so it always reflects the latest
     * buildFragments call.
     */
    class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentMap.get(position);
        }

        @Override
        public int getCount() {
            return fragmentMap.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleMap.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Keeps the offscreen limit equal to the new count so that every rebuilt page stays
            // alive.
            viewPager.setOffscreenPageLimit(getCount());
        }

    }

    /**
     * The weak reference keeps a pending request from holding the fragment alive after it is gone.
     */
    static class SearchHotWordCallback extends ApiCallback<XKApiResponse<XkSearchHotWord>> {

        private WeakReference<HomeFragment> fragmentRef;

        SearchHotWordCallback(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Call<XKApiResponse<XkSearchHotWord>> call, Response<XKApiResponse<XkSearchHotWord>> response) {
            XkSearchHotWord hotWord = response.body().data;
            String searchUrl = hotWord.getSearchPageUrl();
            String[] plain = parseHotWord(hotWord);
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().updateSearchBox(plain[0], plain[1], searchUrl);
            }
        }

        /**
         * Gson deserialises the untyped search-box field as a LinkedTreeMap. The "name" and "url"
         * values are taken only when they are Strings, otherwise they stay null. The result is
         * {word, url}.
         */
        private String[] parseHotWord(XkSearchHotWord hotWord) {
            Object content = hotWord.getSearchBox();
            String word = null;
            String url = null;
            if (content instanceof LinkedTreeMap) {
                LinkedTreeMap map = (LinkedTreeMap) content;
                // 内容
                if (map.containsKey("name")) {
                    Object mObject = map.get("name");
                    if (mObject instanceof String) {
                        word = (String) mObject;
                    }
                }
                // 链接
                if (map.containsKey("url")) {
                    Object mObject = map.get("url");
                    if (mObject instanceof String) {
                        url = (String) mObject;
                    }
                }
            }
            return new String[] {word, url};
        }

    }

    static class TabItem {
        public String title;
        public String url;
        public int channelType;
        public String channelTypeStr;

        public TabItem(JSONObject json) {
            this.title = json.optString("channelTitle", "");
            this.url = json.optString("url", "");
            this.channelType = json.optInt("channelType", 0);
            this.channelTypeStr = json.optString("channelTypeStr");
        }

        /**
         * A title is always required. A URL is required only when channelType is 0, which is also
         * the value used when the key is missing; for example, type 5 with an empty URL is
         * accepted.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(title)) {
                return false;
            }
            if (channelType == 0 && TextUtils.isEmpty(url)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Holds the raw array, the valid tabs parsed from it and an MD5 signature of the array text,
     * which is used to detect changed configurations.
     */
    static class TabConfig {
        private JSONArray tabArray;
        private List<TabItem> tabs = new ArrayList<>();
        private String serializedJson;

        public TabConfig(JSONArray array) {
            updateArray(array);
        }

        /**
         * The configuration is mutated in place, so every holder of this instance, including
         * TabConfigObserver, sees the new tabs.
         */
        public void updateArray(JSONArray array) {
            this.tabArray = array;
            tabs.clear();
            parseTabs(tabArray);
        }

        private void parseTabs(JSONArray array) {
            if (array == null || array.length() == 0) {
                return;
            }
            // The signature covers the whole array text, including entries later rejected as
            // invalid. For a null or empty array the method returns before this line, so the
            // previous signature is kept.
            serializedJson = Md5Util.md5Hex(array.toString());
            for (int x = 0; x < array.length(); x++) {
                try {
                    JSONObject json = array.getJSONObject(x);
                    TabItem item = new TabItem(json);
                    if (item.isValid()) {
                        tabs.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean isValid() {
            return tabs.size() > 0;
        }

        /**
         * Returns the complete raw array, not only the valid tabs, or null when no tab is valid.
         */
        public String toJsonString() {
            if (tabs.size() > 0) {
                return tabArray.toString();
            } else {
                return null;
            }
        }

        public String getSerializedJson() {
            return serializedJson;
        }

        public List<TabItem> getTabs() {
            return tabs;
        }
    }

    /**
     * Each upstream error is mapped to a 10-second timer. Its emission makes retryWhen
     * resubscribe, so retries repeat for as long as errors occur.
     */
    static class RetryDelayFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

        private final int retryDelayMs;

        RetryDelayFunction() {
            retryDelayMs = 10 * 1000;
        }

        @Override
        public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
            return throwableObservable.flatMap(new Function<Throwable, Observable<Long>>() {
                @Override
                public Observable<Long> apply(Throwable throwable) throws Exception {
                    return Observable.timer(retryDelayMs, TimeUnit.MILLISECONDS);
                }
            });
        }
    }

    static class TabConfigObserver implements Observer {

        private WeakReference<HomeFragment> fragmentRef;
        private TabConfig config;

        public TabConfigObserver(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<HomeFragment>(fragment);
            // loadTabConfig assigns tabConfig before starting the fetch, so this captures the same
            // object the fragment holds, and later in-place updates affect the comparison below.
            config = fragment.tabConfig;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object o) {
            handleResponse((XKApiResponse<XkTabInfo>) o);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }

        public void handleResponse(XKApiResponse<XkTabInfo> response) {
            // The Gson-decoded channel list is serialised back to text so it can be parsed as an
            // org.json array, the format TabConfig and the cache expect.
            List<Object> channels = response.data.getChannelList();
            Gson gson = new Gson();
            String jsonStr = gson.toJson(channels);
            try {
                JSONArray config1 = new JSONArray(jsonStr);
                TabConfig config2 = new TabConfig(config1);
                String sign = config2.getSerializedJson();
                // An update is applied only when the new signature is non-empty, at least one tab
                // is valid and the signature differs from the current one. The cache is written
                // even if the fragment is no longer added.
                if (!TextUtils.isEmpty(sign) && config2.isValid() && !sign.equals(config.getSerializedJson())) {
                    saveCachedTabConfig(config2);
                    if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                        fragmentRef.get().tabConfig.updateArray(config1);
                        fragmentRef.get().buildFragments();
                        fragmentRef.get().refreshPager();
                    }
                }
            } catch (JSONException ignore) {
            }
        }
    }


}
