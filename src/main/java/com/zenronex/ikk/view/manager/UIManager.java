/*
 * Singleton that swaps pages inside one RelativeLayout container, caches page objects by simple
 * class name, and keeps one history list per bottom tab with the most recent page first.
 * changGroup picks a page for a tab from that tab's history and hands it to changView. changView
 * reuses or reflectively builds the page, animates, swaps it into the container, notifies
 * observers with the page id and records the name in the active tab's history. goBack walks that
 * history back to an earlier cached page. setMiddle must run before init, getContext or any page
 * change, since all of them use the container.
 */
package com.zenronex.ikk.view.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.f.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;

import org.apache.commons.lang3.StringUtils;

public class UIManager extends Observable {
	private static final String TAG = "UIManager";
	/**
	 * Resume reasons passed to BaseView.onResume: ActivityOnResume from onResume, StartOnResume
	 * when changView shows a page, and BackOnResume from goBack or from a MyStudyCourses return.
	 */
	public static final int ActivityOnResume = 0;
	public static final int StartOnResume = 1;
	public static final int BackOnResume = 2;

	private static UIManager instance = new UIManager();

	private UIManager() {
	}

	public static UIManager getInstance() {
		return instance;
	}

	private boolean isOnPuase = false;
	/**
	 * Static cache keyed by page simple class name; entries stay until removeView, goBack's
	 * LoginView case, a CourseInfoView replacement or onDestroy.
	 */
	private static Map VIEWS = new HashMap();// 需要持久化的像都在这里
	private RelativeLayout middle;
	private BaseView currentView;// 状态机当前所指
	/**
	 * Each history holds page simple names with the newest first; changView removes a name before
	 * adding it at the front, so a name appears at most once per list.
	 */
	private LinkedList HOME_HISTORY = new LinkedList();// 记录状态放入栈
	private LinkedList OFFLINE_HISTORY = new LinkedList();// 记录状态放入栈
	private LinkedList MYCHUANKE_HISTORY = new LinkedList();// 记录状态放入栈

	/**
	 * Cleared while am_pre_in runs and restored 300 ms after it ends. In that window goBack
	 * returns true without doing anything.
	 */
	boolean isCheckHistory = true;
	/**
	 * Starts at the home tab; changGroup updates it before calling changView, so the new page is
	 * recorded in the new tab's history.
	 */
	private int currentPageCroup = BottomManager.HOME_GROUP;

	/**
	 * Observers receive the new page's getMyId value, so this must run after currentView is
	 * updated.
	 */
	private void changeBottomAndTitle() {
		setChanged();
		notifyObservers(currentView.getMyId());
	}

	// 上下切页动画
	private Animation am_pre_in, am_pos_in, am_pre_out, am_pos_out;

