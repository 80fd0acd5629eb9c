package com.syteza.ngaridoctor.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.normeno.videochat.IncomingCallActivity;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.UserGuidePermissionActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.xg.NotifyTransferActivity;
import com.valvirex.sdk.otf.NemoSDK;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * After the login one signalling socket registers at the stand-in and answers its
 * heartbeat; an invite pushed over it rings (挂断 and 接听 show under their buttons), and accepting
 * it opens one video screen in the room named with its password, which 挂断 leaves, closing the
 * screen; a video-call push opens the video screen through "/video/videochatservice" and joins its
 * room.
 */
public class VideoCallTest extends AppTestCase {

    private void awaitRtc(String part) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && server.rtcMessages().stream().noneMatch(m -> m.contains(part))) {
            driver.idle(100);
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
        assertTrue(server.rtcMessages().toString(), server.rtcMessages().stream().anyMatch(m -> m.contains(part)));
    }

    /** The word shows whole inside the window, under its button. */
    private static void assertWordUnder(Activity screen, String word, int button) {
        View text = findView(screen.getWindow().getDecorView(), TextView.class, word);
        Rect shown = new Rect();
        assertTrue(word, text.getGlobalVisibleRect(shown) && shown.height() == text.getHeight());
        View above = screen.findViewById(button);
        int[] at = new int[2];
        above.getLocationInWindow(at);
        assertTrue(word, shown.top >= at[1] + above.getHeight());
    }

    @Test
    public void signallingRegistersBeatsAndCarriesAnIncomingCall() {
        logInAsDoctor();
        awaitRtc("\"topic\":\"REG\"");
        assertTrue(server.rtcMessages().get(0), server.rtcMessages().get(0).contains("13800000001"));
        awaitRtc("\"topic\":\"pong\"");

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the ringtone
        Shadows.shadowOf(driver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server.rtcSend("{\"topic\":\"invite\",\"payload\":{\"sessionId\":\"s-77\",\"roomNumber\":\"9362\",\"roompwd\":\"5807\",\"type\":2,"
                + "\"outDoc\":{\"doctorId\":\"1004\",\"doctorName\":\"王磊\",\"userId\":\"13900000004\",\"tokenId\":\"4\"},"
                + "\"patient\":{\"patientName\":\"陈丽\",\"mobile\":\"13700000001\"}}}");
        Activity ringing = driver.settle(3000);
        assertEquals(IncomingCallActivity.class, ringing.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("王磊"));

        assertWordUnder(ringing, "挂断", R.id.hangup);
        assertWordUnder(ringing, "接听", R.id.acceptcall);
        touch(ringing.findViewById(R.id.acceptcall));
        awaitRtc("\"action\":\"join\"");
        server.rtcSend("{\"topic\":\"RTC\",\"payload\":{\"action\":\"otherPeer\",\"ssid\":\"s-77\",\"roomNumber\":\"9362\",\"roompwd\":\"5807\"}}");
        Activity video = driver.settle(3000);
        assertEquals(NemoVideoActivity.class, video.getClass());
        // the answered call is in the room the other peer names, with its password; 挂断 ends it and closes the screen
        assertEquals("9362", NemoSDK.getInstance().getRoomNumber());
        assertEquals("5807", NemoSDK.getInstance().getRoomPassword());
        touchText("挂断");
        assertFalse(NemoSDK.getInstance().isInCall());
        assertTrue(video.isFinishing());
        // one login keeps one signalling connection, so the call opened one video screen and none is left
        assertFalse(driver.settle(2000) instanceof NemoVideoActivity);
        assertEquals(server.rtcMessages().toString(), 1, server.rtcMessages().stream().filter(m -> m.contains("\"topic\":\"REG\"")).count());
    }

    @Test
    public void aVideoCallPushOpensTheVideoScreenAndJoinsTheRoom() {
        logInAsDoctor();
        awaitRtc("\"topic\":\"pong\"");
        String push = "{\"action_type\":1,\"activity\":\"VIDEOCALL\",\"aty_attr\":\"{\\\"callName\\\":\\\"8801\\\",\\\"videoCallId\\\":\\\"s-90\\\",\\\"password\\\":\\\"4321\\\",\\\"busid\\\":1}\"}";
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("xgscreen://com.syteza.ngaridoctor/notify?custom_content=" + Uri.encode(push)));
        tap.setClass(driver.app(), NotifyTransferActivity.class);
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        driver.start(tap);
        assertEquals(NemoVideoActivity.class, driver.settle(3000).getClass());
        awaitRtc("\"topic\":\"CONFERENCE_CALL\"");
        String call = server.rtcMessages().stream().filter(m -> m.contains("\"topic\":\"CONFERENCE_CALL\"")).findFirst().get();
        assertTrue(call, call.contains("\"busId\":\"s-90\"") && call.contains("\"type\":\"1\""));
        assertEquals("8801", NemoSDK.getInstance().getRoomNumber());
    }

    /** The call permission guide tells the way to the lock-screen permission and opens the app's settings. */
    @Test
    public void permissionGuideOpensTheAppSettings() {
        Activity home = logInAsDoctor();
        ARouter.getInstance().build("/video/user_guide_permission").navigation(home);
        Activity guide = driver.settle(2000);
        assertEquals(UserGuidePermissionActivity.class, guide.getClass());
        TextView hint = guide.findViewById(R.id.tv_hint1);
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("锁屏显示"));
        guide.findViewById(R.id.btn_jump_lock_manager).performClick();
        Intent settings = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + guide.getPackageName(), settings.getData().toString());
    }
}
