/*
 * Hosts one fragment that is chosen at launch time. start packs the fragment class, its optional
 * arguments and a title into a FragmentBean and puts it in the intent; onCreate reads it back and
 * instantiates the fragment by reflection. When a title is given, a toolbar provider is picked:
 * the fragment itself if it declares ViewHost with ToolbarControl, otherwise a
 * DefaultToolbarProvider. getToolbar fetches that provider's toolbar once and keeps it. The
 * setContentView overrides let ActivityLayouts wrap the content with a host view, and onPostResume
 * puts the fragment into the container.
 */
package com.zenretec.capsule.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.zenronex.ikk.R;
import com.zenretec.capsule.base.layout.ActivityLayouts;
import com.zenretec.capsule.base.layout.ViewHost;
import com.zenretec.capsule.view.toolbar.DefaultToolbar;
import com.zenretec.capsule.view.toolbar.ToolbarControl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BlankActivity extends XkBaseActivity implements ViewHost{

	Fragment fragment;
	String title;
	ViewHost<? extends ToolbarControl> toolbarProvider;
	private ToolbarControl toolbar;
	
	/**
	 * Starting an activity from a context that is not an Activity, such as the application
	 * context, needs FLAG_ACTIVITY_NEW_TASK, because such a context has no task to add the new
	 * activity to.
	 */
	public static void start(Context context,Class<? extends Fragment> fragment,Bundle bundle,String title){
		FragmentBean fragmentBean = new FragmentBean(fragment,bundle,title);
		Intent intent = new Intent(context,BlankActivity.class);
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("bundle_key_fragment_bean", fragmentBean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent()==null){
			Log.e("BlackActivity", "you must provide a intent info to display");
			finish();
			return;
		}
		Parcelable bean = getIntent().getParcelableExtra("bundle_key_fragment_bean");
		if(bean==null||!(bean instanceof FragmentBean)){
			Log.e("BlackActivity", "can not find a fragment bean from intent");
			finish();
			return;
		}
		FragmentBean pageBean = (FragmentBean) bean;
		
		try {
			// newInstance needs an accessible no-argument constructor. If it fails, the exception
			// is only printed and fragment stays null, so onPostResume adds nothing and no toolbar
			// is set up.
			fragment = pageBean.getFragment().newInstance();
			if(pageBean.getBundle()!=null){
				fragment.setArguments(pageBean.getBundle());	
			}
			title = pageBean.getTitle();
			// Without a title no provider is chosen, so getToolbar returns null and the toolbar
			// setup after setContentView is skipped.
			if(title!=null){
				// use the fragment as toolbar provider if it declares ViewHost<ToolbarControl>
				if(fragment instanceof ViewHost){
					// getGenericInterfaces lists only the interfaces the fragment's own class
					// declares, not those it inherits from a superclass.
					Type[] interfaces = fragment.getClass().getGenericInterfaces();
					for(Type type:interfaces){
						if(type instanceof ParameterizedType){
							Type rawType = ((ParameterizedType) type).getRawType();
							if(rawType==ViewHost.class){
								for(Type t:((ParameterizedType) type).getActualTypeArguments()){
									if(t instanceof ToolbarControl||t==ToolbarControl.class){
										toolbarProvider = (ViewHost) fragment;
										break;
									}
								}
								// The search stops at the first ViewHost declaration whether or
								// not its type argument matched; the inner break leaves only the
								// type-argument loop.
								break;
							}
						}
					}
				}
				if(toolbarProvider==null){
					toolbarProvider = new DefaultToolbarProvider(this);
				}
			}
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.xk_activity_blank);
		if(getToolbar()!=null){
			getToolbar().setTitle(title);
			getToolbar().hideRightButton();
			// The toolbar's left button acts as a back button and closes the activity.
			getToolbar().setOnLeftButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public Object getHostView() {
		// Exposes the resolved toolbar, so this activity serves as the ViewHost for its own
		// toolbar.
		return getToolbar();
	}
	
	@Override
	public void setContentView(int layoutResId) {
		if(ActivityLayouts.isHostActivity(this)){
			// Inflating with no parent and passing the view on sends it through
			// setContentView(View), so the host-view wrapping below still applies.
			setContentView(getLayoutInflater().inflate(layoutResId, null));
		}else{
			super.setContentView(layoutResId);
		}
	}
	
	@Override
	public void setContentView(View view) {
		View host = ActivityLayouts.getHostView(this);
		if(host!=null){
			super.setContentView(ActivityLayouts.buildLayout(this, host, view));
		}else{
			super.setContentView(view);
		}
	}
	
	@Override
	protected void onPostResume() {
		// Clears the saved-state flag on the support fragment manager, so the commit below is not
		// refused as coming after state save.
		onStateNotSaved();
		if(fragment!=null){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Runs on every resume and puts the same fragment instance back into R.id.container
			// under a fixed tag.
			ft.replace(R.id.container, fragment,"BlackActivity");
			ft.commit();
		}
		super.onPostResume();
	}

	@Override
	public void onBackPressed() {
		onStateNotSaved();
		super.onBackPressed();
	}
	
	/**
	 * Carries the launch details across the intent; the fragment class travels as a Serializable.
	 */
	public static class FragmentBean implements Parcelable{
		public static final Parcelable.Creator<FragmentBean> CREATOR;
		static {
			CREATOR = new Creator<FragmentBean>() {
				@Override
				public FragmentBean createFromParcel(Parcel source) {
					return new FragmentBean(source);
				}
				@Override
				public FragmentBean[] newArray(int size) {
					return new FragmentBean[size];
				}
			};
		}
		
		private Class<? extends Fragment> fragment;
		private String title;
		private Bundle bundle;
		
		FragmentBean(Class<? extends Fragment> fragment,
				Bundle bundle,String title) {
			super();
			this.fragment = fragment;
			this.bundle = bundle;
			this.title = title;
		}
		
		FragmentBean(Parcel in) {
			super();
			// Fields must be read in the order writeToParcel writes them: the class, then the
			// bundle, then the title.
			this.fragment = (Class<? extends Fragment>) in.readSerializable();
			this.bundle = in.readParcelable(getClass().getClassLoader());
			this.title = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}
		
		public Class<? extends Fragment> getFragment() {
			return fragment;
		}
		public Bundle getBundle() {
			return bundle;
		}
		public String getTitle() {
			return title;
		}
		@Override
		public String toString() {
			return "FragmentPageBean [fragment=" + fragment + ", title="
					+ title + ", bundle=" + bundle + "]";
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeSerializable(fragment);
			dest.writeParcelable(bundle, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			dest.writeString(title);
		}
	}
	
	/**
	 * Delegates to the toolbar provider, and reports false when no title was given and so no
	 * provider exists.
	 */
	@Override
	public boolean isTopLayout() {
		if(toolbarProvider!=null){
			return toolbarProvider.isTopLayout();
		}
		return false;
	}
	
	public ToolbarControl getToolbar() {
		// The default provider builds a new DefaultToolbar on every getHostView call, so caching
		// the first non-null result keeps a single toolbar.
		if(toolbar==null&&toolbarProvider!=null){
			toolbar = toolbarProvider.getHostView();
		}
		return toolbar;
	}

	static class DefaultToolbarProvider implements ViewHost{
		private XkBaseActivity activity;
		
		DefaultToolbarProvider(XkBaseActivity activity){
			this.activity = activity;
		}
		
		@Override
		public Object getHostView() {
			return createToolbar();
		}

		@Override
		public boolean isTopLayout() {
			return false;
		}

		public DefaultToolbar createToolbar() {
			DefaultToolbar defaultToolbar = new DefaultToolbar(activity);
			return defaultToolbar;
		}
	}
	
	@Override
	public boolean shouldShowFloatingPlayer() {
		return false;
	}
}
