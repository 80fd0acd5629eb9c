/*
 * Checks the launch banner in two runs, each of which logs in once with a stubbed
 * findBannerByDoctorId answer and then relaunches. The first run taps the banner and follows its
 * link. The second run breaks the saved password first, so the relaunch's automatic login fails
 * and skipping the banner leads to the login screen. Both runs idle after login so that the banner
 * and its picture are kept before the relaunch.
 */
package com.syteza.ngaridoctor.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/**
 * The launch promotion. After a login the app keeps the server's launch banner (its picture
 * downloaded); at the next start, while the banner is in its dates, the launcher shows it over the
 * splash, and a tap opens its link; leaving the page goes home.
 */
public class EventTest extends AppTestCase {

    @Test
    public void keptPromotionShowsAtNextLaunchAndOpensItsLink() {
        // The banner's start and end bracket the present, so it counts as in its dates at the
        // relaunch.
        server.setAnswer("eh.bannerService", "findBannerByDoctorId", "{\"code\":200,\"msg\":\"\",\"body\":[{\"bannerId\":1,"
                + "\"bannerName\":\"义诊周\",\"photo\":\"promo1.png\",\"link\":\"https://promo.example/week.html\","
                + "\"content\":\"义诊周\",\"startDate\":\"2020-01-01 00:00:00\",\"endDate\":\"2099-12-31 23:59:59\"}]}");
        assertEquals(HomeActivity.class, logInAsDoctor().getClass());
        // Gives the app time to fetch the banner and download its picture before the relaunch.
        driver.idle(2000);

        Activity splash = driver.launch();
        // After this wait the splash screen must still be current, held there by the banner.
        driver.idle(1500);
        assertEquals(WelcomeGuideActivity.class, driver.current().getClass());
        assertNotNull(splash.findViewById(R.id.jump));
        // A tap anywhere on the banner opens EventJumpActivity with the banner's link as the link
        // extra.
        splash.findViewById(R.id.rootview).performClick();
        Activity page = driver.settle(1000);
        assertEquals(EventJumpActivity.class, page.getClass());
        assertEquals("https://promo.example/week.html", page.getIntent().getStringExtra("link"));

        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(HomeActivity.class, declineRatingPrompt().getClass());
    }

    @Test
    public void keptPromotionLeadsToLoginWhenSavedPasswordNoLongerWorks() {
        server.setAnswer("eh.bannerService", "findBannerByDoctorId", "{\"code\":200,\"msg\":\"\",\"body\":[{\"bannerId\":1,"
                + "\"bannerName\":\"义诊周\",\"photo\":\"promo1.png\",\"link\":\"https://promo.example/week.html\","
                + "\"content\":\"义诊周\",\"startDate\":\"2020-01-01 00:00:00\",\"endDate\":\"2099-12-31 23:59:59\"}]}");
        assertEquals(HomeActivity.class, logInAsDoctor().getClass());
        driver.idle(2000);
        LoginManager.getInstance().saveCredentials("13800000001", "old12345"); // the password was changed elsewhere since

        // Clears earlier requests so the wait below sees only the login made by this relaunch.
        server.clearRequests();
        Activity splash = driver.launch();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds until the relaunch's login request has an answer, so the
        // failed login has happened before the banner is skipped.
        while (System.currentTimeMillis() < end && server.requests().stream()
                .noneMatch(r -> r.path.endsWith("logon/login") && r.response != null)) {
            driver.idle(100);
        }
        driver.idle(1500);
        assertEquals(WelcomeGuideActivity.class, driver.current().getClass());
        assertNotNull(splash.findViewById(R.id.jump));
        splash.findViewById(R.id.jump).performClick();
        assertEquals(UserLoginActivity.class, driver.settle(2000).getClass());
    }
}
