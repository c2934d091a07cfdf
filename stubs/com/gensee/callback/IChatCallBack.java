// Stand-in for the Gensee live SDK's chat events (com.gensee.callback.IChatCallBack).
package com.gensee.callback;

public interface IChatCallBack {
    void onChatJoinConfirm(boolean joined);

    /** A message to everyone in the room, the sender's own included. */
    void onChatWithPublic(long senderId, String senderName, int senderRole, String text, String richText);

    /** A private message to this member. */
    void onChatWithPersion(long senderId, String senderName, int senderRole, String text, String richText);

    void onChatEnable(boolean enabled);
}
