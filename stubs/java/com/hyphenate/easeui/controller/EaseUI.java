package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for the EaseUI kit's EaseUI controller: holds the user profile provider that the conversation
 * list asks for names and avatars. Needs no init. Written from this app's callers; not the vendor's code.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private EaseUserProfileProvider userProfileProvider;

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProfileProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }
}
