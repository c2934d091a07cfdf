/*
 * Hosts a single fragment whose class, arguments and title arrive in a FragmentPageBean extra
 * built by start or startForResult. onCreate keeps a fragment already registered under the tag
 * "SimpleBackActivity", as after recreation. Otherwise it creates one through the class's
 * no-argument constructor and adds it to R.id.container. Back presses go to the fragment first,
 * which is cast to BaseFragment, and activity results are forwarded to it through a weak
 * reference.
 */
package com.zenronex.ikk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.abase.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * 这是一个用于启用fragment的activity
 * 
 */
public class SimpleBackActivity extends BaseActivity {

	private Fragment fragment;
	private WeakReference<Fragment> fragmentRef;

	/**
	 * When a bundle is given, the title is also stored in it, so the fragment can read it from its
	 * arguments. With a null bundle the fragment gets no arguments at all.
	 */
	public static void start(Context context, Bundle bundle, String title,
			Class<? extends Fragment> clz) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		FragmentPageBean bean = new FragmentPageBean();
		if (null != bundle) {
			bundle.putString("BUNDLE_KEY_PAGE_TITLE", title);
		}

		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		bean.setBundle(bundle);
		bean.setTitle(title);
		bean.setFragmentClz(clz);
		intent.putExtra("BUNDLE_KEY_FRAGMENT_BEAN", bean);
		context.startActivity(intent);
	}

	/**
	 * Builds the same bean as start, but the caller gets a result. Because it takes an Activity,
	 * no new-task flag is needed.
	 */
	public static void startForResult(Activity context, Bundle bundle,
			String title, Class<? extends Fragment> clz, int requestCode) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		FragmentPageBean bean = new FragmentPageBean();
		if (null != bundle) {
			bundle.putString("BUNDLE_KEY_PAGE_TITLE", title);
		}

		bean.setBundle(bundle);
		bean.setTitle(title);
		bean.setFragmentClz(clz);
		intent.putExtra("BUNDLE_KEY_FRAGMENT_BEAN", bean);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_simple_back);
		Intent intent = getIntent();
		if (null == intent) {
			Log.e("SimpleBackActivity",
					"you must provide a page info to display");
			this.finish();
		}
		Parcelable p = intent
				.getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
		if (null == p || !(p instanceof FragmentPageBean)) {
			Log.e("SimpleBackActivity", "can not find page bean");
			this.finish();
			return;
		}
		FragmentPageBean bean = (FragmentPageBean) p;
		
		try {
			// Looking up the tag first keeps the fragment restored after recreation, instead of
			// adding a second one on top.
			fragment = getSupportFragmentManager().findFragmentByTag(
					"SimpleBackActivity");
			if (null != fragment) {
				fragmentRef = new WeakReference<Fragment>(fragment);
				return;
			}
			// newInstance needs an accessible no-argument constructor. Any failure here is
			// rethrown as IllegalArgumentException carrying the bean.
			fragment = (Fragment) bean.getFragmentClz().newInstance();
			
			if (null != bean.getBundle()) {
				fragment.setArguments(bean
						.getBundle());
			}
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.add(R.id.container, fragment,
					"SimpleBackActivity");
			trans.commit();
			fragmentRef = new WeakReference<Fragment>(fragment);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(
					"generate fragment error. by value:" + bean);
		}
	}

	@Override
	public void onBackPressed() {
		// Marks the fragment manager's state as not saved before the fragment handles the back
		// press.
		onStateNotSaved();
		// The fragment returns true when it has handled back itself; only otherwise does the
		// activity's default back run.
		if (!((BaseFragment) fragment).onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// fragmentRef is set on both onCreate paths. The result is forwarded only while the
		// fragment is still reachable.
		Fragment o = fragmentRef.get();
		if (null != o) {
			o.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean isStatisticsEnabled() {
		return false;
	}
}
