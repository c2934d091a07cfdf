/*
 * Builds the "my orders" tab pager: four OrderListFragment pages, each given an order-state int
 * under "BUNDLE_KEY_ORDER_STATE", and passes every activity result on to whichever of those pages
 * currently exist.
 */
package com.zenronex.ikk.activity.orders;

import android.content.Intent;
import android.os.Bundle;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.BaseViewPagerFragment;
import com.zenronex.ikk.activity.abase.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersViewPagerFragment extends BaseViewPagerFragment {

	@Override
	public BaseFragmentPager createAdapter() {
		setActionBarTitle(R.string.my_orders);
		List<FragmentPageBean> list=new ArrayList<FragmentPageBean>();

		// Tab index i (0 to 3) fixes both the title and the state, so the tab order here is the
		// order shown in the pager.
		for (int i = 0; i < 4; i++) {
			String title="";
			// order state passed to OrderListFragment: 0 all, 1 waiting payment, 4 waiting vote, 5 refund
			int state=4;
			// A fresh Bundle per tab, so each page keeps its own state value.
			Bundle args=new Bundle();
			switch(i){
			case 0:
				title = getString(R.string.order_all);
				state = 0;
				break;
			case 1:
				title = getString(R.string.order_waiting_payment);
				state = 1;
				break;
			case 2:
				title =  getString(R.string.order_waiting_vote);
				state=4;

				break;
			case 3:
				title = getString(R.string.order_refund);
				state=5;
				break;
			}
			args.putInt("BUNDLE_KEY_ORDER_STATE", state);
			list.add(new FragmentPageBean(OrderListFragment.class,title, args));
		}
		// Kept in a field so that onActivityResult can reach the child pages later.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),list);
        return pagerAdapter;
	}

	private TabPagerAdapter pagerAdapter;

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive before createAdapter has run are dropped.
		if(pagerAdapter==null){
			return;
		}
		int count=pagerAdapter.getCount();
		for(int i=0;i<count;i++){
			// getFragment can return null for a page that has not been created yet; such pages are
			// skipped.
			BaseFragment fragment=pagerAdapter.getFragment(i);
			if(fragment!=null){
				fragment.onActivityResult(requestCode,resultCode, data);
			}
		}

    }

	@Override
	protected boolean hasActionBar() {
		return true;
	}


}
