// Stand-in for the Easemob IM SDK (com.hyphenate.chat): group management; groups are not kept by the stand-in.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
        // No groups are stored locally.
    }
}
