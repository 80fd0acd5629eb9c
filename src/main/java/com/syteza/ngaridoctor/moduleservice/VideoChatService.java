/*
 * ARouter provider contract that starts a video session from a room ID, user ID, organisation name
 * and boxed Integer business type.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface VideoChatService extends IProvider {

    //发起视频会话 首次 二次
    void startActivity(Context mContext, String roomID, String userId, String orgName, Integer businessType);
}
