package com.syteza.ngaridoctor.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.normeno.videochat.IncomingCallActivity;
import com.normeno.videochat.NemoVideoActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * P5 and G1: after the login the signalling socket registers at the stand-in and answers its
 * heartbeat; an invite pushed over it rings, and accepting it joins the call and opens the video
 * screen.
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

    @Test
    public void signallingRegistersBeatsAndCarriesAnIncomingCall() {
        logInAsDoctor();
        awaitRtc("\"topic\":\"REG\"");
        assertTrue(server.rtcMessages().get(0), server.rtcMessages().get(0).contains("13800000001"));
        awaitRtc("\"topic\":\"pong\"");

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the ringtone
        Shadows.shadowOf(driver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server.rtcSend("{\"topic\":\"invite\",\"payload\":{\"sessionId\":\"s-77\",\"roomNumber\":\"9100\",\"roompwd\":\"1234\",\"type\":2,"
                + "\"outDoc\":{\"doctorId\":\"1004\",\"doctorName\":\"王磊\",\"userId\":\"13900000004\",\"tokenId\":\"4\"},"
                + "\"patient\":{\"patientName\":\"陈丽\",\"mobile\":\"13700000001\"}}}");
        Activity ringing = driver.settle(3000);
        assertEquals(IncomingCallActivity.class, ringing.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("王磊"));

        ringing.findViewById(R.id.acceptcall).performClick();
        awaitRtc("\"action\":\"join\"");
        server.rtcSend("{\"topic\":\"RTC\",\"payload\":{\"action\":\"otherPeer\",\"ssid\":\"s-77\",\"roomNumber\":\"9100\",\"roompwd\":\"1234\"}}");
        assertEquals(NemoVideoActivity.class, driver.settle(3000).getClass());
    }
}
