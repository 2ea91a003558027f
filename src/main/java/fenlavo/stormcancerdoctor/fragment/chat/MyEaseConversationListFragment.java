/*
 * Uses the easeui conversation list screen without any changes.
 */
package fenlavo.stormcancerdoctor.fragment.chat;

import com.hyphenate.easeui.ui.EaseConversationListFragment;

public class MyEaseConversationListFragment extends EaseConversationListFragment {
}
