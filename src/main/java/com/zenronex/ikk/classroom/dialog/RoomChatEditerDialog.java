package com.zenronex.ikk.classroom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.chat.ChatManager;
import com.zenronex.ikk.classroom.chat.message.PrivateChatMessage;
import com.gensee.routine.UserInfo;

/**
 * 教室聊天输入框：发公聊，或向 toUserId 发私聊（-1000 表示公聊）
 */
public class RoomChatEditerDialog extends Dialog {

    private final LiveRoomManager room;
    private final EditText editText;
    private long toUserId = -1000L;

    public RoomChatEditerDialog(Activity activity, LiveRoomManager room) {
        super(activity);
        this.room = room;
        LinearLayout layout = new LinearLayout(activity);
        editText = new EditText(activity);
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(activity);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(editText.getText().toString().trim());
            }
        });
        layout.addView(send);
        setContentView(layout);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    private void send(String text) {
        if (TextUtils.isEmpty(text) || room == null) {
            return;
        }
        if (toUserId == -1000L) {
            room.chatWithPublic(text, text);
        } else {
            room.chatWithPerson(text, text, toUserId);
            // The SDK sends no copy of one's own private message, so it is kept here.
            UserInfo self = room.getSelfInfo();
            UserInfo to = room.getUserById(toUserId);
            if (self != null) {
                ChatManager.getInstance().addMessage(new PrivateChatMessage(self.getId(), self.getName(), toUserId,
                        to == null ? null : to.getName(), text, text));
            }
        }
        editText.setText("");
        dismiss();
    }
}
