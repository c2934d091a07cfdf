/*
 * A dropdown PopupWindow that offers a price filter group and reports the confirmed choice through
 * FilterCallback. loadPrices first reads a cached JSON map of price lists. When that map is
 * missing or empty, it fetches the price config from the API, tags each entry's priceState, caches
 * the result and builds the group in showFilters. Selection state lives in three places: each
 * FilterGroupView's adapter, the selectedIndexes list that mirrors the groups by position, and
 * selectedPriceIndex, which survives reloads. OK copies group selections into selectedIndexes and
 * calls back with selectedFilters, and dismiss pushes selectedIndexes back into the groups so
 * unconfirmed taps are reverted.
 */
package com.zenronex.ikk.course.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ViewUtils;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.category.FilterItem;
import com.evrira.doyao.skeleton.bean.category.PriceBean;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.download.CacheManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFilterWindow extends PopupWindow {

    /**
     * Last confirmed price index, -1 for none; showFilters reapplies it every time the group is
     * rebuilt, so it persists across loadPrices calls.
     */
    private int selectedPriceIndex = -1;

    /**
     * Keyed by group name; only the "price" key is read or written here.
     */
    private LinkedHashMap<String, List<PriceBean>> priceMap;
    List<PriceBean> priceList = null;

    Context context;


    private LinearLayout filterLayout;
    private View bottomView;
    TextView clearButton;

    /**
     * filterViews and selectedIndexes are index-aligned: showFilters appends to both together, and
     * OK and dismiss walk them by the same index.
     */
    private ArrayList<FilterGroupView> filterViews;
    private ArrayList<Integer> selectedIndexes;

    /**
     * Sent to the callback on OK and emptied by the clear button; an OK with no price selected
     * leaves any earlier "price" entry in place.
     */
    private HashMap<String, FilterItem> selectedFilters = new HashMap<String, FilterItem>();

    FilterCallback callback;


    public SearchFilterWindow(Context context, FilterCallback callback) {
        super(context);
        this.callback = callback;
        this.context = context;

        // initView must run first because loadPrices and showFilters use filterLayout and
        // clearButton.
        initView(context);


        loadPrices();

    }

    private void loadPrices() {
        // Both lists are replaced on every load, so groups from an earlier load are forgotten and
        // showFilters appends into empty lists.
        selectedIndexes = new ArrayList<Integer>();

        filterViews = new ArrayList<FilterGroupView>();


        priceMap = new LinkedHashMap<String, List<PriceBean>>();
        String cachePriceKey = "?mod=search&act=course&do=priceconfig";

        CacheManager.getCache(cachePriceKey, false);

        byte[] priceResult = CacheManager.getCache(cachePriceKey, false);
        // Cached bytes are parsed as a JSON map from group name to price list; priceList keeps the
        // "price" entry for the OK handler.
        if (priceResult != null) {
            priceMap = new Gson().fromJson(new String(CacheManager.getCache(cachePriceKey, false)), new TypeToken<LinkedHashMap<String, List<PriceBean>>>() {
            }.getType());
            priceList = priceMap.get("price");
        }


        // A non-empty cached map builds the group synchronously; otherwise the grid appears only
        // after the API call succeeds.
        if (priceMap != null && priceMap.size() > 0) {
            showFilters(priceMap);
        } else {
            Skeleton.getComponent()
                    .getApiService()
                    .priceConfig(ApiSigner.signedCopy(null))
                    .enqueue(new Callback<BaseResponse2<List<PriceBean>>>() {
                        @Override
                        public void onResponse(Call<BaseResponse2<List<PriceBean>>> call, Response<BaseResponse2<List<PriceBean>>> response) {

                            if (response.body() == null)
                                return;
                            priceList = response.body().data;
                            if (priceList == null)
                                return;
                            List<PriceBean> list = new ArrayList<PriceBean>();

                            for (PriceBean p : priceList) {
                                // Entries with a positive maxprice get priceState "2", and all
                                // others get "1". OK appends priceState to the statistics event
                                // name, so maxprice 100 gives "search_list_sx2".
                                if (p.maxprice > 0) {
                                    p.priceState = "2";
                                } else {
                                    p.priceState = "1";
                                }
                                list.add(p);
                            }
                            priceList = list;
                            // An empty response list ends here without caching, which leaves the
                            // window with no group.
                            if (priceList == null || priceList.size() <= 0)
                                return;
                            if (priceMap == null)
                                priceMap = new LinkedHashMap<String, List<PriceBean>>();
                            priceMap.put("price", priceList);
                            // The key matches the one read above, so the next loadPrices uses this
                            // cached map instead of the network.
                            CacheManager.putCache("?mod=search&act=course&do=priceconfig", new Gson().toJson(priceMap).getBytes(), System.currentTimeMillis(), 2);
                            showFilters(priceMap);

                        }

                        @Override
                        public void onFailure(Call<BaseResponse2<List<PriceBean>>> call, Throwable t) {
                            // A failed request closes the window.
                            dismiss();

                        }
                    });
        }
    }


    private void showFilters(final LinkedHashMap<String, List<PriceBean>> map) {

        // Only the layout is cleared here; the lists were already renewed by loadPrices, so the
        // price group lands at index 0.
        filterLayout.removeAllViewsInLayout();
        if (map.get("price") != null) {
            FilterGroupView view = new FilterGroupView(context, map.get("price"), new FilterGroupView.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    // Any real selection change re-enables the clear button.
                    clearButton.setEnabled(true);
                }
            });
            view.titleView.setText("课程价格");
            filterViews.add(view);
            filterLayout.addView(view.rootView);
            // Restores the last confirmed index into the new grid and records it as the group's
            // mirrored value.
            view.setSelected(selectedPriceIndex);
            selectedIndexes.add(selectedPriceIndex);
        }
    }


    private void initView(Context context) {

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_searchfilter, null);

        filterLayout = (LinearLayout) ViewUtils.findView(root, R.id.filterlayout);

        bottomView = root.findViewById(R.id.bottom_view);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        clearButton = (TextView) root.findViewById(R.id.btn_clearfilter);
        setContentView(root);


        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that outside touches can dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the mirrors and the confirmed index, then rebuilds the group, which comes
                // up with nothing selected; the callback is not called until OK.
                for (int i = 0; i < selectedIndexes.size(); i++) {
                    selectedIndexes.set(i, -1);
                }
                selectedPriceIndex = -1;
                loadPrices();
                selectedFilters = new HashMap<String, FilterItem>();
                clearButton.setEnabled(false);

            }
        });


        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies each group's current selection into selectedIndexes before dismiss, so
                // dismiss reapplies the same values instead of reverting them.
                for (int i = 0; i < filterViews.size(); i++) {
                    selectedIndexes.set(i, filterViews.get(i).getSelected());
                }


                dismiss();

                if (selectedFilters == null || selectedIndexes == null) {
                    return;
                }
                // Index 0 is the price group because showFilters adds it first. For example, a
                // selection of 2 stores priceList.get(2) under "price" and remembers 2 as
                // selectedPriceIndex.
                if (priceList != null && !selectedIndexes.isEmpty()) {
                    int priceIndex = selectedIndexes.get(0);
                    if (priceIndex >= 0) {
                        selectedFilters.put("price", priceList.get(selectedIndexes.get(0)));
                        selectedPriceIndex = selectedIndexes.get(0);
                        Skeleton.getComponent().getStatistics().onEvent(v.getContext(), "search_list_sx" + priceList.get(selectedIndexes.get(0)).priceState, priceList.get(selectedIndexes.get(0)).priceName);
                    }
                }

                callback.onFilterSelected(selectedFilters);


            }
        });


    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Re-applies the mirrored indexes, which undoes taps made since the last OK or load.
        for (int i = 0; i < selectedIndexes.size(); i++) {
            filterViews.get(i).setSelected(selectedIndexes.get(i));
        }
    }


    /**
     * Rebuilds from the cache or the network without touching selectedPriceIndex, so the confirmed
     * choice is restored.
     */
    public void reload() {
        loadPrices();
    }


    public static abstract class FilterCallback {
        public abstract void onFilterSelected(HashMap<String, FilterItem> selectedMap);
    }


}
