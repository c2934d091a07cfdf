/*
 * Shows the recent chats held by ChatManager in a ListView through ConsultAdapter, and reloads
 * them on every resume and on every identity change the manager reports. onCreateView calls
 * initView, which binds the adapter and then the row handlers. onResume registers a new consult
 * listener each time and registers the identity listener only once; onPause and onDestroy remove
 * them in the same pairing. A tap opens ConsultChatFragment for the record, and a long press asks
 * before deleting it. The hosting activity closes on login codes 0 and 255 and on back.
 */
package com.zenronex.ikk.activity.consult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.adapter.ConsultAdapter;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.ChatManager.ConsultListener;
import com.zenronex.ikk.net.ChatManager.IdentityListener;
import com.zenronex.ikk.net.protocol.chat.ChatAttachment;
import com.zenronex.ikk.net.protocol.chat.ChatIdentityInfo;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.stats.StatsUtil;
import com.zenronex.ikk.view.dialog.CommonDialog;

public class ConsultChatListFragment extends BaseFragment {

    private View emptyView;
    private ListView consultList;
    private ConsultAdapter listAdapter;
    private ChatManager chatManager;
    /**
     * Replaced by a new instance on every onResume; onPause unregisters the instance from the
     * latest resume.
     */
    private ChatStateObserver chatStateListener;
    /**
     * Created and registered at most once per fragment instance and unregistered only in
     * onDestroy, so it outlives each view.
     */
    private ConsultChatMessageListener chatMessageListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_myconsluts, null);
        initView(view);
        // A page-view event is recorded each time the view is created.
        StatsUtil.onEvent(getActivity(), "消息列表PV");
        return view;
    }

    @Override
    protected boolean receiveLoginStateChanged() {
        return true;
    }

    @Override
    protected void userLoginStateChanged(int code) {
        // Codes 0 and 255 both close the hosting activity; any other code leaves the screen open.
        if (code == 0) {
            getActivity().finish();
        } else if (code == 255) {
            getActivity().finish();
        }
    }

    protected void initView(View view) {
        emptyView = view.findViewById(R.id.no_consults);
        consultList = (ListView) view.findViewById(R.id.lv_myconsults_list);
        // The adapter is created once per view and bound to this ListView and its empty view.
        if (listAdapter == null) {
            listAdapter = new ConsultAdapter(getActivity(), consultList, emptyView);
            consultList.setAdapter(listAdapter);

        }

        // Set during view creation, so onResume, onPause and onDestroy, which all use it, run
        // after it exists.
        chatManager = ChatManager.getInstance();

        // Needs consultList and listAdapter assigned first, because the handlers read both.
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.registerListener(null);
            // The whole list is reloaded from getLatelyList on every resume, so rows changed in
            // the chat screen opened by a tap appear on return.
            listAdapter.setConsults(chatManager.getLatelyList());
            listAdapter.notifyDataSetChanged();
        }
        chatManager.cancelNotification();

        // A fresh observer per resume, paired with the unregister in onPause.
        chatStateListener = new ChatStateObserver();
        chatManager.registerConsultListener(chatStateListener);
        // The null check stops repeated resumes from registering a second identity listener.
        if (chatMessageListener == null) {
            chatMessageListener = new ConsultChatMessageListener();
            chatManager.registerIdentityListener(chatMessageListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        chatManager.unregisterConsultListener(chatStateListener);
        if (listAdapter != null) {
            listAdapter.unregisterListener();
        }
    }

    @Override
    public void onDestroyView() {
        // With the adapter dropped, the identity listener and the delete callback skip updates
        // while no view exists, and the next initView builds a new adapter.
        listAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removed only here, matching its single registration in the first onResume.
        chatManager.unregisterIdentityListener(chatMessageListener);
        super.onDestroy();
    }

    protected void initListeners() {
        consultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chatManager.cancelNotification();
                // The click position is used as the adapter index directly.
                ChatRecord chatClz = listAdapter.getConsult(position);
                chatManager.clearUnread(chatClz.getSenderId(), chatClz.getRoomId());
                Bundle args = new Bundle();
                // The keys do not match the getters: serviceUID carries the message id and
                // sponsorUID the room id.
                args.putLong("serviceUID", chatClz.getMsgId());
                args.putLong("sid", chatClz.getSenderId());
                args.putLong("sponsorUID", chatClz.getRoomId());
                // Title order is the record's extra text, then the adapter's cached nickname for
                // the sender, then the fixed default label; for example, empty extra and no cached
                // identity give the default.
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
                // The record is captured at long-press time, and the confirm callback deletes
                // the row that currently holds that record.
                final ChatRecord chatClz = listAdapter.getConsult(position);
                final CommonDialog dialog = new CommonDialog(getActivity());
                dialog.setDialogCallback(new CommonDialog.DialogCallback() {
                    @Override
                    public void callback(boolean isYes) {
                        // The null check covers a confirm that arrives after onDestroyView cleared
                        // the adapter.
                        if (isYes && listAdapter != null) {
                            // The chat is removed from the manager first, then its current row is
                            // removed from the adapter before the redraw.
                            chatManager.deleteConsult(chatClz.getSenderId(), chatClz.getRoomId());
                            listAdapter.removeConsult(chatClz);
                            listAdapter.notifyDataSetChanged();
                        }
                        // Dismissed whether the user confirmed or not.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so no item click follows it.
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
     * Rebuilds the whole list from the manager on each identity change instead of updating a
     * single row.
     */
    class ConsultChatMessageListener implements IdentityListener {

        @Override
        public void onIdentityChanged(ChatAttachment attachment) {
            if (listAdapter != null) {
                listAdapter.setConsults(chatManager.getLatelyList());
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds nothing to ConsultListener; registering it on resume and unregistering it on pause is
     * its only use here.
     */
    class ChatStateObserver implements ConsultListener {

    }
}
