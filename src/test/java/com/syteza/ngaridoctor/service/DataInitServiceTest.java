/*
 * Logs in once and checks that the startup calls were all sent, with their results kept in Config,
 * DoctorTagStore and AppSession. It then relaunches to check which calls repeat. Requests are
 * cleared between the two launches, so the second set of counts covers only the relaunch: the tags
 * are fetched again, once, and no welcome message is sent.
 */
package com.syteza.ngaridoctor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.Arrays;

import org.junit.Test;

/**
 * After a login DataInitService loads the doctor's data from the server and keeps it (URLs and
 * service phone, tags, organ and its area, practice address); the welcome message goes once per user.
 */
public class DataInitServiceTest extends AppTestCase {

    @Test
    public void loginLoadsAndKeepsTheDoctorsDataAndWelcomesOnce() throws Exception {
        assertEquals(HomeActivity.class, logInAsDoctor().getClass());
        // Idling gives the startup calls time to go out before the list is checked.
        driver.idle(2000);
        for (String call : Arrays.asList("eh.unLoginSevice.getParams", "eh.urlResourceService.getTeachUrl",
                "eh.relationLabel.findRelationLabelByDoctorId", "eh.organ.getOgranAddrArea", "eh.organ.getByOrganId",
                "eh.employment.getUnEmptyEmployment", "eh.bannerService.findBannerByDoctorId",
                "eh.bussDescription.queryDescriptionList", "eh.sessionDetail.addWelcomeMessage")) {
            // r.name() is matched against the service and method joined by a dot, as in each
            // listed string.
            assertTrue(call, server.requests().stream().anyMatch(r -> call.equals(r.name())));
        }
        String params = server.requests("eh.unLoginSevice", "getParams").get(0).response;
        // The phone is compared with the customerTel of the answer actually recorded, so the check
        // follows whatever that answer held.
        assertEquals(new ObjectMapper().readTree(params).path("body").path("customerTel").asText(), Config.servicePhone);
        assertTrue(new DoctorTagStore(driver.app()).getDoctorTag().contains("高血压"));
        assertEquals("示范市第一人民医院", AppSession.getInstance().organ.getName());
        assertEquals("示范市", AppSession.getInstance().addrArea.getAddrAreaText());
        assertEquals("门诊楼3楼心内科", AppSession.getInstance().defaultEmploymentAddr.getClinicRoomAddr());

        server.clearRequests();
        driver.launch();
        assertEquals(HomeActivity.class, declineRatingPrompt().getClass());
        driver.idle(2000);
        assertEquals(1, server.requests("eh.relationLabel", "findRelationLabelByDoctorId").size());
        assertEquals(0, server.requests("eh.sessionDetail", "addWelcomeMessage").size());
    }
}
