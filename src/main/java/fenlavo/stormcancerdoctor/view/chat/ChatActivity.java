/*
 * Screen that hosts an EaseUI chat fragment for a one-to-one conversation. onCreate wires the back
 * button and then calls initChat, which subclasses override to choose which intent extras name the
 * peer. showChat sets the title and then adds the chat fragment only if the container is still
 * empty.
 */
package fenlavo.stormcancerdoctor.view.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.BaseActivity;

/**
 * 与患者单聊（DoctorChatActivity、ChatActivitys 复用本界面）
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        findViewById(R.id.btn_back_chatActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initChat();
    }

    /**
     * Uses the patientId and patientName extras; a missing name makes the title show the id.
     */
    protected void initChat() {
        showChat(EaseConstant.CHATTYPE_SINGLE, getIntent().getStringExtra("patientId"), getIntent().getStringExtra("patientName"));
    }

    /**
     * 标题显示名字（没有名字时显示id），下方放环信的聊天fragment
     */
    protected void showChat(int chatType, String userId, String title) {
        ((TextView) findViewById(R.id.tv_title_chatActivity)).setText(title != null ? title : userId);
        // After a configuration change the FragmentManager restores the existing chat fragment, so
        // adding another here would stack two chats in the same container.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_chat_chatActivity) != null) {
            return;
        }
        EaseChatFragment chatFragment = new EaseChatFragment();
        Bundle bundle = new Bundle();
        // The EaseUI fragment reads its chat type and peer id from these argument keys.
        bundle.putInt(EaseConstant.EXTRA_CHAT_TYPE, chatType);
        bundle.putString(EaseConstant.EXTRA_USER_ID, userId);
        chatFragment.setArguments(bundle);
        // commit is asynchronous, so the fragment is attached on a later pass of the main loop,
        // not at this line.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_chat_chatActivity, chatFragment).commit();
    }
}
