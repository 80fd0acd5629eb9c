/*
 * Connects the video feature to the module lifecycle. On login it stores a room name built from
 * the doctor's id in NemoSessionInfo.roomName and opens the signalling connection with the
 * doctor's mobile, login user id and urt value. On logout it calls getCallState(0) on the call
 * client and then closes that connection; the other hooks do nothing.
 */
package com.normeno.nemo;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;
import com.normeno.videochat.VideoCallManager;

@Module("ngr_video")
public class NemoModule implements ModuleLifecycle {

    @Override
    public void onCreate() {

    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onLogin() {
        NemoSessionInfo.roomName = "nemo_"+ AppSession.doctor.doctorId;

        VideoCallManager.getInstance().openSignalConnection(AppSession.doctor.getMobile(), String.valueOf(AppSession.getInstance().getLoginUser().getBody().getId()), String.valueOf(AppSession.doctor.getUrt()));
    }

    @Override
    public void onLogout() {
        VideoCallManager.getInstance().callClient.getCallState(0);
        VideoCallManager.getInstance().closeSignalConnection();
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
}
