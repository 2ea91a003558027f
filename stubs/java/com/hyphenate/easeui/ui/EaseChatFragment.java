/*
 * Shows one conversation as TextViews built in code and sends the trimmed input through the chat
 * manager, skipping empty text. refresh clears and rebuilds every row each time, creating the
 * conversation if it is missing. Any received message, in whatever conversation, triggers it, but
 * only between onResume, which adds the listener, and onPause, which removes it.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;

/**
 * Stand-in for the EaseUI kit's EaseChatFragment: one conversation, named by the arguments
 * EaseConstant.EXTRA_CHAT_TYPE (CHATTYPE_SINGLE or CHATTYPE_GROUP) and EaseConstant.EXTRA_USER_ID (the other
 * user's id or the group id). Shows one TextView per message (the logged-in user's on the right), and an
 * EditText with a "发送" button that sends its text to that user or group; reloads when a message arrives.
 * Views are built in code. Written from this app's callers; not the vendor's code.
 */
public class EaseChatFragment extends Fragment {
    private String toChatUsername;
    private boolean group;
    private ScrollView scroll;
    private LinearLayout messages;
    private EditText input;
    private final EMMessageListener messageListener = received -> refresh();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        group = getArguments().getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE) != EaseConstant.CHATTYPE_SINGLE;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(getActivity());
        messages = new LinearLayout(getActivity());
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        bar.addView(send);
        root.addView(bar);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        EMMessage msg = EMMessage.createTxtSendMessage(text, toChatUsername);
        if (group) {
            msg.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(msg);
        input.setText("");
        refresh();
    }

    private void refresh() {
        if (messages == null || getActivity() == null) {
            return;
        }
        messages.removeAllViews();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage m : conversation.getAllMessages()) {
            TextView t = new TextView(getActivity());
            t.setText(m.getBody().getMessage());
            t.setPadding(24, 12, 24, 12);
            t.setGravity(m.getFrom() != null && m.getFrom().equals(me) ? Gravity.END : Gravity.START);
            messages.addView(t);
        }
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }
}