	// 聚合页面中的上下切页
	private void inAm(BaseView nextView) {
		// Running animations on both pages are cancelled and cleared first, so a new one starts
		// from a clean state. Only the listed from/to id pairs animate; any other pair switches
		// with no animation. Only am_pre_in has the listener that briefly blocks goBack.
		Animation curAma = currentView.getView().getAnimation();
		Animation nextAma = nextView.getView().getAnimation();
		if (curAma != null) {
			curAma.cancel();
		}

		if (nextAma != null) {
			nextAma.cancel();
		}
		this.currentView.getView().clearAnimation();
		nextView.getView().clearAnimation();
		switch (currentView.getMyId()) {
		// 所有的列表页面进入详细时候都是从下到上开始动画压缩
		case 5:
		case 15:
		case 35:
		case 40:
		case 55:
		case 60:
			if (nextView.getMyId() == 20) {
				this.currentView.getView().startAnimation(this.am_pre_in);
				nextView.getView().startAnimation(this.am_pos_in);
			}
			break;
		case 10:
			if (nextView.getMyId() == 15) {
				this.currentView.getView().startAnimation(this.am_pre_in);
				nextView.getView().startAnimation(this.am_pos_in);
			}
			break;
		case 30:
			if (nextView.getMyId() == 55
					|| nextView.getMyId() == 90
					|| nextView.getMyId() == 45
					|| nextView.getMyId() == 65
					|| nextView.getMyId() == 70) {
				this.currentView.getView().startAnimation(this.am_pre_in);
				nextView.getView().startAnimation(this.am_pos_in);
			}
			break;
		case 45:
			if (nextView.getMyId() == 50) {
				this.currentView.getView().startAnimation(this.am_pre_in);
				nextView.getView().startAnimation(this.am_pos_in);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors inAm for going back: each pair here is the reverse of one there, e.g. 15 to 20
	 * animates forward and 20 to 15 animates back. am_pre_out has no listener, so back navigation
	 * never clears isCheckHistory.
	 */
	private void outAm(BaseView nextView) {
		Animation curAma = currentView.getView().getAnimation();
		Animation nextAma = nextView.getView().getAnimation();

		if (curAma != null) {
			curAma.cancel();
		}

		if (nextAma != null) {
			nextAma.cancel();
		}
		this.currentView.getView().clearAnimation();
		nextView.getView().clearAnimation();
		switch (currentView.getMyId()) {
		case 20:
			if (nextView.getMyId() == 15
					|| nextView.getMyId() == 5
					|| nextView.getMyId() == 35
					|| nextView.getMyId() == 40
					|| nextView.getMyId() == 60
					|| nextView.getMyId() == 55) {
				this.currentView.getView().startAnimation(this.am_pre_out);
				nextView.getView().startAnimation(this.am_pos_out);
			}
			break;
		case 15:
			if (nextView.getMyId() == 10) {
				this.currentView.getView().startAnimation(this.am_pre_out);
				nextView.getView().startAnimation(this.am_pos_out);
			}
			break;
		case 45:
		case 55:
		case 65:
		case 70:
		case 90:
			if (nextView.getMyId() == 30) {
				this.currentView.getView().startAnimation(this.am_pre_out);
				nextView.getView().startAnimation(this.am_pos_out);
			}
			break;
		case 50:
			if (nextView.getMyId() == 45) {
				this.currentView.getView().startAnimation(this.am_pre_out);
				nextView.getView().startAnimation(this.am_pos_out);
			}
			break;
		default:
			break;
		}
	}

	// 根据底部改变页面（大页面）
	public synchronized void changGroup(int id) {
		// Tapping the tab already active shows its root page. Switching tabs shows the front of
		// the target tab's history, or the root if that history is empty. Example: with
		// HOME_HISTORY [CourseInfoView, Home], tapping home while on home shows Home, while
		// arriving from the offline tab shows CourseInfoView.
		String viewName = null;
		if (id == BottomManager.HOME_GROUP) {
			if (currentPageCroup == id) {// 当前专题还是
				viewName = "Home";
			} else {
				if (HOME_HISTORY.size() > 0) {
					viewName = (String) HOME_HISTORY.getFirst();
				}
				if (StringUtils.isBlank(viewName)) {
					viewName = "Home";
				}
			}
		} else if (id == BottomManager.OFFLINE_GROUP) {
			if (currentPageCroup == id) {
				viewName = "OffLineView";
			} else {
				if (OFFLINE_HISTORY.size() > 0) {
					viewName = (String) OFFLINE_HISTORY.getFirst();
				}
				if (StringUtils.isBlank(viewName)) {
					viewName = "OffLineView";
				}
			}
		} else if (id == BottomManager.MYCHUANKE_GROUP) {
			if (currentPageCroup == id) {
				viewName = "MyZenronex";
			} else {
				if (MYCHUANKE_HISTORY.size() > 0) {
					viewName = (String) MYCHUANKE_HISTORY.getFirst();
				}
				if (StringUtils.isBlank(viewName)) {
					viewName = "MyZenronex";
				}
				// 增加我的课程
				if(viewName.equals("MyStudyCourses")) {
					// Makes changView resume MyStudyCourses with BackOnResume rather than
					// StartOnResume when the tab brings it back.
					isMyStudyCoursesOnBack = true;
				}
			}
		}

		currentPageCroup = id;

		Class viewClazz = null;
		try {
			// Page names resolve to classes in com.zenronex.ikk.view; if the lookup fails, the
			// trace is printed and no page change happens.
			viewClazz = Class.forName("com.zenronex.ikk.view." + viewName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (viewClazz != null) {
			this.changView(viewClazz, null);
		}
	}

	/**
	 * Key of the cached CourseInfoView, taken from the bundle of the last instance that was
	 * constructed.
	 */
	private int courseInfoId;
	private int courseInfoSid;
	private boolean course_is_my_study;

	// 根据名字进行页面的切换
	@SuppressWarnings("unchecked")
	public boolean changView(Class viewClazz, Bundle bundle) {
		// Asking for the page class already shown returns false and leaves history, animations and
		// the container untouched.
		if (this.currentView != null
				&& currentView.getClass() == viewClazz) {
			return false;
		}
		BaseView bv = null;
		String viewName = viewClazz.getSimpleName();
		// 判断viewName是否已经存在
		if (VIEWS.containsKey(viewName)) {
			// A cached CourseInfoView is reused only when courseid, sid and is_my_study all match
			// the stored key. Example: cached courseid 7, request courseid 8 builds a new
			// instance, which replaces the cache entry.
			if (!viewName.equals("CourseInfoView")) {
				bv = (BaseView) VIEWS.get(viewName);
			} else {// 当前是课程ID，还需要符合ID,我门这里放把单例状态去掉
				if (bundle == null) {// 从历史切回（changGroup）没有bundle：沿用缓存页面原有的
					bundle = ((BaseView) VIEWS.get(viewName)).bundle;
				}
				if (bundle != null) { // 判断ID，有一样的显示
					if (courseInfoId == bundle.getInt("courseid")
							&& courseInfoSid == bundle.getInt("sid")
							&& course_is_my_study == bundle
									.getBoolean("is_my_study")) {
						bv = (BaseView) VIEWS.get(viewName);
					}
				}
			}
		}

		if (bv != null) {
			// A reused page gets the incoming bundle, which may be null.
			bv.setBundle(bundle);
		} else {
			// 创建新的view
			try {
				// Each page class needs a public (Context, Bundle) constructor, because
				// getConstructor finds only public ones; a construction failure is logged.
				Constructor con = viewClazz.getConstructor(Context.class,
						Bundle.class);
				con.setAccessible(true);
				bv = (BaseView) con.newInstance(this.getContext(), bundle);
				// 如果是课程，放下课程ID，把原有的清眼
				if (viewName.equals("CourseInfoView")) {
					if (bundle != null) {
						courseInfoSid = bundle.getInt("sid");
						courseInfoId = bundle.getInt("courseid");
						course_is_my_study = bundle.getBoolean("is_my_study");
					}
				}

				// onStart runs once per new instance, after caching; reused pages only get
				// onResume.
				VIEWS.put(viewName, bv);
				bv.onStart();
			} catch (Exception e) {
				LogUtils.error(TAG, "页面出错了：可能是子view初始化错误,viewName:" + viewName);
				e.printStackTrace();
			}
		}

		// 需要一些动画 重新设计指向
		if (this.currentView != null) {
			// inAm must run while currentView still points at the old page, because it reads both
			// pages' ids.
			this.inAm(bv);// 聚合页面间内部的进出关系
			this.currentView.onPause();
		}

		View currView = bv.getView();

		// The view is detached from any former parent before addView, which requires a parentless
		// child.
		middle.removeAllViews();
		this.currentView = bv;

		if (currView.getParent() != null) {
			((ViewGroup) currView.getParent()).removeView(currView);
		}
		middle.addView(currView);

		middle.invalidate();
		this.changeBottomAndTitle();
		// 增加对MyStudyCourses进行特殊的切换效果(我的课程详细，返回来的时候，是一种效果)，其它都是点过来的
		if(viewName.equals("MyStudyCourses")) {
			// The flag is consumed here, so only the first MyStudyCourses display after it was set
			// gets BackOnResume.
			if (isMyStudyCoursesOnBack) {
				isMyStudyCoursesOnBack = false;
				bv.onResume(UIManager.BackOnResume);
			} else {
				bv.onResume(UIManager.StartOnResume);
			}
		} else {
			bv.onResume(UIManager.StartOnResume);
		}
		// These pages never enter any history, so goBack cannot return to them.
		if (!"Splash".equals(viewName) && !"GuideView".equals(viewName)
				&& !"IdeaFeedback".equals(viewName)
				&& !"IKK_about".equals(viewName)
				&& !"MySelfInfo".equals(viewName)
				&& !"RegistView".equals(viewName)) {
			if (currentPageCroup == BottomManager.HOME_GROUP) {
				if (!viewName.equals("OffLineView")
						&& !viewName.equals("MyZenronex")) {
					HOME_HISTORY.remove(viewName);
					// Moves an existing name to the front, e.g. [A, B, C] becomes [B, A, C] when B
					// is shown.
					HOME_HISTORY.addFirst(viewName);
				}
			} else if (currentPageCroup == BottomManager.OFFLINE_GROUP) {
				if (!viewName.equals("Home") && !viewName.equals("MyZenronex")) {
					OFFLINE_HISTORY.remove(viewName);
					OFFLINE_HISTORY.addFirst(viewName);
				}
			} else if (currentPageCroup == BottomManager.MYCHUANKE_GROUP) {
				if (!viewName.equals("OffLineView")
						&& !viewName.equals("Home")) {
					MYCHUANKE_HISTORY.remove(viewName);
					MYCHUANKE_HISTORY.addFirst(viewName);
				}
			}
		}
		return true;
	}

	// 栈中出栈 可以公开
	@SuppressWarnings("unchecked")
	public boolean goBack() {
		String viewName = null;

		// While the forward animation window is open, this reports the back press as handled
		// without doing anything.
		if (!isCheckHistory) {
			return true;
		}

		LinkedList item_H = null;
		if (currentPageCroup == BottomManager.HOME_GROUP) {
			item_H = HOME_HISTORY;
		} else if (currentPageCroup == BottomManager.OFFLINE_GROUP) {
			item_H = OFFLINE_HISTORY;
		} else if (currentPageCroup == BottomManager.MYCHUANKE_GROUP) {
			item_H = MYCHUANKE_HISTORY;
		}

		// Names whose page is no longer cached are dropped, and the search repeats on the next
		// entry.
		if (item_H.size() > 0) {
			viewName = (String) item_H.getFirst();
		}

		if (StringUtils.isNotBlank(viewName)) {
			BaseView bv = (BaseView) VIEWS.get(viewName);
			if (bv == null) {
				item_H.removeFirst();
				return goBack();// 尾递归
			} else {
				// 栈顶就是当前页面
				if (this.currentView.getClass() == bv.getClass()) {
					// The front entry is the page already shown. Tab roots, DownloadingView and a
					// single-entry history return false, leaving the back press to the caller;
					// otherwise the entry is dropped and the search repeats. Example: showing
					// CourseInfoView with [CourseInfoView, Home] drops it, then shows Home and
					// returns true.
					if (viewName.equals("Home") || viewName.equals("CategoryGroup")
							|| viewName.equals("MyZenronex")
							|| viewName.equals("OffLineView")
							|| viewName.equals("DownloadingView"))
						return false;
						// 判断如果只有一个元素则触发退出方法
					else if (item_H.size() == 1) {
						return false;
					} else {// 当前栈大于1，触发逻辑
						item_H.removeFirst();// 将当前页面&& 重复页面 从记录里面清除
						if (viewName.equals("LoginView")) {
							// LoginView is also dropped from the cache, so its next visit builds a
							// new instance.
							VIEWS.remove(viewName);
						}

						return goBack();// 尾递归
					}
				}
				// 当前视图变为back之前的视图里面
				this.outAm(bv);
				this.currentView.onPause();

				// Switches directly rather than through changView, so the history stays as it is
				// and no bundle is set.
				middle.removeAllViews();
				middle.addView(bv.getView());
				middle.invalidate();
				this.currentView = bv;
				changeBottomAndTitle();
				bv.onResume(UIManager.BackOnResume);

				return true;
			}
		}

		return false;
	}

	/**
	 * Loads the four transition animations from the container's context, so setMiddle must come
	 * first.
	 */
	public void init() {// 初始化接口
		am_pre_in = AnimationUtils.loadAnimation(this.getContext(),
				2130968584);
		am_pos_in = AnimationUtils.loadAnimation(this.getContext(),
				2130968582);
		am_pre_out = AnimationUtils.loadAnimation(this.getContext(),
				2130968585);
		am_pos_out = AnimationUtils.loadAnimation(this.getContext(),
				2130968583);

		am_pre_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isCheckHistory = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The handler posts to the looper of the thread that runs the animation callback;
				// the 300 ms delay keeps back presses blocked briefly after the animation ends.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isCheckHistory = true;
					}
				}, 300);
			}
		});
	}

	/**
	 * Empties only the histories; cached pages stay in VIEWS.
	 */
	public void clear() {
		HOME_HISTORY.clear();
		MYCHUANKE_HISTORY.clear();
		OFFLINE_HISTORY.clear();
	}

	/**
	 * Pauses every cached page before clearing the cache and the histories, then calls
	 * ViewGlobals.clearUser.
	 */
	public void onDestroy() {
		this.clear();
		Iterator it = VIEWS.keySet().iterator();
		while (it.hasNext()) {
			BaseView bv = (BaseView) VIEWS.get(it.next());
			bv.onPause();
		}
		VIEWS.clear();
		ViewGlobals.clearUser();
	}

	public Context getContext() {
		return this.middle.getContext();
	}

	/**
	 * isOnPuase is set first, so a registration still pending from onResume will skip itself.
	 */
	public void onPause() {
		isOnPuase = true;
		// 注销广播callback
		if(ViewGlobals.networkContext != null && netWorkChangedReceive != null &&  is_register) {
			// Unregisters only after a registration, and nulls the receiver so the next onResume
			// can register a fresh one.
			try {
				this.getContext().unregisterReceiver(netWorkChangedReceive);
			} catch (Exception e) {
				LogUtils.warn(TAG, "反注册网络监听者失败。");
			}
			netWorkChangedReceive = null;
		}
		
		
		this.currentView.onPause();
	}

	NetWorkChangedReceive netWorkChangedReceive;
	public void onResume() {
		isOnPuase = false;
		// 延迟注册网络监听
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 7000 ms after onResume; the receiver check stops a second registration when
				// two resumes fall within that delay.
				if (!isOnPuase && ViewGlobals.networkContext != null && netWorkChangedReceive == null) {
					netWorkChangedReceive = new NetWorkChangedReceive(UIManager.this);
					IntentFilter filter = new IntentFilter();
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					getContext().registerReceiver(netWorkChangedReceive, filter);
					is_register = true;
				}
			}
		}, 7000L);
		// The current page resumes at once; only the network receiver waits.
		this.currentView.onResume(UIManager.ActivityOnResume);
	}

	boolean is_register = false;

	public BaseView getCurrentView() {
		return currentView;
	}

	// 从view list里面删除name
	public boolean removeView(String viewName) {
		// Returns true whenever a cache entry existed, since changView always stores pages under
		// their own simple class name.
		if(StringUtils.isBlank(viewName)) return false;
		BaseView bv = (BaseView) VIEWS.remove(viewName);
		if(bv == null) return false;
		if(viewName.equals(bv.getClass().getSimpleName())) {
			return true;
		}
		return false;
	}

	/**
	 * Every other method reads its context and container from this layout, so it must be set
	 * first.
	 */
	public void setMiddle(RelativeLayout middle) {
		this.middle = middle;
	}

	// 从我的课程详细页返回，返回逻辑写死
	private boolean isMyStudyCoursesOnBack = false; 
	
	// 网络进入标记
	boolean lastNetState = false;
}
