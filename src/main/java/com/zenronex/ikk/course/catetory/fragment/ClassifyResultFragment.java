/*
 * Shows a paged list of courses for one category and lets the user narrow it by category, price
 * filter and sort order, each chosen from a drop-down window anchored under the filter bar.
 * initViews reads the CategoryBeanUI argument, builds the list with a course-count header and a
 * load-more footer, creates the three windows and makes the first request. Each request in this
 * class goes through loadCourses, which reads the shared fields categoryId, sortValue, priceBean
 * and pageIndex and passes the result to renderCourses, which either replaces or appends to
 * courseItems. A filter change resets pageIndex to 1 and calls reloadCourses, while scrolling to
 * the footer increments pageIndex and appends the next page.
 */
package com.zenronex.ikk.course.catetory.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.course.adapter.CourseAdapter;
import com.zenronex.ikk.course.catetory.CategoryBeanUI;
import com.zenronex.ikk.course.dialog.CategoryPopWindow;
import com.zenronex.ikk.course.dialog.SearchFilterWindow;
import com.zenronex.ikk.course.dialog.SearchSortWindow;
import com.zenronex.ikk.course.search.fragment.SearchHistoryFragment;
import com.zenronex.ikk.utils.NumberFormatUtils;
import com.zenronex.ikk.view.custom.LoadingFooterLayout;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ClassifyResultFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Both ids start with the same value, and loadCourses overwrites both before the category
     * window's dismiss listener can compare them.
     */
    private String categoryId = "@#$%^&*(*&%^$%^";
    private String lastCategoryId = "@#$%^&*(*&%^$%^";
    private String sortValue = "";
    private String nullText = "null";
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Replaced by the server's page count after each successful load; renderCourses compares
     * pageIndex against it to decide whether another page may be requested.
     */
    private int pageCount = 2;
    private int courseTotal = 0;


    CategoryBeanUI category;
    private PriceBean priceBean;

    private CourseAdapter courseAdapter;
    /**
     * Passed to CourseAdapter when it is created and again through setCourses in renderCourses, so
     * changes made with clear and addAll appear after notifyDataSetChanged.
     */
    private List<CourseItem> courseItems = new ArrayList<CourseItem>();
    /**
     * True makes renderCourses replace the list, false makes it append; onScrollStateChanged sets
     * it to false before requesting the next page.
     */
    private boolean refreshing = true;//是否是重置加载


    CategoryPopWindow categoryWindow;
    private SearchFilterWindow filterWindow;
    private SearchSortWindow sortWindow;


    private EmptyLayout emptyLayout;
    private ListView listView;
    private TextView courseCountView;
    private LoadingFooterLayout footerLayout;//加载更多
    private View classifyLayout, priceLayout, synthesizeLayout;//顶部搜索触发
    private TextView classifyNameText, priceText, synthesizeText;
    private ImageView classifyArrow, priceArrow, synthesizeArrow;

    private View filterView;
    private View fastScrollButton;//列表快速回到顶部按钮

    TextView filterDivider;//下拉框锚点

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.app_classify_courses_fragment, null);
        initViews(view);
        return view;
    }


    protected void initViews(View v) {
        emptyLayout = (EmptyLayout) v.findViewById(R.id.classify_result_exception_all);
        listView = (ListView) v.findViewById(R.id.list_view_category_list);
        listView.setOnItemClickListener(this);
        // The header is added before setAdapter, because on platform versions before API 19
        // addHeaderView after setAdapter throws. The header takes list position 0, so course
        // positions are shifted by one, which onItemClick and onScrollStateChanged both rely on.
        courseAdapter = new CourseAdapter(getActivity(), courseItems);

        courseCountView = new TextView(getContext());
        courseCountView.setPadding(40, 20, 5, 0);
        courseCountView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        courseCountView.setTextSize(10);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        courseCountView.setLayoutParams(layoutParams);
        listView.addHeaderView(courseCountView);
        listView.setAdapter(courseAdapter);

        footerLayout = new LoadingFooterLayout(getActivity());
        footerLayout.setBackgroundResource(R.color.class_schedule_item_bg);
        footerLayout.setVisibility(View.GONE);
        // Passing false makes the footer unselectable; it stays hidden until a load reports at
        // least one course.
        listView.addFooterView(footerLayout, null, false);

        filterView = v.findViewById(R.id.classify_filter);
        classifyLayout = v.findViewById(R.id.ll_classify);
        priceLayout = v.findViewById(R.id.ll_price);
        synthesizeLayout = v.findViewById(R.id.ll_synthesize);

        classifyNameText = (TextView) v.findViewById(R.id.tv_classify_name);
        priceText = (TextView) v.findViewById(R.id.tv_price);
        synthesizeText = (TextView) v.findViewById(R.id.tv_synthesize);

        classifyArrow = (ImageView) v.findViewById(R.id.iv_classify);
        priceArrow = (ImageView) v.findViewById(R.id.iv_price);
        synthesizeArrow = (ImageView) v.findViewById(R.id.iv_synthesize);
        filterDivider = (TextView) v.findViewById(R.id.filter_devider);
        fastScrollButton = v.findViewById(R.id.fast_scroll);
        fastScrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the course-count header, so this jumps to the very top of the
                // list.
                listView.setSelection(0);
                fastScrollButton.setVisibility(View.GONE);
            }
        });
        listView.setOnScrollListener(this);//开始滚动试图，执行快速回顶部刷新
        //后退键
        v.findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        //搜索按钮
        v.findViewById(R.id.actionbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putBoolean("is_voice", false);
                SimpleBackActivity.start(getActivity(), data, null, SearchHistoryFragment.class);
                // The search screen replaces this one instead of stacking on top of it.
                getActivity().finish();
            }
        });

        //组装参数
        Bundle data = getArguments();
        // The class loader is set so the Serializable CategoryBeanUI can be read back from the
        // Bundle. The arguments and the category must be non-null, because the next lines
        // dereference both.
        data.setClassLoader(this.getClass().getClassLoader());
        category = (CategoryBeanUI) data.getSerializable("CategoryBeanUI");

        setupCategoryWindow(category);
        classifyNameText.setText(category.getCurrentName());
        setupFilterWindow();
        setupSortWindow();
        if (courseItems != null){
            courseItems.clear();
        }
        bindClickListeners();
        // priceBean is set before the first request so loadCourses has price values to send.
        priceBean = new PriceBean(null, "", 0, 0);
        loadCourses(true);

    }

    /**
     * Builds the query from the current filter fields and the page number, sends it, and on
     * success records the server's paging values before rendering. On failure it either rolls back
     * a load-more attempt or shows the error layout.
     */
    private void loadCourses(boolean showLoadingLayout) {
        footerLayout.setVisibility(View.GONE);
        if (showLoadingLayout) {
            emptyLayout.setErrorType(2);
        }
        // A null category gives a null id, which the string concatenation below sends as the text
        // "null".
        if (category != null){
            categoryId = category.getCurrentID();
        }else {
            categoryId = null;
        }
        Map<String,Object> condition = new HashMap<>();
        // priceState is derived only when it is already set: a maxprice of 0 turns it into "1",
        // and a positive maxprice, for example 200, turns it into "2". A null priceState is left
        // null and sent as "null".
        if (priceBean == null) {
            priceBean = new PriceBean(null, "", 0, 0);
        } else if (priceBean.priceState != null) {
            if (priceBean.maxprice == 0) {
                priceBean.priceState = "1";
            } else if (priceBean.maxprice > 0) {
                priceBean.priceState = "2";
            }
        }
        // The id is recorded before the request is sent, so the dismiss check compares against the
        // last requested id even if this request fails.
        lastCategoryId = categoryId;
        // The map repeats the values passed to searchCourses and is given to ApiSigner.signedCopy;
        // changing a call argument without changing its entry here makes the two disagree.
        condition.put("page",pageIndex);
        condition.put("limit",pageSize);
        condition.put("keyword","");
        condition.put("cateid",""+categoryId);
        condition.put("sort",""+sortValue);
        condition.put("charge",""+priceBean.priceState);
        condition.put("minprice",priceBean.minprice);
        condition.put("maxprice",priceBean.maxprice);
        condition.put("today","0");
        enQueue(Skeleton.getComponent().getApiService().searchCourses(pageIndex, pageSize, "", ""+categoryId, ""+sortValue, ""+priceBean.priceState,priceBean.minprice,priceBean.maxprice,"0", ApiSigner.signedCopy(condition)), new ApiCallback<BaseResponse2<PageResponse<List<CourseItem>>>>() {
            @Override
            public void onSucess(Call<BaseResponse2<PageResponse<List<CourseItem>>>> call, Response<BaseResponse2<PageResponse<List<CourseItem>>>> response) {
                List<CourseItem> courses = response.body().data.dataList;
                // The page number returned by the server overwrites the local pageIndex, so the
                // server decides which page was actually delivered.
                pageIndex = response.body().data.page;
                pageCount = response.body().data.pageCount;
                courseTotal = response.body().data.totalCount;
                courseCountView.setText(String.format(getContext().getResources().getString(R.string.app_search_course_num), NumberFormatUtils.formatCount(courseTotal)));
                // The count header and the footer are shown only when the server reports a total
                // above zero.
                if (courseTotal > 0) {
                    courseCountView.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                } else {
                    courseCountView.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                }
                renderCourses(courses);
            }

            @Override
            public void onFail(String message) {
                // When this was a load-more request, the increment made in onScrollStateChanged is
                // undone so the next scroll asks for the same page again, and the list stays as it
                // was. A failure of a first load or reload shows the error layout instead.
                if (footerLayout.isLoading()) {
                    pageIndex--;
                    footerLayout.setLoading(false);
                    footerLayout.setVisibility(View.VISIBLE);
                    return;
                }
                emptyLayout.setErrorType(1);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 渲染课程列表
     *
     * @param courses
     */
    private void renderCourses(List<CourseItem> courses) {
        // A null list is shown with the same empty state as an empty list, and courseItems is left
        // untouched.
        if (courses == null) {
            emptyLayout.setErrorType(3);
            return;
        }

        if (courses.size() > 0) {
            emptyLayout.setErrorType(4);
        } else {
            emptyLayout.setErrorType(3);
        }
        // With refreshing still true the list is replaced; after any load-more it is false, so
        // results are appended, which reloadCourses makes safe by clearing the list first.
        if (this.courseItems == null) {
            this.courseItems = courses;
        } else if (refreshing) {
            this.courseItems.clear();
            this.courseItems.addAll(courses);
        } else {
            this.courseItems.addAll(courses);
        }

        // With pageSize 15, holding 30 courses after page 2 of 3 allows loading more. On page 3 of
        // 3 loading stops, and because pageIndex is not 1 the all-loaded toast appears.
        if (this.courseItems.size() >= pageSize && pageIndex < pageCount) {
            footerLayout.setCanLoad(true);
        } else {
            footerLayout.setCanLoad(false);
            listView.scrollTo(0, 0);
            if (pageIndex != 1) {
                showToast(R.string.all_data_loaded);
            }
        }
        //渲染
        if (courseAdapter == null) {
            courseAdapter = new CourseAdapter(getContext(), this.courseItems);
            listView.setAdapter(courseAdapter);
        } else {
            courseAdapter.setCourses(this.courseItems);
            courseAdapter.notifyDataSetChanged();
        }
        // Only a first page scrolls back to the top; appended pages keep the current scroll
        // position.
        if (pageIndex == 1) {
            listView.smoothScrollToPosition(0);
        }
        // Clearing the loading flag lets onScrollStateChanged request the next page again.
        footerLayout.setLoading(false);
    }

    /**
     * 在筛选条件变动后，重新访问服务
     */
    private void reloadCourses(boolean showloading) {
        // The list is emptied before the request, so the old results disappear right away and the
        // response, appended or not, starts from an empty list.
        if (courseItems != null) {
            courseItems.clear();
        }
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
        loadCourses(showloading);
    }


    protected void bindClickListeners() {
        // A tap on the error layout reaches onClick at the end of this class, which retries the
        // first page.
        emptyLayout.setOnClickListener(this);
        classifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the three filter buttons opens its window under filterDivider,
                // highlights its own label and greys the other two; the arrow is turned back by
                // that window's dismiss listener.
                categoryWindow.showAsDropDown(filterDivider, 0, 0);
                classifyArrow.setBackgroundResource(R.drawable.ic_cost_asce);
                classifyNameText.setTextColor(getActivity().getResources().getColor(R.color.color_00AB9A));
                priceText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
                synthesizeText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
            }
        });

        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reload is called before showing the window so it is redrawn each time it opens.
                filterWindow.reload();
                filterWindow.showAsDropDown(filterDivider, 0, 0);
                priceArrow.setBackgroundResource(R.drawable.ic_cost_asce);
                classifyNameText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
                priceText.setTextColor(getActivity().getResources().getColor(R.color.color_00AB9A));
                synthesizeText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
                Skeleton.getComponent().getStatistics().onEvent(getActivity(),  "fl_list_sx", "筛选切换");
            }
        });

        synthesizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortWindow.showAsDropDown(filterDivider, 0, 0);
                Skeleton.getComponent().getStatistics().onEvent(getActivity(), "fl_list_lm", "类目切换");
                synthesizeArrow.setBackgroundResource(R.drawable.ic_cost_asce);
                classifyNameText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
                priceText.setTextColor(getActivity().getResources().getColor(R.color.color_888888));
                synthesizeText.setTextColor(getActivity().getResources().getColor(R.color.color_00AB9A));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions are shifted by the header at 0, so positions 1 to size map to courses 0 to
        // size-1. The header and the footer at size+1 are ignored.
        if (courseItems != null && courseItems.size() >= position && position > 0) {
            CourseItem courseItem = courseItems.get(position - 1);
            CourseDetailActivity.start(getActivity(), courseItem.getsId(), courseItem.getCourseId());
            Skeleton.getComponent().getStatistics().onEvent(getContext(), "fl_list_ke", "课程详情");
        }
    }

    /**
     * 滚动状态改变时调用
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        //滚动到底部加载更多
        if (!footerLayout.isLoading() && footerLayout.canLoad()) {
            int lastVisibleItemPosition = absListView.getLastVisiblePosition();
            // With 15 courses the header is at 0, the courses at 1 to 15 and the footer at 16, so
            // a last visible position of 16 gives 16-1 == 15 and the next page is requested.
            if (courseItems != null && lastVisibleItemPosition-1 == courseItems.size()) {
                footerLayout.setLoading(true);
                refreshing = false;
                pageIndex++;
                loadCourses(false);
            }
        }
    }

    /**
     * 滚动时调用
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button appears once the header and the first course
        // have scrolled away.
        if (firstVisibleItem > 1) {
            fastScrollButton.setVisibility(View.VISIBLE);
        } else {
            fastScrollButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化分类筛选窗口
     */

    void setupCategoryWindow(final CategoryBeanUI categoryBean) {
        // Picking a category only updates the label; the request is made when the window is
        // dismissed. Dismissing without a change of category keeps the current list.
        categoryWindow = new CategoryPopWindow(getContext(), categoryBean, new CategoryPopWindow.CategorySelectListener() {
            @Override
            public void onCategorySelected(CategoryBeanUI selectedCategory) {
                category = selectedCategory;
                if (category != null) {
                    classifyNameText.setText(category.getCurrentName() != null ? category.getCurrentName() : "全部");
                }
            }
        });
        categoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                classifyArrow.setBackgroundResource(R.drawable.ic_cost_desc);
                if (category != null){
                    // The id is read again here because onCategorySelected may have replaced
                    // category while the window was open.
                    categoryId = category.getCurrentID();
                }else {
                    categoryId = null;
                }
                //先判断重复点击问题
                if (categoryId == null ? lastCategoryId == null : categoryId.equals(lastCategoryId)) {
                    return;
                }
                // A new category always starts again from the first page, shown behind the loading
                // layout.
                pageIndex = 1;
                reloadCourses(true);
            }
        });
    }

    void setupFilterWindow() {
        filterWindow = new SearchFilterWindow(getContext(), new SearchFilterWindow.FilterCallback() {
            @Override
            public void onFilterSelected(HashMap<String, FilterItem> filterItems) {
                // A missing price entry resets the price filter to the same default PriceBean used
                // in initViews.
                if (filterItems.get("price") != null) {
                    priceBean = (PriceBean) filterItems.get("price");
                } else {
                    priceBean = new PriceBean(null, "", 0, 0);
                }
                pageIndex = 1;
                // Reloads from page 1 without the full-screen loading layout; the current list is
                // cleared in the meantime.
                reloadCourses(false);
            }
        });
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                priceArrow.setBackgroundResource(R.drawable.ic_cost_desc);
            }
        });
    }

    void setupSortWindow() {
        sortWindow = new SearchSortWindow(getContext(), new SearchSortWindow.SortSelectionListener() {
            @Override
            public void onSortSelected(SortBean sort) {
                // The sort value is sent as-is in the next request, and its label replaces the
                // text on the sort button.
                sortValue = sort.value;
                synthesizeText.setText(sort.label);
                pageIndex = 1;
                reloadCourses(false);
            }
        });
        sortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                synthesizeArrow.setBackgroundResource(R.drawable.ic_cost_desc);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A tap on the error layout shows the loading state and requests the first page again.
        if (view.getId() == R.id.classify_result_exception_all) {
            emptyLayout.setErrorType(2);
            emptyLayout.setVisibility(View.VISIBLE);
            pageIndex = 1;
            reloadCourses(false);
        }
    }
}
