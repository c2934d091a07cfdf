/*
 * Runs a keyword course search screen. The keyword comes from the "hot_words" argument or the
 * search box. search() starts a new result list, and requestCourses() sends a signed, paged query
 * carrying the current sort value and price filter. renderCourses() then merges each returned page
 * into the adapter and updates the empty layout and loading footer. Scrolling onto the footer asks
 * for the next page, and the price and sort popups replace their setting and search again from
 * page one. Emptying the box, or pressing clear or voice, opens SearchHistoryFragment and finishes
 * this activity.
 */
package com.zenronex.ikk.course.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.category.FilterItem;
import com.evrira.doyao.skeleton.bean.category.PriceBean;
import com.evrira.doyao.skeleton.bean.category.SortBean;
import com.evrira.doyao.skeleton.bean.course.CourseItem;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.evrira.doyao.skeleton.http.PageResponse;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarSearchFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.course.adapter.CourseAdapter;
import com.zenronex.ikk.course.dialog.SearchFilterWindow;
import com.zenronex.ikk.course.dialog.SearchSortWindow;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.dao.SreachHistoryDao;
import com.zenronex.ikk.utils.NumberFormatUtils;
import com.zenronex.ikk.view.custom.LoadingFooterLayout;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SearchCourseFragment extends ToolBarSearchFragment implements AbsListView.OnScrollListener {

    private final String tag = SearchCourseFragment.class.getSimpleName();
    /**
     * 课程
     */
    private ListView listView;
    private CourseAdapter adapter;
    private List<Course> courseList = null;
    /**
     * 搜索结果数TextView
     */
    private TextView resultCountView;
    /**
     * 搜索关键字
     */
    protected String keyword = "";
    /**
     * 搜索课程页码
     */
    protected int page = 1;
    /**
     * 搜索课程分页量
     */
    protected int pageSize = 15;
    private ImageView priceIcon;// 价格图标
    private TextView priceText;// 价格文字
    private ImageView synthesizeIcon;// 综合图标
    private TextView synthesizeText;// 综合文字
    /**
     * 置顶按钮
     */
    private View fastScrollButton;
    private TextView filterDivider;
    private String nullMarker = "null";
    private String sortValue = "";
    private View priceLayout;
    private View synthesizeLayout;
    private SearchFilterWindow filterWindow;
    private SearchSortWindow sortWindow;
    /**
     * 课程分页加载总页数
     */
    private int pageCount = 2;
    /**
     * 课程总数
     */
    private int totalCount;
    /**
     * Rows behind the adapter, one course per row after the header row. search() swaps in a new
     * list object, so renderCourses hands the adapter the current reference each time.
     */
    private List<CourseItem> courseItems = new ArrayList<>();
    /**
     * 价格筛选
     */
    private PriceBean priceBean;
    /**
     * When true, a reply's page replaces the list contents; when false it is appended.
     * onScrollStateChanged sets it to false before asking for the next page.
     */
    private boolean refresh = true;
    /**
     * 加载更多Layout
     */
    private LoadingFooterLayout footerLayout;
    private View topLine;
    RxPermissions rxPermissions;
    SreachHistoryDao historyDao;
    private InputMethodManager inputMethodManager;

    private EmptyLayout emptyLayout;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can build
     * the permission helper and history DAO from it.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(activity);
        historyDao = new SreachHistoryDao(activity);
        SkeletonHelper.trackEvent(activity, "");
        // If a bundle is present but has no "hot_words" key, getString returns null, and
        // createContentView then clears the box instead of searching.
        Bundle bundle = getArguments();
        if (null != bundle) {
            keyword = bundle.getString("hot_words");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    protected void onSearchAction(boolean isVoice) {
        if (isVoice) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_voice", isVoice);
        }

        // A non-null keyword, including the empty default, reruns the search from page one; only a
        // null keyword goes to the history screen.
        if (this.keyword != null) {
            reloadCourses(false);
        } else {
            openHistory(isVoice, keyword);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.app_search_fragment, null);
        initViews(contentView);

        inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (this.keyword != null) {
            // The text is set before bindListeners attaches the TextWatcher, so filling the box
            // here cannot trigger the empty-text jump to the history screen.
            this.searchEdit.setText(this.keyword);
            // With force true, requestCourses sets the empty layout to type 2 before sending the
            // request.
            this.search(keyword, true);

            clearButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);

            // Hides the keyboard and keeps it hidden with adjust-pan while the prefilled search
            // shows its results.
            inputMethodManager.hideSoftInputFromWindow(getActivity().
                    getWindow().getDecorView().getWindowToken(), 0);

            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            this.searchEdit.getText().clear();
        }


        bindListeners(contentView);
        return contentView;
    }


    /**
     * 初始化View
     */
    private void initViews(View view) {

        showSearchView();


        // The search label uses the raw, untrimmed box text as the keyword and searches with force
        // true.
        searchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyword = searchEdit.getText().toString();
                search(keyword, true);
            }
        });
        topLine = view.findViewById(R.id.top_line);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.setFocusableInTouchMode(true);

        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        this.emptyLayout = (EmptyLayout) view.findViewById(R.id.classify_result_exception_all);
        filterDivider = (TextView) view.findViewById(R.id.filter_devider);
        listView = (ListView) view.findViewById(R.id.course_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the result-count header, so course n sits at position n and maps
                // to index n - 1. The upper bound leaves out the footer, one past the last course.
                // With 15 courses, positions 1 to 15 open a detail screen and position 16 does
                // nothing.
                if (position > 0) {
                    if (null != courseItems && position <= courseItems.size()) {
                        CourseItem course = courseItems.get(position - 1);
                        CourseDetailActivity.start(getActivity(), course.getsId(), course.getCourseId());
                        Skeleton.getComponent().getStatistics().onEvent(getContext(), "", "");
                    }
                }
            }
        });
        adapter = new CourseAdapter(getActivity(), courseItems);
        // Header row whose text is filled in with the formatted total when a reply reports more
        // than zero courses.
        resultCountView = new TextView(getContext());
        resultCountView.setPadding(40, 20, 5, 0);
        resultCountView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        resultCountView.setTextSize(10f);
        resultCountView.setGravity(Gravity.FILL_VERTICAL);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        resultCountView.setLayoutParams(layoutParams);
        // The header shifts every adapter position by one. The item click and scroll checks both
        // allow for this shift.
        listView.addHeaderView(resultCountView);
        listView.setAdapter(adapter);
        footerLayout = new LoadingFooterLayout(getActivity());
        footerLayout.setBackgroundResource(R.color.class_schedule_item_bg);
        footerLayout.setVisibility(View.GONE);
        // The footer is not selectable and starts hidden with loading disabled. Replies and
        // renderCourses later turn its visibility and canLoad on and off.
        listView.addFooterView(footerLayout, null, false);
        footerLayout.setCanLoad(false);

        priceLayout = view.findViewById(R.id.ll_price);
        synthesizeLayout = view.findViewById(R.id.ll_synthesize);

        priceText = (TextView) view.findViewById(R.id.tv_price);
        synthesizeText = (TextView) view.findViewById(R.id.tv_synthesize);
        priceIcon = (ImageView) view.findViewById(R.id.iv_price);
        synthesizeIcon = (ImageView) view.findViewById(R.id.iv_synthesize);

        fastScrollButton = view.findViewById(R.id.fast_scroll);
        fastScrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection 0 is the header row, which puts the list back at its very top.
                listView.setSelection(0);
                fastScrollButton.setVisibility(View.GONE);
            }
        });
        listView.setOnScrollListener(this);

        // 滤镜窗
        initFilterWindow();
        // 排序窗
        initSortWindow();

        if (courseItems != null) {
            courseItems.clear();
        }
    }

    /**
     * Empties the list the adapter was last given, then searches again from page one with the
     * current keyword.
     */
    private void reloadCourses(boolean force) {
        if (courseItems != null) {
            courseItems.clear();
        }
        search(keyword, force);
    }

    /**
     * 绑定监听
     */
    protected void bindListeners(View view) {
        // A tap on the empty layout goes to onClick, which retries the search.
        emptyLayout.setOnClickListener(this);

        // Reloads the filter popup and drops it below the divider, then highlights the price label
        // and greys the sort label. The popup's dismiss listener restores the price icon.
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterWindow.reload();
                filterWindow.showAsDropDown(filterDivider, 0, 0);
                Skeleton.getComponent().getStatistics().onEvent(getActivity(), "", "");
                priceIcon.setBackgroundResource(R.drawable.ic_cost_asce);
                priceText.setTextColor(getActivity().getResources().getColor(R.color.color_00AB9A));
                synthesizeText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
            }
        });

        // Mirrors the price handler for the sort popup: the sort label gets the highlight colour
        // and the price label is greyed.
        synthesizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortWindow.showAsDropDown(filterDivider, 0, 0);
                Skeleton.getComponent().getStatistics().onEvent(getActivity(), "", "");
                synthesizeIcon.setBackgroundResource(R.drawable.ic_cost_asce);
                priceText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
                synthesizeText.setTextColor(getActivity().getResources().getColor(R.color.color_00AB9A));
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search label is enabled only while the box holds non-blank text.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchText.setEnabled(false);
                } else {
                    searchText.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                searchEdit.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                }
                // keyword follows the trimmed text on every edit. Once it becomes empty, control
                // passes to the history screen and this activity finishes.
                keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);

                    openHistory(false, null);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // IME_NULL covers an Enter key press that carries no IME action. Returning true
                // consumes every editor action, including ones not handled here.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        search(keyword, false);
                    } else {
                        showToast("");
                    }
                }
                return true;
            }
        });

        clearButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the empty layout: sets type 2, shows the layout and reloads the current
            // keyword from page one.
            case R.id.classify_result_exception_all:
                this.emptyLayout.setErrorType(2);
                emptyLayout.setVisibility(View.VISIBLE);
                reloadCourses(false);
                break;
            case R.id.btn_not_network:
                keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword, false);
                } else {
                    showToast("");
                }
                break;
            case R.id.search_tv:
                openHistory(false, keyword);
                break;
            case R.id.right_icon_voice:
                openHistory(false, null);
                break;
            // Opens history only while the host activity exists and is not finishing.
            case R.id.right_icon_clear:
                if (null != this.activity && !this.activity.isFinishing()) {
                    openHistory(false, null);
                }

                break;
        }
    }

    /**
     * Starts SimpleBackActivity hosting SearchHistoryFragment, passing the voice flag and the
     * keyword, which may be null.
     */
    private void openHistory(boolean isVoice, String hot_words) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_voice", isVoice);
        bundle.putCharSequence("hot_words", hot_words);
        SimpleBackActivity.start(getActivity(), bundle, null,
                SearchHistoryFragment.class);
        // Finishing here means back navigation from the history screen does not return to this
        // search screen.
        getActivity().finish();
    }

    /**
     * 搜索
     *
     * @param keyword 关键字
     * @param force   是否显示加载状态
     */
    public void search(String keyword, boolean force) {
        // A fresh list object is installed and page 1 is requested. The adapter receives the new
        // list in renderCourses.
        this.courseItems = new ArrayList<>();
        requestCourses(keyword, 1, force);
    }

    private void requestCourses(String keyword, int page, boolean force) {
        // The footer is hidden at the start of every request; onSucess shows it again only when
        // the reported total is above zero.
        footerLayout.setVisibility(View.GONE);

        // An empty or null keyword only shows a toast. Nothing is sent, and the footer stays
        // hidden.
        if (!TextUtils.isEmpty(keyword)) {


            inputMethodManager.hideSoftInputFromWindow(getActivity().
                    getWindow().getDecorView().getWindowToken(), 0);

            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Records a search event, then adds the keyword field to the search history before the
            // request is built.
            SkeletonHelper.trackEvent(getContext().getApplicationContext(), "");

            // 加入搜索记录
            historyDao.add(this.keyword, 0);


            if (force) {
                this.emptyLayout.setErrorType(2);
            }

            // Stores the requested page and keyword so the scroll listener can step from them. A
            // successful reply then overwrites page with the server's value.
            this.page = page;
            this.keyword = keyword;

            Map<String, Object> signParams = new HashMap<>();
            // A missing filter becomes a default PriceBean. Otherwise a set priceState is derived
            // from maxprice: 0 gives "1", and 50 gives "2". A negative maxprice or a null
            // priceState is left unchanged.
            if (null == priceBean) {
                priceBean = new PriceBean(null, "", 0, 0);
            } else {
                if (priceBean.priceState != null) {
                    if (priceBean.maxprice == 0) {
                        priceBean.priceState = "1";
                    } else if (priceBean.maxprice > 0) {
                        priceBean.priceState = "2";
                    }
                }
            }
            // signParams holds the same values as the positional arguments below, one for one. A
            // change to either list needs the same change in the other to keep them matching.
            signParams.put("page", page);
            signParams.put("limit", pageSize);
            signParams.put("keyword", "" + keyword);
            signParams.put("cateid", "");
            signParams.put("sort", "" + sortValue);
            // In Java, concatenating "" with a null priceState produces the text null.
            signParams.put("charge", "" + priceBean.priceState);
            signParams.put("minprice", priceBean.minprice);
            signParams.put("maxprice", priceBean.maxprice);
            signParams.put("today", "0");
            Call<BaseResponse2<PageResponse<List<CourseItem>>>> call = Skeleton.getComponent().getApiService().searchCourses(page,
                    this.pageSize, "" + keyword, "", "" + sortValue, "" + priceBean.priceState, priceBean.minprice, priceBean.maxprice, "0"
                    , ApiSigner.signedCopy(signParams));

            enQueue(call,
                    new ApiCallback<BaseResponse2<PageResponse<List<CourseItem>>>>() {
                        @Override
                        public void onSucess(Call<BaseResponse2<PageResponse<List<CourseItem>>>> call, Response<BaseResponse2<PageResponse<List<CourseItem>>>> response) {
                            // Reads page, pageCount and totalCount from the server's page data
                            // before rendering. renderCourses depends on these values to decide
                            // whether more pages can load.
                            List<CourseItem> courseItems = response.body().data.dataList;
                            SearchCourseFragment.this.page = response.body().data.page;
                            pageCount = response.body().data.pageCount;
                            totalCount = response.body().data.totalCount;
                            renderCourses(courseItems);
                            // The count header and footer are shown only for a positive total; a
                            // total of zero hides both.
                            if (totalCount > 0) {
                                resultCountView.setText(String.format(getContext().getResources().getString(R.string.app_search_course_num),
                                        NumberFormatUtils.formatCount(totalCount)));
                                resultCountView.setVisibility(View.VISIBLE);
                                footerLayout.setVisibility(View.VISIBLE);
                            } else {
                                resultCountView.setVisibility(View.GONE);
                                footerLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            // Sets the empty layout to type 1. The count header is hidden only
                            // when no total has been received yet.
                            emptyLayout.setErrorType(1);
                            if (totalCount == 0) {
                                resultCountView.setVisibility(View.GONE);
                            }
                        }

                    });
        } else {
            showToast("");
        }
    }


    /**
     * 渲染课程
     *
     * @param courseItems 课程
     */
    private void renderCourses(List<CourseItem> courseItems) {
        // A null list sets type 3 and returns before the list, footer or adapter are touched. A
        // non-null list picks type 4 when it has rows and type 3 when it is empty.
        if (null == courseItems) {
            emptyLayout.setErrorType(3);
            return;
        } else {
            if (courseItems.size() > 0) {
                emptyLayout.setErrorType(4);
            } else {
                emptyLayout.setErrorType(3);
            }
        }

        // Merge rule: install the list if none exists, replace its contents while refresh is true,
        // otherwise append the page.
        if (this.courseItems == null) {
            this.courseItems = courseItems;
        } else if (this.refresh) {
            this.courseItems.clear();
            this.courseItems.addAll(courseItems);
        } else {
            this.courseItems.addAll(courseItems);
        }

        // For example, a total of 40 with 15 per page gives a pageCount of 3. Page 1 holds 15
        // rows, and 1 < 3, so loading stays on. On page 3, page equals pageCount, so loading turns
        // off and the toast shows.
        if (this.courseItems.size() <= totalCount && page < pageCount) {
            footerLayout.setCanLoad(true);
        } else {
            footerLayout.setCanLoad(false);
            // The all-loaded toast is skipped on page 1, so a single-page result shows no message.
            if (page != 1) {
                showToast(R.string.all_data_loaded);
            }
        }

        if (null == adapter) {
            adapter = new CourseAdapter(getContext(), this.courseItems);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Passes the current list reference, because search() may have replaced the list the
            // adapter was built with.
            adapter.setCourses(this.courseItems);
            adapter.notifyDataSetChanged();
        }
        // Only a first page scrolls back to the top; appended pages leave the scroll position
        // alone.
        if (page == 1) {
            listView.smoothScrollToPosition(0);
        }

        // Clears the loading flag that onScrollStateChanged set, so a later scroll can request
        // another page.
        footerLayout.setLoading(false);
    }


    /**
     * 初始化滤镜窗
     */
    void initFilterWindow() {
        // Applying a filter reads its "price" entry as a PriceBean, or uses a default PriceBean
        // when it is absent, and then reloads from page one.
        filterWindow = new SearchFilterWindow(getContext(),
                new SearchFilterWindow.FilterCallback() {

                    @Override
                    public void onFilterSelected(HashMap<String, FilterItem> selectedFilters) {
                        /**
                         * 处理查询
                         */
                        if (null != selectedFilters.get("price")) {
                            priceBean = (PriceBean) selectedFilters.get("price");
                        } else {
                            priceBean = new PriceBean(null, "", 0, 0);
                        }
                        // Resets the page field to 1; search() also requests page 1 itself.
                        page = 1;
                        reloadCourses(false);
                    }
                }
        );
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the price icon whenever the popup closes, whether or not a filter was
                // applied.
                priceIcon.setBackgroundResource(R.drawable.ic_cost_desc);
            }
        });
    }

    void initSortWindow() {
        sortWindow = new SearchSortWindow(getContext(), new SearchSortWindow.SortSelectionListener() {
            @Override
            public void onSortSelected(SortBean sort) {
                // Stores the chosen sort value for later requests, shows its label, and reloads
                // from page one.
                sortValue = sort.value;
                synthesizeText.setText(sort.label);
                reloadCourses(false);
            }
        });
        sortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                synthesizeIcon.setBackgroundResource(R.drawable.ic_cost_desc);
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new page is requested only when no load is in progress and the footer currently allows
        // loading.
        if (!footerLayout.isLoading()) {
            if (footerLayout.canLoad()) {
                // 最后一条item
                int lastVisiblePosition = view.getLastVisiblePosition();
                // With n courses the footer sits at position n + 1, behind the header at 0, so the
                // last visible position minus one equals n. For example, with 15 courses the
                // footer is at 16, and 16 - 1 = 15 triggers the next request.
                if (courseItems != null && lastVisiblePosition - 1 == this.courseItems.size()) {
                    footerLayout.setLoading(true);
                    // Switches to append mode and asks for the following page with the current
                    // keyword, without the loading state.
                    refresh = false;
                    page += 1;
                    requestCourses(keyword, page, false);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The top button shows once the first visible row is past the header and the first course,
        // and hides otherwise.
        if (firstVisibleItem > 1) {
            fastScrollButton.setVisibility(View.VISIBLE);
        } else {
            fastScrollButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }
}
