/*
 * Shows the in-progress downloads screen, where a row of tab views switches between child
 * fragments attached under fixed tags. bindTabs tags each child view of the tab container with its
 * index, and buildFragments maps the first two tags to fragments. selectTab marks the chosen tab's
 * children as selected and calls switchTo, which hides the current fragment and shows or adds the
 * target in the activity's fragment manager. onResume picks the starting tab from
 * bundle_key_tab_index, so the views and fragments must already exist from onCreateView.
 */
package com.zenretec.capsule.ui.fragment.offline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenretec.capsule.base.XkBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线
 */
public class PageOnOfflineFragment extends XkBaseFragment {

    /**
     * Tab views in container order; a view's position in this list is the index passed to
     * selectTab.
     */
    List<View> tabViews = new ArrayList<>();
    Map<String, Fragment> tabFragments = new HashMap<>();
    /**
     * Tag of the fragment now shown; switchTo compares against it to skip a repeated selection.
     */
    private String currentTag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.xk_fragment_page_on_offline, null);
        setupViews(root);
        return root;
    }

    private void setupViews(View root) {
        bindTabs(root);
        buildFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arg = getArguments();
        // Indexes outside 0..1 fall back to 0, and the key is removed after it is read.
        int index = 0;
        if (arg != null) {
            index = arg.getInt("bundle_key_tab_index", 0);
            if (index < 0 || index > 1) {
                index = 0;
            }
            arg.remove("bundle_key_tab_index");
        }
        selectTab(index);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (tabViews.contains(v)) {
            int index = tabViews.indexOf(v);
            selectTab(index);
        }
    }

    private void bindTabs(View root) {
        tabViews.clear();
        ViewGroup container = (ViewGroup) root.findViewById(R.id.on_offline_page_tabs);
        for (int i = 0; i < container.getChildCount(); i++) {
            View tab;
            tab = container.getChildAt(i);
            // The tag names the fragment that switchTo looks up, so view index i maps to the
            // fragment stored under tagForIndex(i).
            tab.setTag(tagForIndex(i));
            tab.setOnClickListener(this);
            tabViews.add(tab);
        }
    }

    private String tagForIndex(int index) {
        return "page_on_offline_tab_" + String.valueOf(index);
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            ViewGroup tab = (ViewGroup) tabViews.get(i);
            if (i == index) {
                for (int j = 0; j < tab.getChildCount(); j++) {
                    View tabItem = tab.getChildAt(j);
                    tabItem.setSelected(true);
                }
                switchTo((String) tab.getTag());
            } else {
                for (int j = 0; j < tab.getChildCount(); j++) {
                    View tabItem = tab.getChildAt(j);
                    tabItem.setSelected(false);
                }
            }
        }
    }

    private void buildFragments() {
        tabFragments.clear();
        tabFragments.put(tagForIndex(0), new OnOfflineFragment());
        tabFragments.put(tagForIndex(1), new OpenClassOnOfflineFragment());
    }

    private void switchTo(String tag) {
        // Reselecting the tab already shown does nothing, so no extra transaction or visibility
        // callback occurs.
        if (!TextUtils.isEmpty(tag) && tag.equals(this.currentTag)) {
            return;
        }

        // The activity's fragment manager is used, so tags are looked up among the activity's
        // fragments, not among this fragment's children.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // 隐藏当前标签对应的 fragment
        if (!TextUtils.isEmpty(currentTag)) {
            Fragment curTag = fm.findFragmentByTag(currentTag);
            if (curTag != null && curTag.isAdded() && !curTag.isHidden()) {
                ft.hide(curTag);
            }
        }

        // A fragment already added under the tag is reused and only shown; otherwise the prebuilt
        // instance is added into on_offline_page under that tag.
        Fragment toTab = fm.findFragmentByTag(tag);
        if (toTab != null && toTab.isAdded()) {
            if (toTab.isHidden()) {
                ft.show(toTab);
            }
        } else {
            toTab = tabFragments.get(tag);
            ft.add(R.id.on_offline_page, toTab, tag);
        }

        if (getActivity() != null) {
            // Called just before commit to reset the activity's saved-state flag, so the
            // transaction is accepted.
            getActivity().onStateNotSaved();
        }
        ft.commit();

        if (toTab instanceof XkBaseFragment) {
            ((XkBaseFragment) toTab).onVisibilityChanged(true);
        }
        // currentTag is updated only after the commit, so the next switch hides this fragment.
        currentTag = tag;
    }
}
