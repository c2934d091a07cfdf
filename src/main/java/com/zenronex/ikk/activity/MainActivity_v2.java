package com.zenronex.ikk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.other.H5PartyFragment;
import com.zenronex.ikk.course.catetory.fragment.CategoryFragment;
import com.zenronex.ikk.view.widget.DisableSlidingViewPager;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.ui.fragment.HomeFragment;
import com.zenretec.capsule.ui.fragment.MyXiaokeV2Fragment;
import com.zenretec.capsule.ui.fragment.XkAccountCenterFragment;

/**
 * 主界面：首页、我的小课、我的 三个标签页
 *
 * 启动参数：BUNDLE_KEY_SELECTED_INDEX 选中的标签，BUNDLE_KEY_HOME_PAGE_SUB_TAB_TYPE 首页的频道类型，
 * ACTION_VIEW 的 chuankekk://?ktype=... 链接（web：打开link；category：全部分类）
 */
public class MainActivity_v2 extends XkBaseActivity implements View.OnClickListener {

    private DisableSlidingViewPager viewPager;
    private View[] tabViews;
    private BaseFragment[] fragments;
    private int currentIndex = -1;
    private long lastBackPressTime = 0;

    /* 咨询未读数变化时通知各标签页 */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra("downloadCount", 0);
            for (BaseFragment fragment : fragments) {
                fragment.setUnreadMsgCount(count);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);

        fragments = new BaseFragment[]{new HomeFragment(), new MyXiaokeV2Fragment(), new XkAccountCenterFragment()};
        tabViews = new View[]{findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_study),
                findViewById(R.id.main_tab_me)};
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }

        viewPager = (DisableSlidingViewPager) findViewById(R.id.main_tab_pager);
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            /* 重建后（如旋转屏幕）页面用的是系统恢复的Fragment，标签的切换和通知要交给它们 */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                fragments[position] = (BaseFragment) super.instantiateItem(container, position);
                return fragments[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        onTabSelected(0);

        registerReceiver(unreadReceiver, new IntentFilter("INTENT_ACTION_NOTICE_CONSULT_COUNT"));
        // 重建时启动它的链接已经处理过
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
            }
        }
    }

    /** 悬浮球停在标签栏之上 */
    @Override
    public int getFloatingAnchorId() {
        return R.id.main_floating_anchor;
    }

    public void selectTab(int index) {
        if (index >= 0 && index < fragments.length) {
            viewPager.setCurrentItem(index, false);
            onTabSelected(index);
        }
    }

    private void onTabSelected(int index) {
        if (index == currentIndex) {
            return;
        }
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        if (currentIndex >= 0 && fragments[currentIndex] instanceof XkBaseFragment) {
            ((XkBaseFragment) fragments[currentIndex]).onVisibilityChanged(false);
        }
        currentIndex = index;
        if (fragments[index] instanceof XkBaseFragment && fragments[index].isAdded()) {
            ((XkBaseFragment) fragments[index]).onVisibilityChanged(true);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        selectTab(intent.getIntExtra("BUNDLE_KEY_SELECTED_INDEX", -1));

        String channelType = intent.getStringExtra("BUNDLE_KEY_HOME_PAGE_SUB_TAB_TYPE");
        if (!TextUtils.isEmpty(channelType)) {
            selectTab(0);
            ((HomeFragment) fragments[0]).selectTabByChannelType(channelType);
        }

        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null && uri.isHierarchical()) {
            String ktype = uri.getQueryParameter("ktype");
            if ("web".equals(ktype) && !TextUtils.isEmpty(uri.getQueryParameter("link"))) {
                Bundle bundle = new Bundle();
                bundle.putString("destUrl", uri.getQueryParameter("link"));
                SimpleBackActivity.start(this, bundle, null, H5PartyFragment.class);
            } else if ("category".equals(ktype)) {
                SimpleBackActivity.start(this, null, null, CategoryFragment.class);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 两秒内连按两次返回键退出
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.exitApp);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
