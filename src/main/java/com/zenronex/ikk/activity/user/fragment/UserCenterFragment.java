/*
 * Builds the user-center screen. createContentView inflates the layout and binds the entry rows to
 * onClick. It also registers a connectivity receiver, a local download-count receiver and a
 * CkppManager listener, and onDestroy releases all three. onResume and login-state changes repaint
 * the header (avatar, nickname, study time) and the badges for downloads, today's live classes,
 * unpaid orders and unread consults. Rows that need an account go through navigateTo, which calls
 * ensureLoggedIn first and replays the same request code after a successful login. Avatar and
 * study-time data are shown from CacheManager first, then refreshed by network handlers that write
 * the cache and repaint.
 */
package com.zenronex.ikk.activity.user.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.activity.answer.MyAQViewPagerFragment;
import com.zenronex.ikk.activity.collect.MyCollectViewPagerFragment;
import com.zenronex.ikk.activity.consult.MyMessageViewPagerFragment;
import com.zenronex.ikk.activity.course.MyCourseFragment;
import com.zenronex.ikk.activity.course.MyScheduleFActivity;
import com.zenronex.ikk.activity.download.OfflineCacheManagerFragment;
import com.zenronex.ikk.activity.note.MyNoteFragment;
import com.zenronex.ikk.activity.orders.MyOrdersViewPagerFragment;
import com.zenronex.ikk.activity.other.BoutiqueAppFragment;
import com.zenronex.ikk.activity.other.GeneManagerFragment;
import com.zenronex.ikk.activity.other.WatchHistoryFragment;
import com.zenronex.ikk.activity.quiz.MyQuizFragment;
import com.zenronex.ikk.activity.setting.SettingFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.message.ScheduleItem;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.utils.prefs.PreferenceUtils;
import com.zenronex.ikk.view.function.FunctionItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenretec.capsule.base.XkLoginHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.Header;

/**
 * 个人中心
 * 
 */
public class UserCenterFragment extends ToolBarFragment implements NetCallback{

	private static final String logTag = "UserCenterFragment";

	/**
	 * Registered with the activity in createContentView and unregistered in onDestroy. It repaints
	 * the avatar whenever connectivity changes while a user is logged in.
	 */
	private NetworkChangeReceiver mNetworkReceiver;

	/**
	 * Last login state applied to the header. refreshLoginState compares against it, so the full
	 * updateLoginUi, including the study-time request, runs only when the state flips.
	 */
	private boolean mLoginState = false;

	/**
	 * Current rounded avatar, shared by loadAvatar, AvatarLoadHandler and showAvatar. When it is
	 * null, showAvatar decodes the default circular icon into it, and that default stays until a
	 * decoded avatar replaces it.
	 */
	private Bitmap mAvatarBitmap = null;

	// 登陆
	private View mLoginContainer;
	private View mLoginTip;

	private ImageView mAvatar;
	private TextView mNickname;
	private TextView mStudyCount;

	// 信息
	private View mMyDownloadingContainer;
	private TextView mMyDownloadingCount;
	private TextView mMyConsultCount;
	private View mMyConsultContainer;

	private FunctionItem mMyOrderButton;
	private FunctionItem mMyDebugButton;

	// 直播课表
	private FunctionItem mLiveClassItem;

	private boolean mViewCreated = false;

