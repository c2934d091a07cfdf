/*
 * Shows the recent chats held by ChatManager in a ListView through ConsultAdapter, under a toolbar
 * titled with my_consults. createContentView calls initView, which sets the title, binds the
 * adapter and attaches the row handlers. Every onResume reloads the rows and registers a new
 * consult listener, and the identity listener is registered only once. onPause removes the consult
 * listener and onDestroy removes the identity listener. A tap opens ConsultChatFragment and a long
 * press confirms before deleting; login codes 0 and 255 and the back key close the activity.
 */
package com.zenronex.ikk.activity.consult;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.adapter.ConsultAdapter;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.ChatManager.ConsultListener;
import com.zenronex.ikk.net.ChatManager.IdentityListener;
import com.zenronex.ikk.net.protocol.chat.ChatAttachment;
import com.zenronex.ikk.net.protocol.chat.ChatIdentityInfo;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.stats.StatsUtil;
import com.zenronex.ikk.view.dialog.CommonDialog;

public class MyConsultsFragment extends ToolBarFragment {

    private View emptyView;
    private ListView consultList;
    private ConsultAdapter listAdapter;
    private ChatManager chatManager;
    /**
     * Replaced on every onResume; onPause unregisters the instance from the latest resume.
     */
    private MyConsultsStateObserver chatStateListener;
    /**
     * Registered once, in the first onResume, and unregistered only in onDestroy.
     */
    private MyConsultsMessageListener chatMessageListener;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_myconsluts, null);
        initView(view);
        // A page-view event is recorded each time the content view is created.
        StatsUtil.onEvent(getActivity(), "消息列表PV");
        return view;
    }

    @Override
    protected boolean receiveLoginStateChanged() {
        return true;
    }

    @Override
    protected void userLoginStateChanged(int code) {
        // Both codes 0 and 255 finish the hosting activity; other codes keep the screen open.
        if (code == 0) {
            getActivity().finish();
        } else if (code == 255) {
            getActivity().finish();
        }
    }

    protected void initView(View view) {
        setActionBarTitle(R.string.my_consults);
        emptyView = view.findViewById(R.id.no_consults);
        consultList = (ListView) view.findViewById(R.id.lv_myconsults_list);
        // listAdapter is never cleared in this class, so only the first initView call creates the
        // adapter and binds it to a ListView.
        if (listAdapter == null) {
            listAdapter = new ConsultAdapter(getActivity(), consultList, emptyView);
            consultList.setAdapter(listAdapter);

        }

        // Assigned during view creation, before the lifecycle callbacks that use it.
        chatManager = ChatManager.getInstance();

        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.registerListener(null);
            // The rows are reloaded from the manager on each resume, picking up changes made in
            // the chat screen.
            listAdapter.setConsults(chatManager.getLatelyList());
            listAdapter.notifyDataSetChanged();
        }
        chatManager.cancelNotification();

        chatStateListener = new MyConsultsStateObserver();
        chatManager.registerConsultListener(chatStateListener);
        // Guards against registering the identity listener again on later resumes.
        if (chatMessageListener == null) {
            chatMessageListener = new MyConsultsMessageListener();
            chatManager.registerIdentityListener(chatMessageListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the same instance that the latest onResume registered.
        chatManager.unregisterConsultListener(chatStateListener);
        if (listAdapter != null) {
            listAdapter.unregisterListener();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the single registration made in the first onResume.
        chatManager.unregisterIdentityListener(chatMessageListener);
        super.onDestroy();
    }

    protected void initListeners() {
        consultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chatManager.cancelNotification();
                ChatRecord chatClz = listAdapter.getConsult(position);
                chatManager.clearUnread(chatClz.getSenderId(), chatClz.getRoomId());
                Bundle args = new Bundle();
                // serviceUID carries the message id, sid the sender id and sponsorUID the room id.
                args.putLong("serviceUID", chatClz.getMsgId());
                args.putLong("sid", chatClz.getSenderId());
                args.putLong("sponsorUID", chatClz.getRoomId());
                // The title comes from the record's extra text if it is non-empty, otherwise from
                // the sender's cached nickname, otherwise from the fixed default label.
                if (TextUtils.isEmpty(chatClz.getExtra())) {
                    ChatIdentityInfo identity = listAdapter.findIdentity(chatClz.getSenderId(), false);
                    if (identity != null) {
                        args.putString("schoolName", identity.nickname);
                    } else {
                        args.putString("schoolName", "用户咨询");
                    }
                } else {
                    args.putString("schoolName", chatClz.getExtra());
                }
                StatsUtil.onEvent(getActivity(),"消息列表_聊天记录click");
                SimpleBackActivity.start(getActivity(), args, null, ConsultChatFragment.class);
            }
        });

        consultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The pressed record is captured now and used when the user confirms, so deletion
                // targets the row that was pressed.
                final ChatRecord chatClz = listAdapter.getConsult(position);
                final CommonDialog dialog = new CommonDialog(getActivity());
                dialog.setDialogCallback(new CommonDialog.DialogCallback() {
                    @Override
                    public void callback(boolean isYes) {
                        // Nothing is deleted if the user declines or the adapter is gone.
                        if (isYes && listAdapter != null) {
                            // The chat is deleted in the manager before the adapter row holding
                            // the same chat is removed.
                            chatManager.deleteConsult(chatClz.getSenderId(), chatClz.getRoomId());
                            listAdapter.removeConsult(chatClz);
                            listAdapter.notifyDataSetChanged();
                        }
                        // The dialog closes on either answer.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Consumes the long press so the item click does not also fire.
                return true;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return super.onBackPressed();
    }

    /**
     * Reloads every row from the manager whenever an identity changes, and skips the reload while
     * listAdapter is null.
     */
    class MyConsultsMessageListener implements IdentityListener {

        @Override
        public void onIdentityChanged(ChatAttachment attachment) {
            if (listAdapter != null) {
                listAdapter.setConsults(chatManager.getLatelyList());
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Declares nothing beyond ConsultListener; it is only registered on resume and unregistered on
     * pause.
     */
    class MyConsultsStateObserver implements ConsultListener {

    }
}
