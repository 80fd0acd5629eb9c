package com.syteza.ngaridoctor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.ngaridoctor.me.SettingsActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.Test;

/** The me tab shows the doctor's profile summary and how many services are open; its settings entry opens the settings. */
public class MeTabTest extends AppTestCase {

    @Test
    public void showsProfileSummaryAndOpenServices() {
        HomeActivity home = (HomeActivity) logInAsDoctor();
        home.selectTab(HomeActivity.TAB_ME);
        awaitCall("eh.unLoginSevice", "getByDoctorIdInUnLogin");
        awaitCall("eh.consultSetService", "getNumInfoOfConsultSet");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("张明"));
        assertTrue(texts.toString(), texts.contains("已开通2/5"));

        home.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class, driver.settle(2000).getClass());
    }
}
