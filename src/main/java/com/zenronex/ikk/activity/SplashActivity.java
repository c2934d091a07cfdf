/*
 * Runs the launch screen. On first run it shows a privacy-consent dialog pair. After consent it
 * either requests storage permissions and opens the guide, or picks a cached promotional splash
 * and shows it with a countdown before opening MainActivity_v2. Consent, guide and version flags
 * live in PreferenceUtils, and the promotional splash's per-day display state is kept in one
 * '#'-joined preference record. checkAndLaunch always ends by fetching splash options from the
 * server into CacheManager, so a newly fetched option only takes effect on a later launch. The
 * Handler drives the countdown with message 1001 and the final move to the main screen with
 * message 1000.
 */
package com.zenronex.ikk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.bean.TaskInfo;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.dialog.TipContentDialog;
import com.zenronex.ikk.dialog.TipStartDialog;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.preference.PreferenceUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.Header;

public class SplashActivity extends BaseActivity {
    protected static final String TAG = "SplashActivity";

	private View rootView;
	RxPermissions permissions;
    private TipStartDialog startDialog;
    private TipContentDialog contentDialog;

	private boolean showGuide;
	/**
	 * Compared in checkAndLaunch against AppConfig.statusBarHeight, which is the value
	 * onPermissionsGranted stores under VERSION_CODE.
	 */
	private int savedVersionCode;


	/**
	 * Message 1001 is one countdown tick and message 1000 opens the main screen. Both are posted
	 * on this activity's handler, so ticks and navigation run in order on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Pending ticks are dropped after navigating, because the skip button can send 1000
			// while a 1001 tick is still queued.
			if (msg.what == 1000) {
				launchMain();
				handler.removeMessages(1001);
			} else if (msg.what == 1001) {
				// Each tick shows the remaining seconds as two digits, decrements, and re-posts
				// itself one second later. For example, with hold_time 5 it shows 05, 04, 03, 02
				// and 01, then 00 one second later, and then sends 1000.
				if (countdownSeconds > 0) {
					if (countdownSeconds >= 10) {
						waitingTextView.setText(String.valueOf(countdownSeconds));
					} else {
						waitingTextView.setText("0" + String.valueOf(countdownSeconds));
					}
					countdownSeconds--;
					handler.sendEmptyMessageDelayed(1001, 1000);
				} else {
					waitingTextView.setText("00");
					handler.sendEmptyMessage(1000);
				}
			}

		}
	};
	/**
	 * Seconds left on the promotional splash, seeded from the option's hold_time (stored in
	 * totalBytes).
	 */
	private int countdownSeconds;
	private TextView waitingTextView;
    /**
     * Loaded from the agree_privacy preference; it is set to true only by the content dialog's
     * agree callback.
     */
    boolean agreedPrivacy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = View.inflate(this, R.layout.activity_splansh_optionable, null);
		setContentView(rootView);
		showGuide = PreferenceUtils.getBoolean(this, "IS_SHOW_GUIDE", true);
		savedVersionCode = PreferenceUtils.getInt(this, "VERSION_CODE", 0);
        agreedPrivacy = PreferenceUtils.getBoolean(this, "agree_privacy", false);

