/*
 * Covers other doctors' pages. The first test opens a followed doctor from the Me tab's list,
 * follows them and, after a confirmation, unfollows them. The second checks that a doctor with no
 * title, department or hospital still opens. The third opens a doctor from a new group chat's
 * members and follows the booking, referral and consultation rows. Where a test swaps the server's
 * answer for a doctor, flag or consult setting, it does so after the list screen has loaded and
 * hands null again in a finally block. Follow calls are checked as JSON arrays with my id, 1001,
 * before the other doctor's, 2002.
 */
package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import com.syteza.ngaridoctor.consultation.ConsultationRequestActivity;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.message.GroupChatMembersActivity;
import com.syteza.ngaridoctor.select.SelectAppointSource;
import com.syteza.ngaridoctor.transfer.TransferChooseDateActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A doctor I follow, opened from the me tab's list: the profile, follow and unfollow; a group chat member's page. */
public class DoctorIntroduceTest extends AppTestCase {

    /**
     * Profile answer for doctor 2002 with title, hospital, department, profession and "domain" all
     * filled.
     */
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
        // Set only after the followed list has loaded, so only the detail screen opened next gets
        // this profile.
        server.setAnswer("eh.doctor", "getByDoctorId", LI_HUA);
        try {
            tapText("李华");
            Activity screen = driver.settle(2000);
            assertEquals(DoctorIntroduceActivity.class, screen.getClass());
            awaitCall("eh.doctorRelationDoctor", "getRelationDoctorFlag");
            // The follow flag is asked with my id first and the other doctor's second.
            assertEquals("[1001,2002]", server.requests("eh.doctorRelationDoctor", "getRelationDoctorFlag").get(0).args.toString());
            assertTrue(driver.texts().toString(), driver.texts().contains("脑卒中康复"));
            assertTrue(driver.texts().contains("36"));

            // Once this answer is set, any flag check after the follow reports true. The button is
            // then expected to read the cancel string.
            server.setAnswer("eh.doctorRelationDoctor", "getRelationDoctorFlag", "{\"code\":200,\"msg\":\"\",\"body\":true}");
            tapText("关注");
            awaitCall("eh.doctorRelationDoctor", "addRelationDoctor");
            assertEquals("[1001,2002]", server.requests("eh.doctorRelationDoctor", "addRelationDoctor").get(0).args.toString());
            assertTrue(driver.texts().toString(), driver.texts().contains(screen.getString(R.string.cancel)));

            // Unfollowing asks first.
            server.setAnswer("eh.doctorRelationDoctor", "getRelationDoctorFlag", null);
            // Tapping the cancel text does not unfollow at once; it opens the cancel_focus1
            // confirmation first.
            tapText(screen.getString(R.string.cancel));
            assertTrue(driver.dialogTexts().contains(screen.getString(R.string.cancel_focus1)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitCall("eh.doctorRelationDoctor", "delByDoctorIdAndRelationDoctorId");
            assertEquals("[1001,2002]", server.requests("eh.doctorRelationDoctor", "delByDoctorIdAndRelationDoctorId").get(0).args.toString());
            // After the delete call the button reads "关注" again.
            assertTrue(driver.texts().toString(), driver.texts().contains("关注"));
        } finally {
            server.setAnswer("eh.doctor", "getByDoctorId", null);
            server.setAnswer("eh.doctorRelationDoctor", "getRelationDoctorFlag", null);
        }
    }

    /** A followed doctor whose title, department and hospital are not given still opens, without them. */
    @Test
    public void opensADoctorWithoutTitle() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.layout_guanzhu).performClick();
        driver.settle(2000);
        awaitCall("eh.doctorRelationDoctor", "findRelationDoctorListStart");
        // The body leaves out proTitleText, organText and departmentText, which LI_HUA has.
        server.setAnswer("eh.doctor", "getByDoctorId", "{\"code\":200,\"msg\":\"\",\"body\":{\"doctorId\":2002,\"name\":\"李华\",\"domain\":\"脑卒中康复\",\"teams\":false,\"expert\":false}}");
        try {
            tapText("李华");
            assertEquals(DoctorIntroduceActivity.class, driver.settle(2000).getClass());
            assertTrue(driver.texts().toString(), driver.texts().contains("脑卒中康复"));
        } finally {
            server.setAnswer("eh.doctor", "getByDoctorId", null);
        }
    }

    /** A doctor picked for a new group chat, opened from its members: the 预约, 转诊 and 会诊 rows open their screens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensAGroupMembersBookingReferralAndConsultation() throws Exception {
        HomeActivity home = (HomeActivity) logInAsDoctor();
        home.selectTab(HomeActivity.TAB_MESSAGE);
        awaitCall("eh.session", "querySessionList");
        tapText(home, "医生群聊");
        driver.settle(1000);
        tapText("发起群聊");
        driver.settle(1000);
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        // The doctor row text joins name and title with two spaces.
        tapText("王磊  副主任医师");
        // The confirm button carries the count of picked doctors, one here.
        tapText("确定(1)");
        assertEquals(GroupChatMembersActivity.class, driver.settle(1000).getClass());
        // The consult settings for doctor 1004 set transferStatus and meetClinicStatus to 1 while
        // the member's page is opened.
        server.setAnswer("eh.consultSet", "getById", "{\"code\":200,\"msg\":\"\",\"body\":{\"doctorId\":1004,\"transferStatus\":1,\"meetClinicStatus\":1}}");
        try {
            touchText("王磊");
            Activity page = driver.settle(2000);
            assertEquals(DoctorIntroduce2Activity.class, page.getClass());
            awaitCall("eh.consultSet", "getById");
        } finally {
            server.setAnswer("eh.consultSet", "getById", null);
        }
        // Written to a file under target after the page has opened.
        driver.screenshot(new File("target/m3-doctor2.png"));
        // Each entry pairs a row's text on the doctor page with the screen it must open.
        Object[][] rows = {{"预约", SelectAppointSource.class}, {"转诊", TransferChooseDateActivity.class}, {"会诊", ConsultationRequestActivity.class}};
        for (Object[] row : rows) {
            touchText((String) row[0]);
            Activity opened = driver.settle(2000);
            assertEquals(row[1], opened.getClass());
            // Each opened screen is finished and the doctor page checked to be in front again, so
            // the next row is tapped on that page.
            opened.finish();
            assertEquals(DoctorIntroduce2Activity.class, driver.settle(1000).getClass());
        }
    }
}
