package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the EaseUI kit's EaseConversationListFragment: the logged-in user's conversations that have
 * messages, newest first, one row each with the avatar and name (from EaseUI's user profile provider, or
 * the group's name) and the last message's text; a row's click goes to the item click listener. Views are
 * built in code. The avatar shows a default icon and keeps the provider's URL as the ImageView's tag: it is
 * not fetched, as the app's provider gives URLs of outside hosts. Written from this app's callers; not the vendor's code.
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private boolean titleBarHidden;
    private EaseConversationListItemClickListener itemClickListener;
    private LinearLayout rows;

    public void hideTitleBar() {
        titleBarHidden = true;
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (!titleBarHidden) {
            TextView title = text("会话", 18);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        ScrollView scroll = new ScrollView(getActivity());
        rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        root.addView(scroll);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads the rows from the chat client. */
    public void refresh() {
        if (rows == null || getActivity() == null) {
            return;
        }
        rows.removeAllViews();
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (c.getLastMessage() != null) {
                list.add(c);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        for (EMConversation c : list) {
            rows.addView(row(c));
        }
    }

    private View row(EMConversation conversation) {
        String id = conversation.conversationId();
        String name = id;
        String avatar = null;
        if (conversation.isGroup()) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
            if (group != null) {
                name = group.getGroupName();
            }
        } else if (EaseUI.getInstance().getUserProfileProvider() != null) {
            EaseUser user = EaseUI.getInstance().getUserProfileProvider().getUser(id);
            if (user != null) {
                name = user.getNick() != null ? user.getNick() : id;
                avatar = user.getAvatar();
            }
        }
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(16, 16, 16, 16);
        ImageView avatarView = new ImageView(getActivity());
        avatarView.setImageResource(android.R.drawable.sym_def_app_icon);
        avatarView.setTag(avatar);
        row.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(getActivity());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(16, 0, 0, 0);
        texts.addView(text(name, 16));
        EMMessage last = conversation.getLastMessage();
        texts.addView(text(last.getBody().getMessage(), 13));
        row.addView(texts);
        row.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onListItemClicked(conversation);
            }
        });
        return row;
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(getActivity());
        t.setText(s);
        t.setTextSize(sp);
        t.setPadding(8, 8, 8, 8);
        return t;
    }
}
