package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's EMCallBack: the result callback of login and logout.
 * Written from this app's callers; not the vendor's code.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
