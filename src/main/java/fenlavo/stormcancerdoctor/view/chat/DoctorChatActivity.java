/*
 * Reuses ChatActivity's layout and flow, but takes the peer from the doctorId and doctorName
 * extras instead of the patient ones.
 */
package fenlavo.stormcancerdoctor.view.chat;

import com.hyphenate.easeui.EaseConstant;

/**
 * 与医生单聊
 */
public class DoctorChatActivity extends ChatActivity {

    @Override
    protected void initChat() {
        showChat(EaseConstant.CHATTYPE_SINGLE, getIntent().getStringExtra("doctorId"), getIntent().getStringExtra("doctorName"));
    }
}
