/*
 * Ties the consult module's lifecycle to the chat SDK's group events. onLogin registers a fresh
 * GroupListener with the group manager and first removes any earlier one, so this module keeps at
 * most one attached; onLogout removes it. When the current user is removed from a group or the
 * group is destroyed, the listener deletes that group's conversation and refreshes the
 * conversation list. A member leaving is only logged, and the other group callbacks do nothing.
 */
package com.syteza.ngaridoctor.consultation.groupevents;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.ui.EaseGroupListener;
import com.lidroid.xutils.util.LogUtils;

@Module("ngr_consult")
public class ConsultModule implements ModuleLifecycle {
    private GroupListener groupListener;

    @Override
    public void onCreate() {

    }

    @Override
    public void onLogin() {
        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }
        groupListener = new GroupListener();
        EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
    }

    @Override
    public void onLogout() {
        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
            // Clearing the field makes a second logout do nothing and lets the next onLogin skip
            // the removal.
            groupListener = null;
        }
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onRestore() {

    }

    class GroupListener extends EaseGroupListener {

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // The conversation is deleted before onResume, so the refreshed list no longer
            // contains it.
            ConversationListManager.deleteConversation(groupId);
            ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).onResume();
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            ConversationListManager.deleteConversation(groupId);
            ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).onResume();
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            LogUtils.e("consult :groupId: " + groupId + " member: " + member);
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
}
