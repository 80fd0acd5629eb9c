package com.normeno.videochat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.j.ToastHelper;
import com.normeno.R;
import com.normeno.call.CallManager;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.VideoBusinessType;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.moduleservice.VideoChatService;

/**
 * Registered with ARouter under "/video/videochatservice": starts a video session through the
 * video screen. Once the screen is up, the doctor joins room roomID (password orgName) with the
 * session's data (busId userId, type businessType); type "1" is a talk, any other a meeting.
 */
@Route(path = "/video/videochatservice")
public class VideoChatServiceImpl implements VideoChatService {

    @Override
    public void startActivity(Context mContext, final String roomID, final String userId, final String orgName, Integer businessType) {
        final CallManager callClient = VideoCallManager.getInstance().callClient;
        if (callClient.isOffHook()) {
            ToastHelper.showShortResource(R.string.ngr_consult_toast_videochating_retry);
            return;
        }
        callClient.setOffHook(true);
        final CommonDataBean data = new CommonDataBean();
        data.busId = userId;
        data.type = businessType == null ? null : String.valueOf(businessType);
        final ConnectionInfo.BussType bussType = VideoBusinessType.TALK.getType().equals(data.type)
                ? ConnectionInfo.BussType.TYPE_TALK : ConnectionInfo.BussType.TYPE_MEETCLINIC;
        Context context = mContext instanceof Activity ? mContext : ActivityStack.getTopActivity();
        NemoVideoActivity.start(context, Intent.FLAG_ACTIVITY_NEW_TASK, new NemoVideoActivity.ActivityCallback() {
            @Override
            public void onReady() {
                callClient.joinCall(AppSession.doctor.getName(), roomID, orgName, data, bussType);
            }
        });
    }

    @Override
    public void init(Context context) {
    }
}
