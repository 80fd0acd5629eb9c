package com.syteza.ngaridoctor.welcome;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/**
 * The first-run slides. The launcher shows them when the build is a debug build
 * (Config.debugMode) and it has not yet recorded a finished run of itself; the next start goes to
 * the login screen.
 */
public class GuideTest extends AppTestCase {

    @Test
    public void firstRunShowsSlidesThenLoginAndOnlyOnce() {
        Config.debugMode = true;
        driver.launch();
        Activity guide = driver.settle(5000);
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(com.hyphenate.easeui.R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        driver.idle(500);
        guide.findViewById(R.id.button1).performClick();
        assertEquals(UserLoginActivity.class, driver.settle(2000).getClass());

        driver.launch();
        assertEquals(UserLoginActivity.class, driver.settle(5000).getClass());
    }
}
