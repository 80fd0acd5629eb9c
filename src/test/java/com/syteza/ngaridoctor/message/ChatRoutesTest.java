/*
 * Navigates ARouter paths straight from the logged-in app, without opening a chat. Each route must
 * land on the right screen and request the routed id from the server. The team route is navigated
 * from the PDF screen, so it runs while that screen is still up.
 */
package com.syteza.ngaridoctor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.inquire.RemotePDFActivity;
import com.syteza.ngaridoctor.me.GroupDetailExActivity;
import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/**
 * The routes the chats open: "/inquire/remotePDF" shows a sent PDF by its file id (downloaded from
 * the server), "/user/groupdetail" a team by its doctor id.
 */
public class ChatRoutesTest extends AppTestCase {

    @Test
    public void chatRoutesOpenThePdfAndTheTeam() {
        Activity home = logInAsDoctor();
        ARouter.getInstance().build("/inquire/remotePDF").withString("fileID", "f-3301").navigation(home);
        Activity pdf = driver.settle(3000);
        assertEquals(RemotePDFActivity.class, pdf.getClass());
        // awaitCall matches service and method names; the download is matched by a request path
        // ending in the file id instead, polled for up to five seconds at 100 ms idles.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && server.requests().stream().noneMatch(r -> r.path.endsWith("f-3301"))) {
            driver.idle(100);
        }
        // Asserted again after the loop, since the loop also ends on timeout; the message lists
        // every recorded request.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.path.endsWith("f-3301")));
        assertTrue(driver.texts().toString(), driver.texts().contains("查看PDF"));

        ARouter.getInstance().build("/user/groupdetail").withInt("doctorId", 1001).navigation(pdf);
        assertEquals(GroupDetailExActivity.class, driver.settle(3000).getClass());
        awaitCall("eh.doctor", "getByDoctorId");
        // The routed doctor id is looked for in the raw request body, which the failure message
        // shows.
        assertTrue(server.requests("eh.doctor", "getByDoctorId").get(0).body, server.requests("eh.doctor", "getByDoctorId").get(0).body.contains("1001"));
    }
}
