package com.zenronex.ikk.activity.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BadgeTabPagerAdapter;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.BaseViewPagerFragment;
import com.zenronex.ikk.net.ChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-tab message screen. Index 0 is the notice list and index 1 is the consult chats. The badge
 * calls below rely on these indices.
 */
public class MyMessageViewPagerFragment extends BaseViewPagerFragment {

    List<FragmentPageBean> pages;

    FragmentPageBean noticePage;
    FragmentPageBean consultPage;

    private BadgeTabPagerAdapter pagerAdapter;

    @Override
    public BaseFragmentPager createAdapter() {

        // Pages and the adapter are built only on the first call. Later calls return the same
        // adapter.
        if (pages == null) {

            setActionBarTitle("消息队列");

            pages = new ArrayList<>();

            Class clz = NoticeListFragment.class;
            Bundle args = new Bundle();
            noticePage = new FragmentPageBean(clz, "消息", args);

            clz = ConsultChatListFragment.class;
            args = new Bundle();
            consultPage = new FragmentPageBean(clz, "客服", args);

            // The order of addition fixes the tab indices used by setTabMessageVisible and
            // setTabMessageCount.
            pages.add(noticePage);
            pages.add(consultPage);

            pagerAdapter = new BadgeTabPagerAdapter(getChildFragmentManager(), pages);
        }

        return pagerAdapter;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("INTENT_ACTION_NOTICE_CONSULT_COUNT");
        intentFilter.addAction("INTENT_ACTION_NOTICE_ZENRONEX");
        // Registered in onCreate and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, intentFilter);
        // ChatManager sends the consult count app-wide
        getContext().registerReceiver(messageReceiver, new IntentFilter("INTENT_ACTION_NOTICE_CONSULT_COUNT"));
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("INTENT_ACTION_NOTICE_ZENRONEX".equals(intent.getAction())) {
                // A missing extra defaults to 8 and is handled the same as an explicit 8. Any
                // other value passes 0 for tab 0.
                int mChat = intent.getIntExtra("isRefresh", 8);
                if (mChat == 8) {
                    setTabMessageVisible(0, 8);
                } else {
                    setTabMessageVisible(0, 0);
                }
            } else if ("INTENT_ACTION_NOTICE_CONSULT_COUNT".equals(intent.getAction())) {
                int messageUnread;
                // init is called before every getInstance use.
                ChatManager.init(MyMessageViewPagerFragment.this.getActivity());
                messageUnread = ChatManager.getInstance().getUnreadCount();
                // The badge is only set for a positive count. A zero count leaves any earlier
                // badge as it was.
                if (messageUnread > 0) {
                    setTabMessageCount(1, messageUnread);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        int messageUnread;
        ChatManager.init(this.getActivity());
        messageUnread = ChatManager.getInstance().getUnreadCount();
        setTabMessageCount(1, messageUnread);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        getContext().unregisterReceiver(messageReceiver);
    }
}