	/**
	 * Context kept between onAttach and onDetach and used to open the DownloadDao; it is null
	 * after detach.
	 */
	private Context context;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}
	
	/**
	 * Inflates with a null parent, binds the views, then registers three listeners. Each
	 * registration here has a matching unregister in onDestroy, so moving one side means moving
	 * the other.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.v2_fragment_user_center, null);

		bindViews(rootView);

		mViewCreated = true;

		// 注册网络状态接收器
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkReceiver = new NetworkChangeReceiver();
		getActivity().registerReceiver(mNetworkReceiver, mFilter);
		
		//注册网络消息回调
		CkppManager.getInstance().addListener(this);
		
		//注册下载通知器
		IntentFilter intent = new IntentFilter("INTENT_ACTION_NOTICE_DOWNLOAD_COUNT");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadCountReceiver, intent);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	/**
	 * Ignores the state code and rereads login from IkkApp. Storing mLoginState afterwards means
	 * the next onResume sees no change and skips a second full reload. The download badge is
	 * refreshed because DownloadDao is opened per session id.
	 */
	@Override
	protected void userLoginStateChanged(int state) {
		boolean loginState = IkkApp.getInstance().isLoggedIn();
		updateLoginUi(loginState);
		mLoginState = loginState;
		
		refreshDownloadCount();
		
		
	}

	/**
	 * Refreshes the live-class and order badges only when the page becomes visible while the
	 * fragment is added to an activity.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isAdded()) {
			refreshTodayMessageCount();
			refreshOrderCount();
		}

		if (!mIsCreate) {
			return;
		}
	}

	/**
	 * Re-syncs everything each time the page returns, since login, downloads and orders can change
	 * in other screens. Page statistics start here and end in onPause under the same page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		refreshLoginState();
		refreshDownloadCount();
		refreshTodayMessageCount();
		refreshOrderCount();
		// 咨询未读数：本页开在SimpleBackActivity中，没有主界面把数传来
		if (IkkApp.getInstance().isLoggedIn()) {
			setUnreadMsgCount(ChatManager.getInstance().getUnreadCount());
		}
		Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "HOME-用户中心");
		
	}
	@Override
	public void onPause() {
		super.onPause();
		Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "HOME-用户中心");
	}

	/**
	 * Treats the consult badge as a bare indicator: any positive count makes it visible, and zero
	 * or a negative count hides it. The number itself is never written. It returns early if called
	 * before bindViews.
	 */
	@Override
	public void setUnreadMsgCount(int count) {
		if (mMyConsultCount == null) {
			return;
		}
		if (count > 0) {
			mMyConsultCount.setVisibility(View.VISIBLE);
		} else {
			mMyConsultCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregisters the three listeners added in createContentView before calling super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mNetworkReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadCountReceiver);
		CkppManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * When the login state differs from mLoginState, runs the full updateLoginUi and records the
	 * new state. Otherwise a logged-out user gets the header reset, and a logged-in user gets the
	 * login prompt hidden and the avatar reloaded, without a new study-time request.
	 */
	private void refreshLoginState() {
		boolean loginState = IkkApp.getInstance().isLoggedIn();
		Logger.debug(logTag, "个人中心：是否已经登录：" + loginState);
		if (mLoginState != loginState) {
			Logger.debug(logTag, "个人中心：加载用户数据");
			updateLoginUi(loginState);
			mLoginState = loginState;
		} else {
			if (!loginState) {
				// 未登陆
				mAvatar.setImageResource(R.drawable.user_center_unlogin_bg);
				mNickname.setText("");
				mStudyCount.setText("");
				mLoginContainer.setVisibility(View.VISIBLE);
			} else {
				mLoginContainer.setVisibility(View.GONE);
				loadAvatar();
			}
		}
	}

	/**
	 * Counts entries in AppConfig.chatIdentityInfos whose start falls on today's calendar date in
	 * the default time zone and whose prelect result is at most 2. That count goes on the
	 * live-class row, and logged-out users get 0.
	 */
	private void refreshTodayMessageCount() {
		boolean loginState = IkkApp.getInstance().isLoggedIn();
		if (loginState) {
			int mTodayMsgCount = 0;
			Calendar now = Calendar.getInstance();

			Calendar classDate = Calendar.getInstance();
			for (Map.Entry<Long, ScheduleItem> entry : AppConfig.chatIdentityInfos.entrySet()) {
				ScheduleItem item = entry.getValue();
				// Start times are stored in seconds, so they are multiplied by 1000 for Calendar.
				// The long literal keeps the product from overflowing int.
				classDate.setTimeInMillis(item.getPrelectStartTime() * 1000L);
				int year = classDate.get(Calendar.YEAR);
				int month = classDate.get(Calendar.MONTH) + 1;
				int day = classDate.get(Calendar.DAY_OF_MONTH);
				int nowYear = now.get(Calendar.YEAR);
				int nowMonth = now.get(Calendar.MONTH) + 1;
				int nowDay = now.get(Calendar.DAY_OF_MONTH);
				// Year, month and day must all match today. The +1 on both months cancels out, so
				// it does not affect the comparison.
				if (year != nowYear || (month != nowMonth || day != nowDay)) {
					continue;
				}
				if (item.getPrelectResult() <= 2) {
					mTodayMsgCount++;
				}
			}
			mLiveClassItem.setMsgCount(mTodayMsgCount);
		} else {
			mLiveClassItem.setMsgCount(0);
		}
	}
	
	/**
	 * 显示正在下载的课程
	 */
	private void refreshDownloadCount() {
		// Queries the DownloadDao opened with the session id as a string. A null list hides the
		// badge; otherwise the list size goes through showDownloadCount.
		ArrayList<DownloadClassInfo> downloadClassInfoList = new DownloadDao(context,"" + IkkApp.getInstance().getSessionId()).findAllDownloadingClass();
		if ( downloadClassInfoList != null) {
			int downloadingClassCount = downloadClassInfoList.size();
			showDownloadCount(downloadingClassCount);
		} else {
			mMyDownloadingCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示正在下载的课程
	 * @param size 下载课程个数
	 */
	private void showDownloadCount(int size) {
		// Counts above 99 are capped: 7 shows "7", 150 shows "99+", and 0 hides the badge.
		if (size > 0) {
			mMyDownloadingCount.setVisibility(View.VISIBLE);
			mMyDownloadingCount.setText((size > 99) ? "99+" : "" + size);
		} else {
			mMyDownloadingCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A session id of 0 or below counts as logged out and clears the badge without a request.
	 * Otherwise the notice API is queried and the handler below sets the unpaid-order badge.
	 */
	private void refreshOrderCount() {
		if (IkkApp.getInstance().getSessionId() <= 0) {
			mMyOrderButton.setMsgCount(0);
			return;
		}
		ApiServiceHolder
				.getNotice(IkkApp.getInstance().getSessionId(), new WeakResponseHandler(this) {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error,
							Object target) {
						// A failed request only logs, so the badge keeps its previous value.
						logOrderError(statusCode, headers, responseBody, error, (UserCenterFragment) target);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response, Object target) {
						handleOrderResponse(statusCode, headers, response, (UserCenterFragment) target);
					}

					public void logOrderError(int statusCode, Header[] headers, String responseBody, Throwable error,
							UserCenterFragment target) {
						Logger.error(logTag, "获取订单进行中失败" + error);
					}

					public void handleOrderResponse(int statusCode, Header[] headers, String response,
							UserCenterFragment target) {
						// Only a result of 10000 reads count_for_order_pay from the data object.
						// An empty body, any other result, or a parse failure, including a missing
						// data object, sets the badge to 0.
						if (TextUtils.isEmpty(response)) {
							mMyOrderButton.setMsgCount(0);
							return;
						}
						try {
							JSONObject root = JSON.parseObject(response);
							int result = root.getIntValue("result");
							if (result == 10000) {
								root = root.getJSONObject("data");
								int count = root.getIntValue("count_for_order_pay");
								mMyOrderButton.setMsgCount(count);
							} else {
								mMyOrderButton.setMsgCount(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.error(logTag, "解析未支付订单个数失败：" + response);
							mMyOrderButton.setMsgCount(0);
						}
					}
				});
	}

	/**
	 * Logged in: loads the avatar and nickname, starts the study-time load and hides the login
	 * prompt. Logged out: shows the prompt and resets the avatar to the logged-out image, with
	 * empty nickname and study text.
	 */
	private void updateLoginUi(boolean isLogin) {
		if (isLogin) {
			loadAvatar();
			loadStudyTime();
			mLoginContainer.setVisibility(View.GONE);;
		} else {
			mLoginContainer.setVisibility(View.VISIBLE);;
			mAvatar.setImageResource(R.drawable.user_center_unlogin_bg);
			mNickname.setText("");
			mStudyCount.setText("");
		}
	}
	
	/**
	 * Looks up each view field and sets this fragment as the click listener. The debug row is
	 * shown and clickable only when AppConfig.isLoaded is set, and its hint reflects
	 * AppConfig.isOnline.
	 */
	private void bindViews(View rootView) {
		TextView tv = (TextView) rootView.findViewById(R.id.user_center_regist_hint);
		// The hint string resource is parsed as HTML, so the markup in it is rendered.
		tv.setText(Html.fromHtml(getString(R.string.user_center_regist_hint)));
		tv.setOnClickListener(this);
		rootView.findViewById(R.id.user_login).setOnClickListener(this);
		
		// 登陆
		mLoginContainer = rootView.findViewById(R.id.user_login_container);
		mLoginTip = rootView.findViewById(R.id.user_center_logged_hint);
		mAvatar = (ImageView) rootView.findViewById(R.id.user_head_icon);
		mNickname = (TextView) rootView.findViewById(R.id.user_nikename);
		mStudyCount = (TextView) rootView.findViewById(R.id.user_study_count);
		rootView.findViewById(R.id.user_center_login_container).setOnClickListener(this);

		// 信息
		mMyDownloadingContainer = rootView.findViewById(R.id.user_center_offline_cache);
		mMyDownloadingContainer.setOnClickListener(this);
		mMyDownloadingCount = (TextView) rootView.findViewById(R.id.user_center_my_downloading_count);
		rootView.findViewById(R.id.user_center_history_record).setOnClickListener(this);
		rootView.findViewById(R.id.user_center_my_collect).setOnClickListener(this);
		mMyConsultContainer = rootView.findViewById(R.id.user_center_my_consults);
		mMyConsultContainer.setOnClickListener(this);
		mMyConsultCount = (TextView) rootView.findViewById(R.id.user_center_my_consults_count);
		rootView.findViewById(R.id.user_center_my_note).setOnClickListener(this);
		rootView.findViewById(R.id.user_center_my_test).setOnClickListener(this);
		rootView.findViewById(R.id.user_center_my_answer).setOnClickListener(this);

		// 直播课表
		mLiveClassItem = (FunctionItem) rootView.findViewById(R.id.user_center_live_curriculum);
		mLiveClassItem.setOnClickListener(this);
		rootView.findViewById(R.id.user_center_deleted_course).setOnClickListener(this);
		rootView.findViewById(R.id.user_center_feedback).setOnClickListener(this);
		rootView.findViewById(R.id.user_center_setting).setOnClickListener(this);
		rootView.findViewById(R.id.user_center_boutique_apps).setOnClickListener(this);
		rootView.findViewById(R.id.user_center_study_gene).setOnClickListener(this);

		// 订单
		mMyOrderButton = (FunctionItem) rootView.findViewById(R.id.user_center_orders);
		mMyOrderButton.setOnClickListener(this);

		// 调试模式
		mMyDebugButton = (FunctionItem) rootView.findViewById(R.id.user_center_my_debug);
		if (AppConfig.isLoaded) {
			mMyDebugButton.setVisibility(View.VISIBLE);
			if (!AppConfig.isOnline) {
				mMyDebugButton.setFunctionHint("正常模式");
			} else {
				mMyDebugButton.setFunctionHint("调试模式");
			}
			mMyDebugButton.setOnClickListener(this);
		}
	}

	/**
	 * Dispatches by view id. Most rows log a statistics event first, then open a page directly,
	 * start a quiet login, or go through navigateTo when the target needs a logged-in user.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.user_center_login_container:

			break;
		case R.id.user_center_regist_hint:
			SkeletonHelper.onUserCenterEvent(getActivity(), "未登录状态点击");
			XkLoginHelper.loginQuietly();
			break;
		case R.id.user_login:
			SkeletonHelper.onUserCenterEvent(getActivity(), "未登录状态点击");
			XkLoginHelper.loginQuietly();
			break;
		case R.id.user_center_offline_cache:
			SkeletonHelper.onUserCenterEvent(getActivity(), "离线缓存");
			navigateTo(NAVIGATE_TO_OFFLINE_CACHE);
			break;
		case R.id.user_center_history_record:
			SkeletonHelper.onUserCenterEvent(getActivity(), "历史记录");
			SimpleBackActivity.start(getActivity(), null, null, WatchHistoryFragment.class);
			break;
		case R.id.user_center_my_collect:
			SkeletonHelper.onUserCenterEvent(getActivity(), "我的收藏");
			navigateTo(NAVIGATE_TO_MY_COLLECT);
			break;
		case R.id.user_center_my_consults:
			SkeletonHelper.onMessageEvent(getActivity(), "个人中心_我的消息click");
			navigateTo(NAVIGATE_TO_MY_CONSULT);
			break;
		case R.id.user_center_my_note:
			SkeletonHelper.onUserCenterEvent(getActivity(), "我的笔记");
			navigateTo(NAVIGATE_TO_MY_NOTE);
			break;
		case R.id.user_center_my_test:
			SkeletonHelper.onUserCenterEvent(getActivity(), "我的测验");
			navigateTo(NAVIGATE_TO_MY_TEST);
			break;
		case R.id.user_center_my_answer:
			SkeletonHelper.onUserCenterEvent(getActivity(), "我的答疑");
			navigateTo(NAVIGATE_TO_MY_ANSWER);
			break;
		case R.id.user_center_live_curriculum:
			SkeletonHelper.onUserCenterEvent(getActivity(), "直播课表");
			navigateTo(NAVIGATE_TO_LIVE_CLASS_TABLE);
			break;
		case R.id.user_center_deleted_course:
			SkeletonHelper.onUserCenterEvent(getActivity(), "已删除课程");
			navigateTo(NAVIGATE_TO_DELETED_CLASS);
			break;
		case R.id.user_center_orders:
			SkeletonHelper.onUserCenterEvent(getActivity(), "个人中心_我的订单click");
			navigateTo(NAVIGATE_TO_MY_ORDER);
			break;
		case R.id.user_center_feedback:
			SkeletonHelper.onUserCenterEvent(getActivity(), "帮助与反馈");
			openQqChat();
			break;
		case R.id.user_center_setting:
			SkeletonHelper.onUserCenterEvent(getActivity(), "设置");
			SimpleBackActivity.start(getActivity(), null, null, SettingFragment.class);
			break;
		case R.id.user_center_boutique_apps:
			// 精品应用
			SimpleBackActivity.start(getActivity(), null, null, BoutiqueAppFragment.class);
			break;
		// Toggles AppConfig.isOnline, sets the hint to match and stores the new value under
		// DEBUG_MODE_KEY through PreferenceUtils.
		case R.id.user_center_my_debug:
			if (AppConfig.isOnline) {
				AppConfig.isOnline = false;
				mMyDebugButton.setFunctionHint("正常模式");
				PreferenceUtils.putBoolean(getActivity(), "DEBUG_MODE_KEY", false);
			} else {
				AppConfig.isOnline = true;
				mMyDebugButton.setFunctionHint("调试模式");
				PreferenceUtils.putBoolean(getActivity(), "DEBUG_MODE_KEY", true);
			}
			break;
		case R.id.user_center_study_gene:
			SkeletonHelper.onUserCenterEvent(getActivity(), "个人中心-我的基因管理的入口点击");
			SimpleBackActivity.start(getActivity(), null, null, GeneManagerFragment.class);
			break;
		}

	}

	/**
	 * 跳转至请求码
	 * 
	 * @param requestCode
	 */
	private void navigateTo(int requestCode) {
		// Returns at once when ensureLoggedIn has started a login instead. That login's success
		// callback calls back here with the same code. Codes not listed fall to the default and do
		// nothing.
		if (!ensureLoggedIn(requestCode)) {
			return;
		}
		switch (requestCode) {
		case NAVIGATE_TO_MY_COLLECT:
			/** 我的收藏 */
			SimpleBackActivity.start(getActivity(), null, null, MyCollectViewPagerFragment.class);
			break;
		case NAVIGATE_TO_MY_CONSULT:
			/** 我的消息 */
			SimpleBackActivity.start(getActivity(), null, null, MyMessageViewPagerFragment.class);
			break;
		case NAVIGATE_TO_MY_NOTE:
			/** 我的笔记 */
			Bundle noteArgs = new Bundle();
			noteArgs.putLong("BUNDLE_KEY_UID", IkkApp.getInstance().getSessionId());
			SimpleBackActivity.start(getActivity(), noteArgs, null, MyNoteFragment.class);
			break;
		case NAVIGATE_TO_MY_ANSWER:
			/** 我的答疑 */
			SimpleBackActivity.start(getActivity(), null, null, MyAQViewPagerFragment.class);
			break;
		case NAVIGATE_TO_MY_ORDER:
			/** 我的订单 */
			SimpleBackActivity.start(getActivity(), null, null, MyOrdersViewPagerFragment.class);
			break;
		case NAVIGATE_TO_LIVE_CLASS_TABLE:
			/** 直播课表 */
			Intent toLiveClassTable = new Intent(getActivity(), MyScheduleFActivity.class);
			getActivity().startActivity(toLiveClassTable);
			break;
		case NAVIGATE_TO_DELETED_CLASS:
			/** 已删除课程 */
			Bundle deleteArgs = new Bundle();
			// Passes type 2 to MyCourseFragment under the key spelled BUNLDE_KEY_MY_COURSE_TYPE,
			// which must match the key that fragment reads.
			deleteArgs.putInt("BUNLDE_KEY_MY_COURSE_TYPE", 2);
			SimpleBackActivity.start(getActivity(), deleteArgs, null, MyCourseFragment.class);
			break;
		case NAVIGATE_TO_MY_TEST:
			/** 我的测验 */
			SimpleBackActivity.start(getActivity(), null, null, MyQuizFragment.class);
			break;
		case NAVIGATE_TO_OFFLINE_CACHE:
			SimpleBackActivity.start(getActivity(), null, null, OfflineCacheManagerFragment.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 确认用户已经登陆，如果没有登陆将调跳转至登陆页面
	 * 
	 * @param requestCode
	 *            回调code
	 * @return 用户是否登陆
	 */
	private boolean ensureLoggedIn(final int requestCode) {
		// When logged out, starts a login and returns false. Both callbacks post to the UI thread
		// and act only if the activity still exists and is not finishing: success replays
		// navigateTo, failure shows the unlogin toast. Each call made while logged out registers
		// its own callback.
		boolean isLoggedIn = IkkApp.getInstance().isLoggedIn();
		if (!isLoggedIn) {
			XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {

				@Override
				public void onLoginSuccess() {
					FragmentActivity activity = UserCenterFragment.this.getActivity();
					if (activity != null && !activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								navigateTo(requestCode);
							}
						});
					}
				}

				@Override
				public void onLoginFailure() {
					FragmentActivity activity = UserCenterFragment.this.getActivity();
					if (activity != null && !activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.unlogin);
							}
						});
					}
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Opens a fixed chat URI with ACTION_VIEW. Any exception, such as no installed app handling
	 * the scheme, is printed and ignored.
	 */
	private void openQqChat() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the cached study-time JSON first, keyed by the request path plus the session id, then
	 * requests fresh data. StudyTimeHandler saves the response under the same key.
	 */
	private void loadStudyTime() {
		String cache = CacheManager.readString("?mod=interface&act=study&do=studyClass" + IkkApp.getInstance().getSessionId(),
				true);
		showStudyTime(cache);
		// 请求学习时长
		ServiceApi.requestStudyClass(IkkApp.getInstance().getSessionId(), new StudyTimeHandler(this));
	}

	/**
	 * Missing, empty or unparsable JSON shows zeros. "Count" goes into time and "Hour" into day,
	 * then HOUR is replaced with day and COUNT with time, so {"Count":5,"Hour":12} renders HOUR as
	 * 12 and COUNT as 5. The text is set only while attached, since getString needs the activity.
	 */
	private void showStudyTime(String json) {
		int day = 0, time = 0;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject root = JSON.parseObject(json);
				time = root.getIntValue("Count");
				day = root.getIntValue("Hour");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (getActivity() != null) {
			String content = ValidationUtils.replaceAllInOrder(getActivity().getString(R.string.user_study_count),
					new String[] { "HOUR", "COUNT" }, new String[] { day + "", time + "" });
			mStudyCount.setText(content);
		}
	}

	/**
	 * Success caches the raw response for 86400000 ms, which is 24 hours, then shows it.
	 */
	class StudyTimeHandler extends WeakResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error,
				Object target) {
			logStudyTimeError(statusCode, headers, responseString, error, (UserCenterFragment) target);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, Object target) {
			handleStudyTimeResponse(statusCode, headers, responseString, (UserCenterFragment) target);
		}

		public StudyTimeHandler(UserCenterFragment target) {
			super(target);
		}

		public void logStudyTimeError(int statusCode, Header[] headers, String responseString, Throwable error,
				UserCenterFragment target) {
			Logger.error(logTag, "获取学习时长失败：" + responseString + ":" + error);
		}

		public void handleStudyTimeResponse(int statusCode, Header[] headers, String responseString,
				UserCenterFragment target) {
			// Writes the cache before displaying it, under the key loadStudyTime reads. Within the
			// 24-hour lifetime, the next open shows this response before the network answers.
			CacheManager.save("?mod=interface&act=study&do=studyClass" + IkkApp.getInstance().getSessionId(),
					responseString.getBytes(), 86400000L, 1);
			UserCenterFragment.this.showStudyTime(responseString);
		}

	}

	/**
	 * Sets the nickname from the session, then picks the avatar source. A play state of -1 decodes
	 * the cached avatar bytes and requests a fresh copy. Any other value looks up
	 * AppConfig.drawableCache by that state and rounds the result. Any exception stops the method
	 * and is printed.
	 */
	private void loadAvatar() {
		try {
			PlayRecord loginSession = IkkApp.getInstance().getSession2();
			if (loginSession != null) {
				if (loginSession.getInfo() != null) {
					mNickname.setText(loginSession.getInfo().getName());
				}
			}
			boolean isDefaultAvatar = loginSession.getPlayState() == -1;
			if (isDefaultAvatar) {
				AvatarLoadHandler callback = new AvatarLoadHandler(this);
				// 加载缓存
				String url = ServiceApi.buildAvatarUrl(IkkApp.getInstance().getSessionId(), true);
				callback.decodeAvatar(CacheManager.readBytes(url, true));

				ServiceApi.requestAvatar(IkkApp.getInstance().getSessionId(), callback);
			} else {
				Drawable avatarDrawable = AppConfig.drawableCache.get(loginSession.getPlayState());
				if (avatarDrawable != null) {
					// Casts the cached drawable to BitmapDrawable. A missing entry keeps the
					// previous mAvatarBitmap.
					mAvatarBitmap = BitmapUtils.toRound(((BitmapDrawable) avatarDrawable).getBitmap());
				}
				showAvatar(true);
			}
		} catch (Exception e) {
			// 捕获到异常，打印异常堆栈
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the default circular icon when no avatar has been decoded. With true the
	 * bitmap is drawn unchanged; with false, as the offline paths pass, it is shadowed and rounded
	 * again.
	 */
	private void showAvatar(boolean canShadow) {
		if (mAvatarBitmap == null) {
			mAvatarBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.default_user_icon_circle);
		}
		if (canShadow) {
			mAvatar.setImageDrawable(new BitmapDrawable(mAvatarBitmap));
		} else {
			Bitmap shadowBitmap = BitmapUtils.toShadow(mAvatarBitmap);
			mAvatar.setImageDrawable(new BitmapDrawable(BitmapUtils.toRound(shadowBitmap)));
		}
	}

	/**
	 * Holds the fragment weakly so a pending request does not keep it alive, and its callbacks
	 * return early once it has been collected. loadAvatar also calls decodeAvatar directly with
	 * cached bytes.
	 */
	class AvatarLoadHandler extends AsyncHttpResponseHandler {

		private WeakReference<UserCenterFragment> fragmentRef;

		public AvatarLoadHandler(UserCenterFragment fragment) {
			this.fragmentRef = new WeakReference<UserCenterFragment>(fragment);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Logger.error(logTag, "获取头像失败：" + responseBody + ":" + error);
			if (fragmentRef == null || fragmentRef.get() == null) {
				return;
			}
			FragmentActivity ctx = fragmentRef.get().getActivity();
			if (ctx == null) {
				return;
			}
			UserCenterFragment.this.showAvatar(NetworkUtils.isConnected(ctx));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (fragmentRef == null || fragmentRef.get() == null) {
				return;
			}
			decodeAvatar(responseBody);
			// Caches the raw bytes for 86400000 ms (24 hours) under the same avatar URL that
			// loadAvatar reads from.
			String url = ServiceApi.buildAvatarUrl(IkkApp.getInstance().getSessionId(), true);
			CacheManager.save(url, responseBody, 86400000L, 2);
		}

		/**
		 * Null bytes, for example a cache miss, keep the current bitmap, and a thrown decode
		 * exception is printed. In both cases showAvatar still repaints, falling back to the
		 * default icon if nothing is set.
		 */
		public void decodeAvatar(byte[] responseBody) {
			// 解析并显示头像
			if (responseBody != null) {
				try {
					Bitmap avatar = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
					UserCenterFragment.this.mAvatarBitmap = BitmapUtils.toRound(avatar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			UserCenterFragment.this.showAvatar(true);
		}
	}

	/**
	 * 网络变化监听器
	 *
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {

		/**
		 * Acts only for logged-in users. An available active network shows the plain avatar, and
		 * no network or an unavailable one shows the shadowed avatar, matching
		 * AvatarLoadHandler.onFailure.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(logTag, "网络连接发生变化");
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (IkkApp.getInstance().isLoggedIn()) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						Logger.debug(logTag, "网络已连接...");
						showAvatar(true);
					} else {
						showAvatar(false);
						Logger.debug(logTag, "网络已断开...");
					}
				}
			}
		}
	}

	/**
	 * Returns false; this screen reports page statistics in onResume and onPause.
	 */
	@Override
	protected boolean statisLive() {
		return false;
	}

	/**request to be navigated to private classes */
	static final int NAVIGATE_TO_MY_COLLECT = 0x4001;
	/**
	 * These codes are only compared inside navigateTo and replayed after login, so they only need
	 * to stay distinct from one another.
	 */
	static final int NAVIGATE_TO_MY_CONSULT = 0x4002;
	static final int NAVIGATE_TO_MY_NOTE = 0x4003;
	static final int NAVIGATE_TO_MY_TEST = 0x4004;
	static final int NAVIGATE_TO_MY_ANSWER = 0x4005;
	static final int NAVIGATE_TO_LIVE_CLASS_TABLE = 0x4006;
	static final int NAVIGATE_TO_DELETED_CLASS = 0x4007;
	static final int NAVIGATE_TO_MY_ORDER = 0x4008;
	static final int NAVIGATE_TO_OFFLINE_CACHE = 0x4009;
	
	/**
	* 下载广播接收器
	*/
	private BroadcastReceiver downloadCountReceiver = new BroadcastReceiver() {
		// Registered through LocalBroadcastManager for this action. A missing downloadCount extra
		// reads as 0 and hides the badge.
		@Override
		public void onReceive(Context context, Intent intent) {
			int size = intent.getIntExtra("downloadCount" , 0);
			if ("INTENT_ACTION_NOTICE_DOWNLOAD_COUNT".equals(intent.getAction())) {
				// 更新正在下载的课程数
				showDownloadCount(size);
			}		
			
		}
	};
	
	@Override
	public int ansnet(byte[] pkghead, final int cmd, Map<String, Object> map) {
		if (cmd == 0x3010003 || cmd == 0x3010009) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (cmd == 0x3010003) {
						mNickname.setText(IkkApp.getInstance().getSession2().getInfo() != null ? IkkApp.getInstance().getSession2().getInfo().getNickName() : null);
					} else if (cmd == 0x3010009) {
						loadAvatar();
					}
				}
			});
		}
		return 0;
	}

	/**
	 * Overrides for ToolBarFragment: the toolbar title resource, true for
	 * receiveLoginStateChanged, and a back button.
	 */
	@Override
	protected int getActionBarTitle() {
		return R.string.xk_main_tab_video_center;
	}
	@Override
	protected boolean receiveLoginStateChanged() {
		return true;
	}
	@Override
	protected boolean hasBackButton() {
		return true;
	}

}
