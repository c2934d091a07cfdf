/*
 * Hosts two MyAQFragment tabs, one for asked and one for answered questions, which differ only in
 * the BUNDLE_KEY_AQ_TYPE argument, 1 or 2. It subscribes to login state changes and closes the
 * activity when the state is 0 or 255. It also forwards every activity result to both tabs, so the
 * tab that opened a detail page can refresh.
 */
package com.zenronex.ikk.activity.answer;

import android.content.Intent;
import android.os.Bundle;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.BaseViewPagerFragment;
import com.zenronex.ikk.activity.abase.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问答ViewPager
 */
public class MyAQViewPagerFragment extends BaseViewPagerFragment {

    @Override
    protected boolean receiveLoginStateChanged() {
        return true;
    }

    @Override
    protected void userLoginStateChanged(int state) {
        if (state == 0) {
            getActivity().finish();
        } else if (state == 255) {
            getActivity().finish();
        }
    }

    @Override
    public BaseFragmentPager createAdapter() {
        setActionBarTitle(R.string.my_answer);
        List<FragmentPageBean> list = new ArrayList<>();
        Bundle b1 = new Bundle();
        b1.putInt("BUNDLE_KEY_AQ_TYPE", 1);
        list.add(new FragmentPageBean(MyAQFragment.class, getString(R.string.my_answer_tab_my_question), b1));
        Bundle b2 = new Bundle();
        b2.putInt("BUNDLE_KEY_AQ_TYPE", 2);
        list.add(new FragmentPageBean(MyAQFragment.class, getString(R.string.my_answer_tab_my_answer), b2));
        return new TabPagerAdapter(getChildFragmentManager(), list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both tabs receive every result, and each filters on its own codes; MyAQFragment reacts
        // only to request 4097 with result 4098.
        getFragment(0).onActivityResult(requestCode, resultCode, data);
        getFragment(1).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
}
