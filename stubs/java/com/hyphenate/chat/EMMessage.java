package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate chat SDK's EMMessage: a text message with sender, receiver (user or group id),
 * chat type, time and string attributes. Written from this app's callers; not the vendor's code.
 */
public class EMMessage {
    public enum ChatType {Chat, GroupChat, ChatRoom}

    private static long lastId;

    private final String msgId;
    private final long msgTime = System.currentTimeMillis();
    private final EMTextMessageBody body;
    private final Map<String, String> attributes = new HashMap<>();
    private String from;
    private final String to;
    private ChatType chatType = ChatType.Chat;

    private EMMessage(String content, String to) {
        synchronized (EMMessage.class) {
            msgId = String.valueOf(++lastId);
        }
        this.body = new EMTextMessageBody(content);
        this.from = EMClient.getInstance().getCurrentUser();
        this.to = to;
    }

    /** A text message from the logged-in user to a user (or, after setChatType, to a group). */
    public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
        return new EMMessage(content, toChatUsername);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }
}
