/*
 * Group chat screen that reads the group id from the "userId" extra, looks up its name in the chat
 * client and opens the shared chat view for it.
 */
package fenlavo.stormcancerdoctor.fragment.team;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.EaseConstant;

import fenlavo.stormcancerdoctor.view.chat.ChatActivity;

/**
 * 群聊（chatType：2群聊，3聊天室；userId为群id）
 */
public class ChatActivitys extends ChatActivity {

    @Override
    protected void initChat() {
        String groupId = getIntent().getStringExtra("userId");
        // When the client has no such group, the title is passed as null.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        // Without a "chatType" extra, group chat is assumed.
        showChat(getIntent().getIntExtra("chatType", EaseConstant.CHATTYPE_GROUP), groupId, group != null ? group.getGroupName() : null);
    }
}
