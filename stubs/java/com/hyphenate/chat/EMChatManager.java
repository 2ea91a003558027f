package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's EMChatManager. Each user has an in-memory store of conversations;
 * sendMessage files a message in the stores of its sender and its receiver (or of every group member),
 * and a message addressed to the logged-in user (or from someone else to a group that user is in) counts
 * as received: the message listeners get it on the main looper. So a test delivers an incoming message
 * with createTxtSendMessage(text, currentUser), setFrom(other) and sendMessage.
 * Written from this app's callers; not the vendor's code.
 */
public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void loadAllConversations() {
    }

    /** The logged-in user's conversations, by conversation id (the other user's id or the group id). */
    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(store(me()));
    }

    public EMConversation getConversation(String id) {
        return store(me()).get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = store(me()).get(id);
        if (c == null && createIfNotExists) {
            store(me()).put(id, c = new EMConversation(id, type));
        }
        return c;
    }

    public void sendMessage(EMMessage msg) {
        String me = me();
        boolean received;
        if (msg.getChatType() == EMMessage.ChatType.Chat) {
            file(msg.getFrom(), msg.getTo(), msg);
            file(msg.getTo(), msg.getFrom(), msg);
            received = msg.getTo().equals(me);
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(msg.getTo());
            file(msg.getFrom(), msg.getTo(), msg);
            if (group != null) {
                file(group.getOwner(), msg.getTo(), msg);
                for (String member : group.getMembers()) {
                    file(member, msg.getTo(), msg);
                }
            }
            received = group != null && group.has(me) && !msg.getFrom().equals(me);
        }
        if (received) {
            for (EMMessageListener l : listeners) {
                EMClient.runOnMain(() -> l.onMessageReceived(Collections.singletonList(msg)));
            }
        }
    }

    /** Files the messages in the logged-in user's conversations; those already there are skipped. */
    public void importMessages(List<EMMessage> messages) {
        String me = me();
        for (EMMessage m : messages) {
            boolean fromOther = m.getChatType() == EMMessage.ChatType.Chat && m.getTo().equals(me);
            file(me, fromOther ? m.getFrom() : m.getTo(), m);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    private void file(String owner, String conversationId, EMMessage msg) {
        Map<String, EMConversation> store = store(owner);
        EMConversation c = store.get(conversationId);
        if (c == null) {
            store.put(conversationId, c = new EMConversation(conversationId,
                    EMConversation.EMConversationType.values()[msg.getChatType().ordinal()]));
        }
        c.add(msg);
    }

    private Map<String, EMConversation> store(String user) {
        Map<String, EMConversation> store = stores.get(user);
        if (store == null) {
            stores.put(user, store = new LinkedHashMap<>());
        }
        return store;
    }

    private static String me() {
        return EMClient.getInstance().getCurrentUser();
    }
}
