/*
 * Gives each group change callback declared here an empty body, so a subclass overrides only the
 * events it needs and inherits no-ops for the rest; being abstract, it is only used through such a
 * subclass.
 */
package com.hyphenate.easeui.ui;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMMucSharedFile;

/**
 * A group change listener that ignores every change; a subclass handles the ones it needs.
 */
public abstract class EaseGroupListener implements EMGroupChangeListener {

    /**
     * Empty, like each callback below, so an override loses nothing by not calling super.
     */
    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }

    @Override
    public void onMemberJoined(String groupId, String member) {
    }

    @Override
    public void onMemberExited(String groupId, String member) {
    }

    @Override
    public void onAnnouncementChanged(String groupId, String announcement) {
    }

    @Override
    public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
    }

    @Override
    public void onSharedFileDeleted(String groupId, String fileId) {
    }
}
