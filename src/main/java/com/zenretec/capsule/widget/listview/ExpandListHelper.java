package com.zenretec.capsule.widget.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 嵌在ScrollView里的ExpandableListView不会自己撑开：按展开状态量出全部行的高度，设给列表。
 */
public class ExpandListHelper {

    /**
     * 分组点击时调用：点击之后该分组会展开或收起，按点击后的状态计算高度
     */
    public static void updateHeightOnGroupClick(ExpandableListView listView, int groupPosition) {
        setHeight(listView, groupPosition);
    }

    public static void updateHeight(ExpandableListView listView) {
        setHeight(listView, -1);
    }

    private static void setHeight(ExpandableListView listView, int toggledGroup) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        int rows = adapter.getGroupCount();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            boolean expanded = listView.isGroupExpanded(g);
            if (g == toggledGroup) {
                expanded = !expanded;
            }
            View groupView = adapter.getGroupView(g, expanded, null, listView);
            groupView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += groupView.getMeasuredHeight();
            if (expanded) {
                rows += adapter.getChildrenCount(g);
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    View childView = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, listView);
                    childView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                    height += childView.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, rows - 1);
        listView.setLayoutParams(params);
    }
}
