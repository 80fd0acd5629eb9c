// Stand-in for the Easemob IM SDK (com.hyphenate): listener for the IM connection state.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
