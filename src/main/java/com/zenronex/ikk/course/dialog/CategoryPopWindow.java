/*
 * Shows a full-screen popup for picking a category in up to three levels, with a list column and a
 * tab for each level. The current pick lives in selectedUi, which holds the first, second and
 * third ids and the name to show. List taps narrow it and tab taps widen it; after a change the
 * tabs are re-highlighted and the listener is told. First- and second-level lists come from the
 * CategoryApi cache when present, otherwise from a network request whose reply is stored with
 * CacheManager. Third-level entries are the children of the chosen second-level entry. The
 * constructor must build views before loading data, and replies compare against firstId to skip
 * applying results for an outdated first-level pick.
 */
package com.zenronex.ikk.course.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.category.CategoryBean;
import com.evrira.doyao.skeleton.bean.category.SuperCategoryBean;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.course.catetory.CategoryApi;
import com.zenronex.ikk.course.catetory.CategoryBeanUI;
import com.zenronex.ikk.course.catetory.CategoryLever;
import com.zenronex.ikk.course.catetory.adapter.CategoryAdapter;
import com.zenronex.ikk.course.catetory.adapter.SuperCategoryAdapter;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.view.customv2.ListViewForScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryPopWindow extends PopupWindow implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Handles taps on all three lists, told apart by the parent list's id. A tap on the entry
     * already selected at that level returns early, with no tab update and no listener call;
     * otherwise the case updates selectedUi and the columns, and the end of the method reports the
     * new selection.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {//响应listview某个选项
        // With no selection yet, start from the default one that carries no ids.
        if (selectedUi == null) {
            selectedUi = new CategoryBeanUI(null, null, null, "全部");
        }
        switch (parent.getId()) {
            case R.id.first_lever_listview: {
                Skeleton.getComponent().getStatistics().onEvent(view.getContext(), "fl_list_lm_1all",
                        "一级点击");
                if (selectedUi != null && firstAdapter.getCategory(position).id.equals(selectedUi.getFirstID())) {
                    return;
                }

                // A new first-level pick clears the deeper levels, so the third column hides and
                // the second column waits for this level's entries.
                thirdLayout.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                selectedUi = new CategoryBeanUI(
                        firstAdapter.getCategory(position).id, null, null,
                        firstAdapter.getCategory(position).name);
                firstId = firstAdapter.getCategory(position).id;
                firstName = firstAdapter.getCategory(position).name;
                firstAdapter.setSelectedId(firstId);
                // Cached entries fill the second column at once; otherwise the request runs, and
                // the listener below is told about the first-level pick before any reply arrives.
                List<SuperCategoryBean> cacheCate = CategoryApi.fetchSecondCategories(firstId);
                if (cacheCate == null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("first_category_id", firstId);
                    // Captured so the reply can tell whether another first-level entry was picked
                    // meanwhile; such a reply is still cached under its own key but does not
                    // replace the second column.
                    final String requestFirstId = firstId;
                    Skeleton.getComponent().getApiService().secondCategories(firstId, ApiSigner.addSignedParams(params)).enqueue(new ApiCallback<BaseResponse2<List<SuperCategoryBean>>>() {
                        @Override
                        public void onSucess(Call<BaseResponse2<List<SuperCategoryBean>>> call, Response<BaseResponse2<List<SuperCategoryBean>>> response) {
                            List<SuperCategoryBean> scbs = response.body().data;
                            List<SuperCategoryBean> scbsWithFCID = scbs != null ? attachParentId(scbs, requestFirstId) : null;
                            if (scbsWithFCID != null) {
                                if (requestFirstId.equals(firstId)) {
                                    secondCategory = secondAdapter.selectCategory(
                                            scbsWithFCID, selectedUi != null ? selectedUi.getSecondID() : null
                                    );
                                }
                                Gson gson = new Gson();
                                // The cache key includes the first-level id, so each first-level
                                // entry keeps its own second-level list.
                                CacheManager.put("?mod=category&act=index&do=secondcate" + requestFirstId, gson.toJson(response.body().data).getBytes(), CategoryApi.getExpireTime(), 2);
                            }
                        }

                        @Override
                        public void onFail(String faileMessage) {

                        }
                    });
                } else {
                    // selectedUi was just rebuilt without a second id, so null is passed as the
                    // selected second-level id.
                    secondCategory = secondAdapter.selectCategory(cacheCate, selectedUi != null ? selectedUi.getSecondID() : null);
                }
                break;

            }

            case R.id.second_lever_listview:
                Skeleton.getComponent().getStatistics().onEvent(view.getContext(), "fl_list_lm_2all",
                        "二级点击");
                secondCategory = secondAdapter.getCategory(position);
                if (selectedUi != null && secondCategory.id.equals(selectedUi.getSecondID())) {
                    return;
                }
                // Picking a second-level entry drops any third id, and the third column is
                // refilled with that entry's children.
                selectedUi.setThirdID(null);
                selectedUi.setSecondID(secondAdapter.getCategory(position).id);
                selectedUi.setCurrentName(secondCategory.name);
                secondAdapter.setSelectedId(secondAdapter.getCategory(position).id);
                SuperCategoryBean superCategoryBean = secondAdapter.getCategory(position);
                thirdLayout.setVisibility(View.VISIBLE);
                thirdAdapter.setCategories(superCategoryBean.categoryBeans);
                thirdAdapter.notifyDataSetChanged();
                break;
            case R.id.third_lever_listview:
                Skeleton.getComponent().getStatistics().onEvent(view.getContext(), "fl_list_lm_3all",
                        "三级点击");
                // A third-level pick completes the selection, so the popup closes after recording
                // it.
                if (selectedUi != null && thirdAdapter.getCategory(position).id.equals(selectedUi.getThirdID())) {
                    return;
                }
                selectedUi.setCurrentName(thirdAdapter.getCategory(position).name);

                selectedUi
                        .setThirdID(thirdAdapter.getCategory(position).id);
                thirdAdapter.setSelectedId(thirdAdapter.getCategory(position).id);
                dismiss();
                break;
        }
        updateTabs(selectedUi);
        listener.onCategorySelected(selectedUi);
    }

    /**
     * Returns a new list of the non-null entries, each stamped with the first-level id it belongs
     * to; the entries are changed in place and null entries are dropped.
     */
    private List<SuperCategoryBean> attachParentId(List<SuperCategoryBean> scbs, String firstID) {
        List<SuperCategoryBean> result = new ArrayList<>();
        for (SuperCategoryBean scn : scbs) {
            if (scn != null) {
                scn.parentId = firstID;
                result.add(scn);
            }
        }
        return result;
    }

    /**
     * Latest first-level id, set by first-level taps and when restoring the initial selection;
     * network replies compare against it.
     */
    String firstId;
    String firstName;
    /**
     * Last second-level entry picked or restored; the third tab uses its name when the third id is
     * dropped.
     */
    SuperCategoryBean secondCategory;
    CategoryBeanUI selectedUi;

    /**
     * The first tab resets to no category, the second keeps only the first level, the third drops
     * only the third id, and the bottom view reports the selection unchanged; each of these
     * notifies the listener and closes the popup, while other ids only refresh the tabs.
     */
    @Override
    public void onClick(View v) {//响应按钮
        if (selectedUi == null) {
            selectedUi = new CategoryBeanUI(null, null, null, "全部");
        }
        switch (v.getId()) {
            case R.id.item_title_first:
                selectedUi = new CategoryBeanUI(null, null, null, "全部");
                Skeleton.getComponent().getStatistics().onEvent(v.getContext(), "fl_list_lm_1all",
                        "一级切换");
                firstAdapter.setSelectedId(null);
                secondAdapter.setSelectedId(null);
                thirdAdapter.setSelectedId(null);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                listener.onCategorySelected(selectedUi);
                dismiss();
                break;
            case R.id.item_title_second:
                Skeleton.getComponent().getStatistics().onEvent(v.getContext(), "fl_list_lm_2all",
                        "二级切换");
                // firstName holds the first-level entry's name, so the shown name goes back to
                // that level.
                selectedUi.setCurrentName(firstName);
                selectedUi.setSecondID(null);
                selectedUi.setThirdID(null);
                secondAdapter.setSelectedId(null);

                thirdAdapter.setSelectedId((String) null);
                thirdLayout.setVisibility(View.INVISIBLE);
                listener.onCategorySelected(selectedUi);
                dismiss();
                break;
            case R.id.item_title_third:
                Skeleton.getComponent().getStatistics().onEvent(v.getContext(), "fl_list_lm_3all",
                        "三级切换");
                // With no picked or restored second-level entry, the shown name is left as it was.
                if (secondCategory != null) {
                    selectedUi.setCurrentName(secondCategory.name);
                }
                selectedUi.setThirdID(null);
                thirdAdapter.setSelectedId((String) null);
                thirdAdapter.notifyDataSetChanged();
                listener.onCategorySelected(selectedUi);
                dismiss();
                break;
            case R.id.bottom_view:
                listener.onCategorySelected(selectedUi);
                dismiss();
                break;
            default:
                break;
        }
        updateTabs(selectedUi);
    }

    /**
     * Highlights the tab of the first level still unset. No first id selects the first tab, a
     * first id without a second selects the second, and first and second ids without a third
     * select the third. A full three-level pick highlights none, and a null selection leaves the
     * tabs as they are.
     */
    private void updateTabs(CategoryBeanUI selectedUi) {
        if (selectedUi != null) {
            if (selectedUi.getFirstID() == null) {
                firstTitle.setSelected(true);
                secondTitle.setSelected(false);
                thirdTitle.setSelected(false);
            } else if (selectedUi.getSecondID() == null) {
                firstTitle.setSelected(false);
                secondTitle.setSelected(true);
                thirdTitle.setSelected(false);
            } else if (selectedUi.getThirdID() == null) {
                firstTitle.setSelected(false);
                secondTitle.setSelected(false);
                thirdTitle.setSelected(true);
            } else {
                firstTitle.setSelected(false);
                secondTitle.setSelected(false);
                thirdTitle.setSelected(false);
            }
        }
    }

    /**
     * Views are built first because initData sets adapters on them and updateTabs reads the tab
     * views; the listener is stored last.
     */
    public CategoryPopWindow(
            Context context, CategoryBeanUI selectedUI, CategorySelectListener listener) {
        super(context);
        initViews(context);
        initData(context, selectedUI);
        updateTabs(selectedUI);
        this.listener = listener;
    }

    /**
     * Starts all three adapters empty, then fills the first column from cache or network and, when
     * an initial selection is given, restores the second and third columns for it.
     */
    private void initData(final Context context, final CategoryBeanUI selectedUI) {
        firstAdapter = new CategoryAdapter(context, null, CategoryLever.CATE_ONE, new ArrayList<CategoryBean>());//initiate an empty firstCategory adapter,then raise a requrst to ensure show;
        secondAdapter = new SuperCategoryAdapter(context, null, null, new ArrayList<SuperCategoryBean>());
        thirdAdapter = new CategoryAdapter(context, null, CategoryLever.CATETHREE, new ArrayList<CategoryBean>());
        secondListView.setAdapter(secondAdapter);
        thirdListView.setAdapter(thirdAdapter);
        // Both sides of this chain are the same field, so this just stores the initial selection.
        selectedUi = this.selectedUi = selectedUI;
        firstCategories = CategoryApi.fetchFirstCategories();
        if (firstCategories == null) {
            HashMap<String, Object> params = new HashMap<>();
            Skeleton.getComponent().getApiService().firstCategories(ApiSigner.addSignedParams(params)).enqueue(new ApiCallback<BaseResponse2<List<CategoryBean>>>() {
                @Override
                public void onSucess(Call<BaseResponse2<List<CategoryBean>>> call, Response<BaseResponse2<List<CategoryBean>>> response) {
                    firstCategories = response.body().data;
                    if (firstCategories != null) {
                        // The adapter marks the first id held in selectedUi at reply time, which
                        // tab taps may have changed since the request started.
                        firstAdapter = new CategoryAdapter(context, selectedUi != null ? selectedUi
                                .getFirstID() : null, CategoryLever.CATE_ONE, firstCategories);
                        if (firstCategories != null) {
                            // Kept so the second tab can restore the first-level name later.
                            firstName = firstAdapter.getSelectedName();
                        }
                        firstListView.setAdapter(firstAdapter);
                        firstAdapter.notifyDataSetChanged();
                        // Scrolls the first column to the top once it has entries.
                        scrollView.smoothScrollTo(0, 0);
                        scrollView.setFocusable(true);
                        Gson gson = new Gson();
                        CacheManager.put("?mod=category&act=index&do=firstcate", gson.toJson(response.body().data).getBytes(), CategoryApi.getExpireTime(), 2);
                    }
                }

                @Override
                public void onFail(String faileMessage) {
                    Log.i("faileMessage", "faileMessage:" + faileMessage);
                }
            });
        } else {
            firstAdapter = new CategoryAdapter(context, selectedUI != null ? selectedUI
                    .getFirstID() : null, CategoryLever.CATE_ONE, firstCategories);
            if (firstCategories != null) {
                firstName = firstAdapter.getSelectedName();
            }
            firstListView.setAdapter(firstAdapter);
            firstAdapter.notifyDataSetChanged();
            scrollView.smoothScrollTo(0, 0);
            scrollView.setFocusable(true);
        }
        // Without an initial selection the second and third columns stay empty until the user
        // picks a first-level entry.
        if (selectedUI != null) {
            firstId = selectedUI.getFirstID();

            List<SuperCategoryBean> cacheCate = CategoryApi.fetchSecondCategories(firstId);
            if (cacheCate != null) {
                secondCategory = secondAdapter.selectCategory(cacheCate, selectedUI != null ? selectedUI.getSecondID() : null);
                secondListView.setAdapter(secondAdapter);
                secondAdapter.notifyDataSetChanged();
                // The third column appears only when a cached second-level entry matches the
                // initial second id, listing that entry's children with the initial third id
                // marked.
                for (SuperCategoryBean bean : cacheCate) {
                    if (bean.id.equals(selectedUI.getSecondID())) {
                        thirdAdapter = new CategoryAdapter(context, selectedUI.getThirdID(), CategoryLever.CATETHREE, bean.categoryBeans);
                        thirdLayout.setVisibility(View.VISIBLE);
                        thirdListView.setAdapter(thirdAdapter);
                        thirdAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("first_category_id", firstId);
                final String requestFirstId = firstId;
                Skeleton.getComponent().getApiService().secondCategories(firstId, ApiSigner.addSignedParams(params)).enqueue(new ApiCallback<BaseResponse2<List<SuperCategoryBean>>>() {
                    @Override
                    public void onSucess(Call<BaseResponse2<List<SuperCategoryBean>>> call, Response<BaseResponse2<List<SuperCategoryBean>>> response) {
                        // A first-level pick made meanwhile owns the columns and the cache.
                        if (!TextUtils.equals(requestFirstId, firstId)) {
                            return;
                        }
                        List<SuperCategoryBean> scbs = response.body().data;
                        if (scbs != null && scbs.size() > 0) {
                            scbs = attachParentId(scbs, firstId);
                            // A fresh adapter marks the second id currently held in selectedUi,
                            // not the one passed in.
                            secondAdapter = new SuperCategoryAdapter(context, firstId, selectedUi.getSecondID(), scbs);
                            secondListView.setAdapter(secondAdapter);
                            secondAdapter.notifyDataSetChanged();
                            if (scbs != null) {
                                Gson gson = new Gson();
                                // Stored under the same per-first-level key that the first-level
                                // tap path uses.
                                CacheManager.put("?mod=category&act=index&do=secondcate" + firstId, gson.toJson(scbs).getBytes(), CategoryApi.getExpireTime(), 2);

                                for (SuperCategoryBean bean : scbs) {
                                    // Unlike the cached path, this one also needs the matching
                                    // entry to have children before showing the third column.
                                    if (bean.id.equals(selectedUI.getSecondID()) && bean.categoryBeans != null) {
                                        thirdLayout.setVisibility(View.VISIBLE);
                                        thirdAdapter = new CategoryAdapter(context, selectedUI.getThirdID(), CategoryLever.CATETHREE, bean.categoryBeans);
                                        thirdListView.setAdapter(thirdAdapter);
                                        thirdAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String faileMessage) {
                    }
                });
            }

            if (selectedUI != null) {
                firstId = selectedUI.getFirstID();
            }
        }
    }

    /**
     * Inflates the popup layout, finds the three lists, three tabs and the bottom view, and routes
     * all their taps to this object's two handlers.
     */
    private void initViews(Context context) {

        View view = LayoutInflater.from(context).inflate(
                R.layout.app_course_category_pop, null);

        scrollView = (ScrollView) view.findViewById(R.id.fisrt_scroll);

        firstListView = (ListViewForScrollView) view
                .findViewById(R.id.first_lever_listview);
        secondListView = (ListViewForScrollView) view
                .findViewById(R.id.second_lever_listview);
        thirdListView = (ListViewForScrollView) view
                .findViewById(R.id.third_lever_listview);

        firstListView.setFocusable(false);

        firstListView.setOnItemClickListener(this);
        secondListView.setOnItemClickListener(this);
        thirdListView.setOnItemClickListener(this);

        firstLayout = (LinearLayout) view
                .findViewById(R.id.item_first_layout);
        secondLayout = (LinearLayout) view
                .findViewById(R.id.item_second_layout);
        thirdLayout = (LinearLayout) view
                .findViewById(R.id.item_third_layout);

        firstTitle = (TextView) view.findViewById(R.id.item_title_first);
        secondTitle = (TextView) view.findViewById(R.id.item_title_second);
        thirdTitle = (TextView) view.findViewById(R.id.item_title_third);

        firstTitle.setOnClickListener(this);
        secondTitle.setOnClickListener(this);
        thirdTitle.setOnClickListener(this);

        bottomView = view.findViewById(R.id.bottom_view);
        bottomView.setOnClickListener(this);

        setContentView(view);
        // The popup covers the whole screen; a tap on the bottom view reports the current
        // selection and closes it.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);

        // 点击其他地方消失
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);

    }

    private LinearLayout firstLayout, secondLayout, thirdLayout;
    private TextView firstTitle, secondTitle, thirdTitle;
    private ListViewForScrollView firstListView, secondListView, thirdListView;
    private CategoryAdapter firstAdapter, thirdAdapter;
    private SuperCategoryAdapter secondAdapter;
    private List<CategoryBean> firstCategories;
    private View bottomView;
    private ScrollView scrollView;

    /**
     * Receives each changed selection; the same CategoryBeanUI object can be passed again after
     * being changed in place.
     */
    public static abstract class CategorySelectListener {
        public abstract void onCategorySelected(CategoryBeanUI beanUI);
    }

    /**
     * Assigned last in the constructor, and each handler calls it directly, so it must be non-null
     * once the popup is shown.
     */
    CategorySelectListener listener;

}
