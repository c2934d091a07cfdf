/*
 * Hosts the bought-course tabs. Each TextView child of the tab bar becomes a tab and is paired by
 * position with a BoughtCourseFragment built from a fixed tag and URL list. Taps and the first
 * selection go through selectTab, which marks the tab, sends a stat event and passes the tab's tag
 * to switchToFragment. There, a child fragment is added once and later only hidden or shown. The
 * currentTag set there is what onVisibilityChanged and setUserVisibleHint use to forward calls to
 * the shown child.
 */
package com.zenretec.capsule.ui.fragment.bought;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.stat2.StatFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我已报名
 */
public class PageBoughtFragment extends XkBaseFragment {

    /**
     * TextView tabs in layout order, where a tab's index is the position used by selectTab and by
     * the pairing in initTabFragments.
     */
    List<View> tabViews = new ArrayList<>();
    /**
     * Child fragments keyed by tab view tag, and the same key is the fragment manager tag when a
     * child is added.
     */
    Map<String, Fragment> tabFragments = new HashMap<>();
    /**
     * Null until the first switch, so any forwarding before then finds no child and does nothing.
     */
    private String currentTag;
    /**
     * The page tag and URL for each tab position, replaced on every initTabFragments call.
     */
    List<Pair<String, String>> tabPairs = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.xk_fragment_page_bought, null);
        // Tabs and their fragments are built here, before onViewCreated, so selectTab(0) finds
        // them.
        initTabs(v);
        return v;
    }

    private void initTabs(View v) {
        tabViews.clear();
        ViewGroup tabs = (ViewGroup) v.findViewById(R.id.xk_fragment_page_bought_tabs);
        if (tabs.getChildCount() > 0) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View child = tabs.getChildAt(i);
                if (child instanceof TextView) {
                    // The tag uses the child index, not the tab count, so if a non-TextView child
                    // comes first, the first tab gets the suffix 1.
                    child.setTag(buildTabTag(i));
                    child.setOnClickListener(this);
                    tabViews.add(child);
                }
            }
        }
        initTabFragments();

    }

    private String buildTabTag(int i) {
        return "page_bought_fragment_tab_" + String.valueOf(i);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because currentTag is still null, this first switch adds the fragment for tab 0.
        selectTab(0);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only registered tabs switch, and any other click is handled by the parent alone.
        if (tabViews.contains(v)) {
            selectTab(tabViews.indexOf(v));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        Fragment fragment = tabFragments.get(currentTag);
        if (fragment instanceof XkBaseFragment) {
            ((XkBaseFragment) fragment).onVisibilityChanged(visible);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Fragment cf = tabFragments.get(currentTag);
        if (cf != null) {
            cf.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void initTabFragments() {
        tabFragments.clear();
        // There are only two pairs, so a third TextView tab gets no entry in tabFragments, and
        // with fewer tabs the extra pairs go unused.
        tabPairs = Arrays.asList(new Pair<String, String>(BoughtCourseFragment.xiaoKeTag, ApiConstants.BOUGHT_XIAOKE_URL), Pair.create(BoughtCourseFragment.openClassTag, ApiConstants.BOUGHT_OPEN_CLASS_URL));
        for (int i = 0; i < tabViews.size(); i++) {
            if (i >= tabPairs.size()) {
                break;
            }
            String tabTag = (String) tabViews.get(i).getTag();
            Pair<String, String> pp = tabPairs.get(i);
            Fragment fragment = createCourseFragment(pp.first, pp.second);
            tabFragments.put(tabTag, fragment);
        }


    }

    /**
     * Builds a fresh fragment whose arguments carry the URL and the page tag that
     * BoughtCourseFragment reads in onViewCreated.
     */
    private Fragment createCourseFragment(String tabKey, String tabUrl) {
        BoughtCourseFragment fragment = new BoughtCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_h5_url", tabUrl);
        bundle.putString("bundle_key_h5_page_tag", tabKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void selectTab(int pos) {
        for (int i = 0; i < tabViews.size(); i++) {
            View v = tabViews.get(i);
            if (pos == i) {
                v.setSelected(true);
                switchToFragment((String) v.getTag());
            } else {
                v.setSelected(false);
            }
        }
        // Positions 0 and 1 send different event ids and other positions send none. The event is
        // sent even when the tab was already selected.
        if(pos== 0){
            StatFacade.sendActEvent("participateCourse", 1039);
        }else if(pos==1){
            StatFacade.sendActEvent("participateCourse", 1040);
        }
    }

    private void switchToFragment(String tag) {
        // Reselecting the shown tab skips the transaction, so no fragment is added twice.
        if (TextUtils.isEmpty(tag) || tag.equals(currentTag)) {
            return;
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (!TextUtils.isEmpty(currentTag)) {//隐藏掉当前的fragment

            // Found through the manager rather than tabFragments, so the fragment hidden is
            // whichever one the manager holds under that tag.
            Fragment currentFragment = manager.findFragmentByTag(currentTag);

            if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isHidden()) {
                transaction.hide(currentFragment);
            }
        }
        Fragment destFragment = manager.findFragmentByTag(tag);
        // A fragment the manager already holds is reused and only shown, and otherwise the
        // prepared one from tabFragments is added under the tag.
        if (destFragment != null && destFragment.isAdded()) {
            if (destFragment.isHidden()) {
                transaction.show(destFragment);
            }
        } else {
            destFragment = tabFragments.get(tag);
            transaction.add(R.id.xk_fragment_page_bought_content, destFragment, tag);
        }
        // commit only schedules the transaction, so the report below can run before a newly added
        // child is attached.
        transaction.commit();
        // If the child is an XkBaseFragment, it gets a report with visible false, which its own
        // timestamp check may turn true.
        if (destFragment instanceof XkBaseFragment) {
            ((XkBaseFragment) destFragment).onVisibilityChanged(false);
        }
        // Updated only after the transaction is built, so the hide step above used the previous
        // tag.
        currentTag = tag;
    }
}
