package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** M3: a doctor I follow, opened from the me tab's list: the profile, follow and unfollow. */
public class DoctorIntroduceTest extends AppTestCase {

    private static final String LI_HUA = "{\"code\":200,\"msg\":\"\",\"body\":{\"doctorId\":2002,\"name\":\"李华\",\"proTitleText\":\"主任医师\","
            + "\"organText\":\"示范市第一人民医院\",\"departmentText\":\"神经内科\",\"organProfessionText\":\"神经内科\",\"domain\":\"脑卒中康复\",\"teams\":false,\"expert\":false}}";

    @Test
    public void followsAndUnfollowsAnotherDoctor() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.layout_guanzhu).performClick();
        assertEquals(MyRelationDoctorActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.doctorRelationDoctor", "findRelationDoctorListStart");
        server.setAnswer("eh.doctor", "getByDoctorId", LI_HUA);
        try {
            tapText("李华");
            Activity screen = driver.settle(2000);
            assertEquals(DoctorIntroduceActivity.class, screen.getClass());
            awaitCall("eh.doctorRelationDoctor", "getRelationDoctorFlag");
            assertEquals("[1001,2002]", server.requests("eh.doctorRelationDoctor", "getRelationDoctorFlag").get(0).args.toString());
            assertTrue(driver.texts().toString(), driver.texts().contains("脑卒中康复"));
            assertTrue(driver.texts().contains("36"));

            server.setAnswer("eh.doctorRelationDoctor", "getRelationDoctorFlag", "{\"code\":200,\"msg\":\"\",\"body\":true}");
            tapText("关注");
            awaitCall("eh.doctorRelationDoctor", "addRelationDoctor");
            assertEquals("[1001,2002]", server.requests("eh.doctorRelationDoctor", "addRelationDoctor").get(0).args.toString());
            assertTrue(driver.texts().toString(), driver.texts().contains(screen.getString(R.string.cancel)));

            // Unfollowing asks first.
            server.setAnswer("eh.doctorRelationDoctor", "getRelationDoctorFlag", null);
            tapText(screen.getString(R.string.cancel));
            assertTrue(driver.dialogTexts().contains(screen.getString(R.string.cancel_focus1)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitCall("eh.doctorRelationDoctor", "delByDoctorIdAndRelationDoctorId");
            assertEquals("[1001,2002]", server.requests("eh.doctorRelationDoctor", "delByDoctorIdAndRelationDoctorId").get(0).args.toString());
            assertTrue(driver.texts().toString(), driver.texts().contains("关注"));
        } finally {
            server.setAnswer("eh.doctor", "getByDoctorId", null);
            server.setAnswer("eh.doctorRelationDoctor", "getRelationDoctorFlag", null);
        }
    }
}