        // Users who already agreed, or who have already passed the guide, skip the consent dialogs
        // entirely.
        if(agreedPrivacy || !showGuide){
            checkAndLaunch();
        }else{
            startDialog = TipStartDialog.create(this);
            contentDialog = TipContentDialog.create(this);
            // Tapping through the start dialog re-shows the content dialog after setDisagreeText,
            // which gives the user another chance to agree.
            startDialog.setListener(new TipStartDialog.TipStartListener() {
                @Override
                public void onGet() {
                    if (null != contentDialog && !contentDialog.isShowing()) {
                        contentDialog.setDisagreeText();
                        contentDialog.show();
                    }
                }
            });
            // The two dialogs hand control back and forth: disagreeing on the content dialog
            // either finishes the activity or returns to the start dialog, depending on the
            // content dialog's current disagree label.
            contentDialog.setListener(new TipContentDialog.TipContentListener() {
                @Override
                public void onDisagree() {
                    if (null != startDialog && !startDialog.isShowing()) {
                        String text = contentDialog.getDisagreeText();
                        // The label is compared with the fixed quit text; when it matches,
                        // disagreeing closes the app instead of looping back to the start dialog.
                        if("退出".equals(text)){
                            finish();
                        }else{
                            startDialog.show();
                        }
                    }
                }

                @Override
                public void onAgree() {
                    // Consent is persisted before launching, so the next start passes the check in
                    // onCreate and skips the dialogs.
                    PreferenceUtils.putBoolean(SplashActivity.this, "agree_privacy", true);
                    checkAndLaunch();
                }
            });
            // The content dialog is shown first; the start dialog appears only after a disagree.
            contentDialog.show();
        }
	}

    private void checkAndLaunch(){
        permissions = new RxPermissions(this);

        // 首次安装或版本发生变化时申请权限并进入引导页，否则尝试展示运营启动页
        if (showGuide || (savedVersionCode != AppConfig.statusBarHeight)) {
            // RxPermissions emits true to onNext only when both storage permissions are granted;
            // otherwise the complete callback below handles the denial.
            permissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean)
                                throws Exception {
                            if (aBoolean)
                                onPermissionsGranted();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable)
                                throws Exception {
                            Log.e(TAG, "onError", throwable);
                        }
                    }, new Action() {
                        @Override
                        public void run() {
                            Log.i(TAG, "OnComplete");
                            // On denial the user sees a toast, but onPermissionsGranted is still
                            // called, so the guide flow continues without storage access.
                            if (!permissions
                                    .isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(SplashActivity.this,
                                        getString(R.string.app_store_pemission_not),
                                        Toast.LENGTH_LONG).show();
                                onPermissionsGranted();
                            }
                        }
                    });

        } else {
            // Returns the first cached option whose start/end window covers now, or null when
            // there is no cache, the cache is unparsable, or no option is active.
            TaskInfo option = getCachedSplashOption();
            boolean isShowOption = false;
            if (null != option) {
                // show_type (stored as priority) 0 shows the option on every launch with no record
                // bookkeeping.
                if (option.getPriority() == 0) {
                    isShowOption = true;
                }

                // The record is only consulted for show_type 2 or values of 1000 and above; any
                // other non-zero type leaves isShowOption false.
                if (!isShowOption) {
                    /**
                     * 格式：bootId#1#展示次数#时间戳
                     */
                    String recordData = PreferenceUtils.getString(
                            SplashActivity.this,
                            "splash_option_recode_data",
                            null);
                    if (!TextUtils.isEmpty(recordData)) {
                        // A record written for a different boot_id is discarded and restarted
                        // below, so limits are tracked per option.
                        if (recordData.startsWith(option.getType() + "#")) {
                            String[] recordStr = recordData.split("#");
                            for (int i = 1; i < recordStr.length; i++) {
                                // show_type 2 reads field 1, then rewrites the record with the
                                // current time before it compares against the previous timestamp
                                // in field 3.
                                if (i == 1 && option.getPriority() == 2) {
                                    String str = recordStr[i];
                                    boolean hasDisplayed = str.equals("0");
                                    isShowOption = hasDisplayed;
                                    PreferenceUtils
                                            .putString(SplashActivity.this,
                                                    "splash_option_recode_data",
                                                    option.getType()
                                                            + "#"
                                                            + "1"
                                                            + "#"
                                                            + "0"
                                                            + "#"
                                                            + System.currentTimeMillis());
                                    // If field 3 is missing or unparsable, displayTime stays 0 and
                                    // isShowOption keeps the value taken from field 1.
                                    long displayTime = 0;
                                    try {
                                        displayTime = Long
                                                .parseLong(recordStr[i + 2]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The option shows only if the last recorded time falls on a
                                    // different calendar day, which limits it to once per day.
                                    if (displayTime != 0) {
                                        Calendar now = Calendar.getInstance();
                                        now.setTimeInMillis(System
                                                .currentTimeMillis());

                                        Calendar last = Calendar.getInstance();
                                        last.setTimeInMillis(displayTime);
                                        boolean isSameDate = last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                                                && last.get(Calendar.MONTH) == now
                                                .get(Calendar.MONTH)
                                                && last.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
                                        if (isSameDate) {
                                            isShowOption = false;
                                        } else {
                                            isShowOption = true;
                                        }

                                    }
                                    break;
                                } else if (i == 2 && option.getPriority() >= 1000) {
                                    // For show_type of 1000 or more, field 2 is today's display
                                    // count and field 3 is the time of the last display.
                                    int dalyShowCount = 0;
                                    long displayTime = 0;
                                    try {
                                        dalyShowCount = Integer
                                                .parseInt(recordStr[i]);
                                        displayTime = Long
                                                .parseLong(recordStr[i + 1]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A last display on an earlier day resets the count to 0, so
                                    // the limit applies per calendar day.
                                    if (displayTime != 0) {
                                        Calendar now = Calendar.getInstance();
                                        now.setTimeInMillis(System
                                                .currentTimeMillis());

                                        Calendar last = Calendar.getInstance();
                                        last.setTimeInMillis(displayTime);
                                        if (last.get(Calendar.YEAR) == now
                                                .get(Calendar.YEAR)
                                                && last.get(Calendar.MONTH) == now
                                                .get(Calendar.MONTH)
                                                && last.get(Calendar.DAY_OF_MONTH) == now
                                                .get(Calendar.DAY_OF_MONTH)) {

                                        } else {
                                            dalyShowCount = 0;
                                        }

                                    }

                                    // 最大次数限制
                                    if (dalyShowCount + 1000 < option
                                            .getPriority()) {
                                        isShowOption = true;
                                    } else {
                                        isShowOption = false;
                                    }
                                    // For example, show_type 1003 with count 2 today: 2+1000<1003,
                                    // so the option shows and the count becomes 3. On the next
                                    // launch 3+1000<1003 fails, so the option is hidden.
                                    dalyShowCount++;
                                    PreferenceUtils
                                            .putString(SplashActivity.this,
                                                    "splash_option_recode_data",
                                                    option.getType()
                                                            + "#"
                                                            + "1"
                                                            + "#"
                                                            + (dalyShowCount)
                                                            + "#"
                                                            + System.currentTimeMillis());
                                    break;
                                }
                            }
                        } else {
                            // A fresh record is written with count 0 for type 2, or 1 for type
                            // 1000 and above. isShowOption stays false, so the option is not shown
                            // on this launch.
                            PreferenceUtils
                                    .putString(SplashActivity.this,
                                            "splash_option_recode_data",
                                            "");
                            if (option.getPriority() == 2) {
                                PreferenceUtils
                                        .putString(SplashActivity.this,
                                                "splash_option_recode_data",
                                                option.getType()
                                                        + "#"
                                                        + "1"
                                                        + "#"
                                                        + "0"
                                                        + "#"
                                                        + System.currentTimeMillis());
                            } else if (option.getPriority() >= 1000) {
                                PreferenceUtils
                                        .putString(SplashActivity.this,
                                                "splash_option_recode_data",
                                                option.getType()
                                                        + "#"
                                                        + "1"
                                                        + "#"
                                                        + "1"
                                                        + "#"
                                                        + System.currentTimeMillis());
                            }
                        }
                    } else {
                        // With no record at all, the first record is written the same way, and
                        // again the option is not shown on this launch.
                        if (option.getPriority() == 2) {
                            PreferenceUtils
                                    .putString(SplashActivity.this,
                                            "splash_option_recode_data",
                                            option.getType()
                                                    + "#"
                                                    + "1"
                                                    + "#"
                                                    + "0"
                                                    + "#"
                                                    + System.currentTimeMillis());
                        } else if (option.getPriority() >= 1000) {
                            PreferenceUtils
                                    .putString(SplashActivity.this,
                                            "splash_option_recode_data",
                                            option.getType()
                                                    + "#"
                                                    + "1"
                                                    + "#"
                                                    + "1"
                                                    + "#"
                                                    + System.currentTimeMillis());
                        }

                    }
                }
                // Both branches log a launch event; the default path fades and goes straight to
                // the main screen.
                if (isShowOption) {
                    showSplashOption(option);
                } else {
                    trackDefaultLaunch();
                    fadeOutAndNavigate(false);
                }
            } else {
                trackDefaultLaunch();
                fadeOutAndNavigate(false);
            }
        }

        // This fetch runs on every path, including the permission flow, to refresh the cache for
        // the next launch.
        fetchSplashOptions();
    }

    /**
	 * 权限完毕
	 */
	private void onPermissionsGranted() {
		// The shortcut is created only when NetworkUtils.hasShortcut finds none for the app name.
		if (!NetworkUtils.hasShortcut(getApplicationContext(),
				getString(R.string.app_name))) {
			// create shortcut if not exist
			createShortcut();
		}
		// Storing these values makes later launches take the promotional-splash branch of
		// checkAndLaunch until statusBarHeight changes.
		PreferenceUtils.putInt(this, "VERSION_CODE",
				AppConfig.statusBarHeight);
		PreferenceUtils.putBoolean(this, "IS_SHOW_GUIDE", false);
		trackDefaultLaunch();
		fadeOutAndNavigate(true);
	}

	private void showSplashOption(final TaskInfo info) {

		SkeletonHelper.onEvent(this, "运营启动页PV");

		final ImageView imageView = (ImageView) findViewById(R.id.option_splash_image);
		// The image URL comes from the option's image field, stored as name.
		ImageLoaderHelper.getInstance().loadImage(info.getName(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkeletonHelper.onEvent(SplashActivity.this, "运营启动页click");

					// An option without link_url makes the image tap only log the click event.
					if (!TextUtils.isEmpty(info.getUrl())) {
						String url = info.getUrl();
						// Links not already in the app's scheme are wrapped as a URL-encoded web
						// link that MainActivity_v2 can open.
						if (!url.contains("chuankekk")) {
							url = "chuankekk://?ktype=web&nav=1&link="
									+ URLEncoder.encode(info.getUrl());
						}

						SkeletonHelper.onEvent(SplashActivity.this, "运营图片_链接PV");
						// The countdown is stopped first, so the main screen is not launched
						// twice.
						handler.removeMessages(1001);
						try {
							// The parsed intent keeps the URI data, but its action and target
							// class are forced so it always opens MainActivity_v2.
							Intent intent = Intent.parseUri(url, 0);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setClass(getApplicationContext(),
									MainActivity_v2.class);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
						// The splash finishes even when parsing the URI fails, which leaves the
						// user without the main screen in that case.
						finish();
					}
			}
		});

		// The skip button sends message 1000 immediately, which cuts the countdown short.
		LinearLayout startBtn = (LinearLayout) findViewById(R.id.option_splash_start_app);
		startBtn.setVisibility(View.VISIBLE);
		waitingTextView = (TextView) findViewById(R.id.option_splash_waiting_time);
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkeletonHelper.onEvent(SplashActivity.this, "点击跳过click");
				handler.sendEmptyMessage(1000);
			}
		});
		// hold_time is stored as a long and truncated to int seconds here.
		countdownSeconds = (int) info.getTotalBytes();
		// The first tick runs at once, so the full hold_time value is displayed before any second
		// elapses.
		handler.sendEmptyMessage(1001);
	}

	private void trackDefaultLaunch() {
		SkeletonHelper.onEvent(this, "默认启动页PV");
	}

	private void fadeOutAndNavigate(final boolean shouldShowGuide) {
		// A 200 ms fade from 0.7 to full opacity. Navigation waits for onAnimationEnd, so the
		// screen never switches mid-animation.
		AlphaAnimation animation = new AlphaAnimation(0.7F, 1.0F);
		animation.setFillAfter(true);
		animation.setDuration(200L);
		rootView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The guide is chosen only from onPermissionsGranted; the other callers pass
				// false.
				if (shouldShowGuide) {
					launchGuide();
				} else {
					launchMain();
				}
			}
		});
	}

	private void launchGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	private void launchMain() {
		startActivity(new Intent(this, MainActivity_v2.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// Pending ticks are removed so a queued countdown cannot open the main screen after the
		// user backs out.
		onStateNotSaved();
		super.onBackPressed();
		handler.removeMessages(1001);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog references are dropped, and the countdown is stopped, so no tick runs after
		// destruction.
		this.startDialog = null;
		this.contentDialog = null;
		handler.removeMessages(1001);
	}

	/**
	 * 为程序创建桌面快捷方式
	 */
	public void createShortcut() {
		// The app name, icon and launch target are sent to the home screen launcher through the
		// legacy install-shortcut broadcast.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 是否允许重复创建
		shortcut.putExtra("duplicate", false);

		// 快捷方式的小图标
		Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource
				.fromContext(this, R.mipmap.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				shortcutIconResource);

		// 点击快捷方式的动作
		Intent launcherIntent = new Intent(this, SplashActivity.class);
		// The MAIN action and LAUNCHER category make the shortcut start the app through this
		// splash screen, like the normal launcher icon.
		launcherIntent.setAction(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
		// 发送广播
		sendBroadcast(shortcut);
	}

	private TaskInfo getCachedSplashOption() {
		String key = "splash_option_current_key";
		try {
			String json = CacheManager.getString(key, false);
			// The cached value is the data array that fetchSplashOptions stores; its absence makes
			// parseArray yield null, which results in a null return.
			JSONArray array = JSONArray.parseArray(json);
			if (null != array) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = array.getJSONObject(i);
					final TaskInfo info = parseSplashOption(object);
					if (!TextUtils.isEmpty(info.getName())) {
						// Each option's image is loaded into a throwaway ImageView, which warms
						// the image cache even for options that are not active yet.
						ImageView imageView = new ImageView(this);
						ImageLoaderHelper.getInstance().loadCourseIconPlain(
								info.getName(), imageView);
					}
					long now = System.currentTimeMillis();
					// start_time and end_time are compared in seconds, so milliseconds are divided
					// by 1000. An option is active when start ≤ now < end.
					if (info.getStartTime() <= now / 1000
							&& info.getDoneBytes() > now / 1000) {
						return info;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void fetchSplashOptions() {
		// The handler is bound to this activity through WeakResponseHandler; the callbacks only
		// log or write to the cache.
		ApiServiceHolder
				.loadBoot(new WeakResponseHandler<Activity>(this) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String rawJsonData, Throwable errorThrowable,
							Activity activity) {
						Logger.error(TAG, rawJsonData + ":"
								+ errorThrowable.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonData, Activity activity) {
						if (TextUtils.isEmpty(rawJsonData))
							return;
						try {
							JSONObject json = JSON.parseObject(rawJsonData);
							int result = json.getIntValue("result");
							// Only a result code of 10000 counts as success. Anything else leaves
							// the previous cache in place.
							if (result != 10000)
								return;
							JSONArray object = json.getJSONArray("data");
							// 缓存7天
							CacheManager.put(
									"splash_option_current_key",
									object.toString().getBytes(),
									604800000L, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.debug(TAG, "start-opt:" + rawJsonData);
					}

				});
	}

	private TaskInfo parseSplashOption(JSONObject json) {
		// A null object yields null. getCachedSplashOption then throws on getName, and its catch
		// returns null.
		if (json == null) {
			return null;
		}
		TaskInfo task = new TaskInfo();
		task.setType(json.getIntValue("boot_id"));
		task.setName(json.getString("image")); /* image 代表图片地址 */
		task.setUrl(json.getString("link_url")); /* link_url 代表图片点击链接地址 */
		// Server fields are mapped onto TaskInfo's fields: boot_id to type, end_time to doneBytes,
		// hold_time to totalBytes, show_type to priority, subject to path, and description to md5.
		task.setStartTime(json.getIntValue("start_time"));
		task.setDoneBytes((long) json.getIntValue("end_time"));
		task.setTotalBytes((long) json.getIntValue("hold_time")); /* hold_time 闪屏时间(单位：秒) */
		task.setPriority(json.getIntValue("show_type")); /* show_type 类型：0每次都可以展示、2每天只能展示一次、大于1000的则每天只能展示（show_type
															 - 1000）次 */
		task.setPath(json.getString("subject")); /* subject 标题 */
		task.setMd5(json.getString("description")); /* description 描述 */
		return task;
	}
}
