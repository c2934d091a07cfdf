package com.zenronex.ikk.activity.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.adapter.BaseChatAdapter;
import com.zenronex.ikk.adapter.CouponAdapter;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.protocol.chat.ChatAttachment;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.view.dialog.CommonDialog;

/**
 * Lists the user's coupon records from ChatManager. Listener instances are rebuilt on every
 * resume; the consult listener is removed on pause and the identity listener on destroy.
 */
public class MyCouponsFragment extends ToolBarFragment {
    private CouponAdapter adapter;
    private ListView couponListView;
    private View emptyView;
    private ChatManager netClient;
    private ConnectionListener connectionListener;
    private DataListener dataListener;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View couponContentView = inflater.inflate(R.layout.activity_mycoupon, null);
        initView(couponContentView);
        return couponContentView;
    }

    protected void initView(View v) {
        // 标题栏
        setActionBarTitle(R.string.my_coupons);
        emptyView = v.findViewById(R.id.no_consults);
        couponListView = (ListView) v.findViewById(R.id.lv_mycoupons_list);
        if (adapter == null) {
            adapter = new CouponAdapter(getActivity(), couponListView, emptyView);
            couponListView.setAdapter(adapter);
        }
        netClient = ChatManager.getInstance();
        setListeners();

    }


    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The cast fixes which registerListener overload the null argument binds to.
            adapter.registerListener((BaseChatAdapter.DataChangeListener) null);
            // Reloaded on every resume so that changes made while paused show up.
            adapter.setCoupons(netClient.getLatelyList());
            adapter.notifyDataSetChanged();
        }
        netClient.cancelNotification();
        connectionListener = new ConnectionListener();
        dataListener = new DataListener();
        // Removed again in onPause, so it only listens while the fragment is resumed.
        netClient.registerConsultListener(connectionListener);
        netClient.registerIdentityListener(dataListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        netClient.unregisterConsultListener(connectionListener);
        if (adapter != null) {
            adapter.unregisterListener();
        }
    }

    @Override
    public void onDestroy() {
        netClient.unregisterIdentityListener(dataListener);
        super.onDestroy();
    }

    class ConnectionListener implements ChatManager.ConsultListener {
    }

    class DataListener implements ChatManager.IdentityListener {
        @Override
        public void onIdentityChanged(ChatAttachment attachment) {
            // 刷新列表
            if (adapter != null) {
                adapter.setCoupons(netClient.getLatelyList());
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void setListeners() {
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                netClient.cancelNotification();
                // The record is looked up by the tapped row's adapter position, so the adapter's
                // list order must match the rows shown.
                ChatRecord coupon = adapter.getCoupon(position);
                netClient.clearUnread(coupon.getSenderId(), coupon.getRoomId());
                Bundle extra = new Bundle();
            }
        });

        // Returning true consumes the long press, so the item click handler does not also run.
        couponListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CommonDialog dialog = new CommonDialog(getActivity());
                dialog.setDialogCallback(new CommonDialog.DialogCallback() {
                    @Override
                    public void callback(boolean ok) {
                        // The record is looked up only after the user confirms. It is deleted
                        // through ChatManager first and then dropped from the adapter.
                        if (ok && adapter != null) {
                            ChatRecord consult = adapter.getCoupon(position);
                            netClient.deleteConsult(consult.getSenderId(), consult.getRoomId());
                            adapter.removeCoupon(position);
                            adapter.notifyDataSetChanged();
                        }
                        // Runs for both answers, so the dialog closes on cancel too.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }
    @Override
    public boolean onBackPressed() {
        // Closes the host activity and then still defers to the base class for the return value.
        getActivity().finish();
        return super.onBackPressed();
    }

}
