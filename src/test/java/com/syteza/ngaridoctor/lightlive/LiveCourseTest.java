package com.syteza.ngaridoctor.lightlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCourseTest extends AppTestCase {

    static final String GRID = "{\"code\": 200, \"msg\": \"\", \"body\": ["
            + "{\"boxTxt\": \"直播课程\", \"boxLink\": \"27\", \"linkType\": \"3\", \"boxIcon\": \"\", \"used\": true, \"orderNum\": 1}]}";

    @Test
    public void explore() throws Exception {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", GRID);
        try {
            Activity rooms = openFromHomeGrid("27");
            awaitCall("live.liveCourseService", "findAppCourseList");
            System.out.println("SCREEN " + rooms.getClass() + " " + driver.texts());
            driver.screenshot(new File("target/l2.png"));
            tapRowWithText("高血压用药课");
            Activity preview = driver.settle(2000);
            awaitCall("live.liveCourseService", "getAppLiveCourseInfo");
            System.out.println("SCREEN " + preview.getClass() + " " + driver.texts());
            driver.screenshot(new File("target/l4.png"));
            tapAction(0);
            driver.idle(500);
            android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(driver.app()).getLatestPopupWindow();
            findView(popup.getContentView(), android.widget.TextView.class, "分享给咨询患者").performClick();
            Activity share = driver.settle(2000);
            awaitCall("consult.consultService", "findUnfinishedConsultForShareLiveCourse");
            System.out.println("SCREEN " + share.getClass() + " " + driver.texts());
            driver.screenshot(new File("target/l4b.png"));
            tapText("发送");
            System.out.println("TOAST " + driver.lastToast());
            tapRowWithText("李华  男  58岁");
            tapText("发送");
            awaitCall("eh.informationService", "shareInformation");
            System.out.println("SCREEN " + driver.settle(1000).getClass() + " " + driver.texts() + " " + driver.lastToast());
        } finally {
            server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
            server.requests().forEach(r -> System.out.println("REQ " + r));
        }
    }
}
