package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's EMConnectionListener: onConnected is called on the main looper
 * after each login; nothing here disconnects, so onDisconnected is only for the app's own use.
 * Written from this app's callers; not the vendor's code.
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
