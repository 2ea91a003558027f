package com.hyphenate.easeui;

/**
 * Stand-in for the EaseUI kit's EaseConstant (the app's util.Constant extends it): the argument keys and
 * chat types EaseChatFragment reads. Not the vendor's code.
 */
public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
}
