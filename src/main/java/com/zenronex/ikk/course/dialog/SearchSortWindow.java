/*
 * A dropdown PopupWindow that lists sort options parsed from a JSON string resource into a
 * TabAdapter. Tapping an option logs two statistics events. If the option differs from the current
 * one, it is marked selected and passed to the SortSelectionListener before the window closes;
 * tapping the current option just closes the window. Tapping the area below the list also closes
 * it.
 */
package com.zenronex.ikk.course.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.category.SortBean;
import com.zenronex.ikk.R;
import com.zenronex.ikk.course.search.adapter.TabAdapter;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchSortWindow extends PopupWindow {


    private ListView listView;
    private View bottomView;
    private ArrayList<SortBean> sortList;

    private TabAdapter adapter;


    private SortSelectionListener callback;

    private Context context;


    public SearchSortWindow(Context context, SortSelectionListener callback) {
        super(context);
        this.callback = callback;
        this.context = context;
        // initView must come first because loadSorts attaches the adapter to listView.
        initView(context);
        loadSorts();


    }


    private void loadSorts() {
        // The empty list is replaced at once by the Gson result from the searchsort resource.
        sortList = new ArrayList<SortBean>();
        sortList = new Gson().fromJson(context.getString(R.string.searchsort), new TypeToken<List<SortBean>>() {
        }.getType());


        // A fresh TabAdapter keeps selectedPosition at the int default 0, so the first option
        // shows as selected.
        adapter = new TabAdapter(context, sortList);


        listView.setAdapter(adapter);
    }


    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    private void initView(Context context) {

        View root = LayoutInflater.from(context).inflate(R.layout.app_search_sort_layout, null);

        listView = (ListView) root.findViewById(R.id.sort_listview);

        bottomView = root.findViewById(R.id.bottom_view);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Both events fire before the duplicate check, so they are logged even when the
                // tapped option is already selected.
                Skeleton.getComponent().getStatistics().onEvent(view.getContext(), "fl_list_paixu" + sortList.get(position).value, sortList.get(position).toString());

                SkeletonHelper.onEvent(context.getApplicationContext(), sortList.get(position).mtjstat);

                // Re-selecting the current sort closes the window without calling the listener.
                if (position == adapter.getSelectedPosition()) {
                    dismiss();
                    return;
                }
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                // The listener may be null; the selection is still recorded in the adapter.
                if (callback != null) {
                    callback.onSortSelected(sortList.get(position));
                }
                dismiss();
            }
        });

    }


    public interface SortSelectionListener {
        void onSortSelected(SortBean sortBean);
    }

}
