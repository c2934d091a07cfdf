/*
 * Shows room chat messages in a list backed by ShowMsgAdapter. onEvent appends a ContactItem on
 * one event code and clears the list on another. The list and adapter exist only after
 * onCreateView, so events must not arrive before then.
 */
package com.zenronex.ikk.mediaroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.mediaroom.adapter.ShowMsgAdapter;
import com.zenronex.ikk.net.message.ContactItem;

public class RoomShowMsgFragment extends Fragment {

    private ListView chatList;
    private ShowMsgAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_room_show_msg, null);
        chatList = (ListView) rootView.findViewById(R.id.root_chat_lsit_view);
        adapter = new ShowMsgAdapter(getActivity());
        chatList.setAdapter(adapter);
        return rootView;
    }

    public void appendMessage(ContactItem item) {
        adapter.add(item);
        // This list has no header, so the last row is count − 1; with 3 messages that is position
        // 2.
        chatList.setSelectionFromTop(adapter.getCount() - 1, -500);
    }

    public void onEvent(int event, Object data) {
        switch (event) {
            case 67371170: {
                if (data != null && data instanceof ContactItem) {
                    appendMessage((ContactItem) data);
                }
                break;
            }
            case 67371106: {
                adapter.clear();
                break;
            }
        }
    }

}
