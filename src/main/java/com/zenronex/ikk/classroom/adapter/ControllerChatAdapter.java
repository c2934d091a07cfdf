/*
 * Fills rows of the controller chat list from ChatMessage items, choosing the row content by
 * message type: system notices show only their text, public messages show the sender name and
 * content, and private messages show an underlined line naming who speaks to whom. Sender and
 * local user are looked up in the LiveRoomManager singleton at bind time, so when either is
 * unknown a row falls back to the plain sender name. Each bind also marks its message as
 * displayed.
 */
package com.zenronex.ikk.classroom.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
 * list of chat messages shown in the controller chat layout
 */
public class ControllerChatAdapter extends BaseListAdapter<ChatMessage> {

    public ControllerChatAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView() {
        // Inflated with no parent, so layout parameters on the row's root element in the XML are
        // not applied.
        return LayoutInflater.from(context).inflate(R.layout.room_item_room_controller_chat, null);
    }

    @Override
    protected BaseViewHolder createHolder(View convertView) {
        return new ControllerChatHolder(convertView);
    }
    protected class ControllerChatHolder extends BaseViewHolder {

        private final View containerView;
        private final TextView nicknameView;
        private final TextView noticeView;
        private final MyTextViewEx contentView;

        public ControllerChatHolder(View root) {
            contentView = (MyTextViewEx) root.findViewById(R.id.room_chat_msg1);
            nicknameView = (TextView) root.findViewById(R.id.room_chat_nickname);
            noticeView = (TextView) root.findViewById(R.id.room_notice_msg);
            containerView=root.findViewById(R.id.room_chat_container);
        }

        @Override
        public void bind(final int position) {
            ChatMessage message = getItem(position);
            // Marked on every bind, including rebinds when a row scrolls back into view.
            message.markDisplayed();
            // Each branch sets both visibilities because a reused row may last have shown a
            // different message type.
            if (message instanceof SystemNoticeMessage) {
                noticeView.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
                noticeView.setText(message.getContent());
            } else if(message instanceof PublicChatMessage){
                noticeView.setVisibility(View.GONE);
                containerView.setVisibility(View.VISIBLE);
                // The name is cut to 12 characters plus "..." and then replaced by "我" when the
                // sender's id matches the local user's id.
                nicknameView.setText(truncateText(message.getSenderName()));
                contentView.setChatContent(message.getContent(), message.getRichContent());
                UserInfo userInfo = LiveRoomManager.getInstance().getUserById(message.getSenderId());
                UserInfo selfInfo = LiveRoomManager.getInstance().getSelfInfo();
                // Both lookups must succeed; an unknown sender keeps the truncated name.
                if (userInfo != null && selfInfo != null && userInfo.getId() == selfInfo.getId()) {
                    nicknameView.setText("我");
                }
            } else if(message instanceof PrivateChatMessage) {
                noticeView.setVisibility(View.GONE);
                containerView.setVisibility(View.VISIBLE);
                UserInfo selfInfo =  LiveRoomManager.getInstance().getSelfInfo();
                UserInfo senderInfo = LiveRoomManager.getInstance().getUserById(message.getSenderId());
                // If self or sender is unknown, the row shows only the sender name and content.
                if (selfInfo == null || senderInfo == null) {
                    nicknameView.setText(truncateText(message.getSenderName()));
                    contentView.setChatContent(message.getContent(), message.getRichContent());
                    return;
                }
                StringBuilder nameBuilder = new StringBuilder();
                // Sent by the local user, the line reads "我 对 <receiver> 说"; otherwise "<sender> 对
                // 我 说", with neither name truncated.
                if(senderInfo.getId() == selfInfo.getId()){
                    nameBuilder.append("我 对 ");
                    nameBuilder.append(((PrivateChatMessage) message).getReceiverName() + " 说");
                }else{
                    nameBuilder.append(((PrivateChatMessage) message).getSenderName() + " 对 我 说");
                }
                // The whole line is wrapped in <u> so Html.fromHtml renders it underlined.
                nicknameView.setText(Html.fromHtml("<u>" + nameBuilder + "</u>"));
                contentView.setChatContent(message.getContent(), message.getRichContent());
            }
        }

        /**
         * Example: a 15-character name becomes its first 12 characters followed by "...", while a
         * name of 12 characters or fewer, or null, comes back unchanged.
         */
        public String truncateText(String text){
            if (text!=null && text.length()>12)
                text=text.substring(0,12)+"...";
            return text;
        }
    }
}
