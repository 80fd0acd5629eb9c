package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Looks up chat users through the profile provider of EaseUI.
 */
public class EaseUserUtils {

    /**
     * The known user with this name; a user the provider does not know yet comes back with only its
     * name set.
     */
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null ? null : provider.getUser(username);
        if (user == null) {
            user = new EaseUser(username);
            user.setNick(username);
        }
        return user;
    }
}
