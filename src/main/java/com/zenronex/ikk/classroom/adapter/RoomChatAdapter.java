/*
 * Fills rows of the main room chat list from ChatMessage items in the same way as the controller
 * chat list, but with the room chat row layout, whose user icon is hidden in every row. System
 * notices show only their text, public messages show sender and content with "我" for the local
 * user, and private messages show an underlined line naming who speaks to whom. Users are looked
 * up in the LiveRoomManager singleton at bind time, and each bind marks its message as displayed.
 */
package com.zenronex.ikk.classroom.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.chat.message.PrivateChatMessage;
import com.zenronex.ikk.classroom.chat.message.PublicChatMessage;
import com.zenronex.ikk.classroom.chat.message.SystemNoticeMessage;
import com.gensee.routine.UserInfo;
import com.gensee.view.MyTextViewEx;

/**
 * the list of general chatting events
 */
public class RoomChatAdapter extends BaseListAdapter<ChatMessage> {

    public RoomChatAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView() {
        return LayoutInflater.from(context).inflate(R.layout.room_item_room_chat, null);
    }

    @Override
    protected BaseViewHolder createHolder(View convertView) {
        return new ChatHolder(convertView);
    }

    /**
     * Static, so it can be called without a holder; example: a 13-character name keeps its first
     * 12 characters and gains "...", and null returns null.
     */
    public static String truncateText(String text){
        if (text!=null && text.length()>12)
            text=text.substring(0,12)+"...";
        return text;
    }

    protected class ChatHolder extends BaseViewHolder {

        private final View containerView;
        private TextView nicknameView;
        private final ImageView iconView;
        private MyTextViewEx contentView;
        private final TextView noticeView;

        public ChatHolder(View root) {
            contentView = (MyTextViewEx) root.findViewById(R.id.room_chat_msg1);
            nicknameView = (TextView) root.findViewById(R.id.room_chat_nickname);
            iconView = (ImageView) root.findViewById(R.id.room_chat_user_icon);
            // Hidden once when the holder is created; no bind path shows it again, so recycled
            // rows keep it hidden.
            iconView.setVisibility(View.GONE);
            noticeView = (TextView) root.findViewById(R.id.room_notice_msg);
            containerView=root.findViewById(R.id.room_chat_container);
        }

        @Override
        public void bind(final int position) {
            ChatMessage message = getItem(position);
            // Marked on every bind, so scrolling back marks the same message again.
            message.markDisplayed();
            // Each branch sets both visibilities because a reused row may last have shown another
            // message type.
            if (message instanceof SystemNoticeMessage) {
                noticeView.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
                noticeView.setText(message.getContent());
            } else if(message instanceof PublicChatMessage) {
                noticeView.setVisibility(View.GONE);
                containerView.setVisibility(View.VISIBLE);
                // The truncated name is replaced by "我" below when the sender's id matches the
                // local user's id.
                nicknameView.setText(truncateText(message.getSenderName()));
                contentView.setChatContent(message.getContent(), message.getRichContent());
                UserInfo userInfo = LiveRoomManager.getInstance().getUserById(message.getSenderId());
                UserInfo selfInfo = LiveRoomManager.getInstance().getSelfInfo();
                if (userInfo != null && selfInfo != null && userInfo.getId() == selfInfo.getId()) {
                    nicknameView.setText("我");
                }
            } else if(message instanceof PrivateChatMessage) {
                noticeView.setVisibility(View.GONE);
                containerView.setVisibility(View.VISIBLE);
                UserInfo selfInfo =  LiveRoomManager.getInstance().getSelfInfo();
                UserInfo senderInfo = LiveRoomManager.getInstance().getUserById(message.getSenderId());
                // With either user unknown, the row shows the sender's nickname and the message
                // content.
                if (selfInfo == null || senderInfo == null) {
                    // This fallback shows the sender name without the 12-character cut used for
                    // public messages.
                    nicknameView.setText(message.getSenderName());
                    contentView.setChatContent(message.getContent(), message.getRichContent());
                    return;
                }
                StringBuilder nameBuilder = new StringBuilder();
                // Sent by the local user, the line reads "我 对 <receiver> 说"; otherwise "<sender> 对
                // 我 说".
                if(senderInfo.getId() == selfInfo.getId()){
                    nameBuilder.append("我 对 ");
                    nameBuilder.append(((PrivateChatMessage) message).getReceiverName() + " 说");
                }else{
                    nameBuilder.append(((PrivateChatMessage) message).getSenderName() + " 对 我 说");
                }
                // Wrapped in <u> so Html.fromHtml renders the whole line underlined.
                nicknameView.setText(Html.fromHtml("<u>" + nameBuilder + "</u>"));
                contentView.setChatContent(message.getContent(), message.getRichContent());
            }
        }
    }


}
