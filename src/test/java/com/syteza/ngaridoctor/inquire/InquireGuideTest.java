/*
 * Checks the inquiry entry when the doctor's consult service is still closed: the grid leads to
 * the guide screen, and the guide's commit button leads to quick setup. Each test makes the stub
 * server report the service as not open, logs in, waits for the home grid to load and taps the
 * first grid item. The tests then read the texts on screen. The second test also gives fractional
 * prices and checks they are shown as given.
 */
package com.syteza.ngaridoctor.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** With the inquiry service not yet open, the grid's inquiry entry leads to the guide and on to the quick setup. */
public class InquireGuideTest extends AppTestCase {

    @After
    public void restoreStatus() {
        // Runs after every test, because the first test sets the status answer outside any try
        // block and would otherwise leave later tests seeing a closed service.
        server.setAnswer("eh.consultSetService", "findDoctorConsultionStatus", null);
    }

    @Test
    public void guideOpensQuickSetupWithPrices() {
        // A false consultionOpenFlag is what sends the grid tap to the guide instead of the
        // inquiry list.
        server.setAnswer("eh.consultSetService", "findDoctorConsultionStatus",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"consultionOpenFlag\":false,\"consultAmount\":0,\"consultionHaveFlag\":false}}");
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        assertTrue(gridItem(home.getWindow().getDecorView(), "0").performClick());
        awaitCall("eh.consultSetService", "findDoctorConsultionStatus");
        Activity guide = driver.settle(3000);
        assertEquals(InquireGuideActivity.class, guide.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("开通问诊服务"));

        // The guide's commit button is the path into quick setup.
        guide.findViewById(R.id.btnCommit).performClick();
        Activity set = driver.settle(3000);
        assertEquals(SimpleSetActivity.class, set.getClass());
        awaitCall("eh.consultSetService", "getSimpleSetByDoctorId");
        // This test sets no setup answer, so the 30 元 price comes from the server's standing
        // getSimpleSetByDoctorId answer.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("问诊服务设置", "30 元", "个性化设置未开启")));
        // an open service ends the guide
        assertTrue(guide.isFinishing() || guide.isDestroyed());
    }

    /** Prices with a fraction show as set, not cut to the whole number. */
    @Test
    public void quickSetupShowsFractionalPrices() {
        server.setAnswer("eh.consultSetService", "findDoctorConsultionStatus",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"consultionOpenFlag\":false,\"consultAmount\":0,\"consultionHaveFlag\":false}}");
        // 29.9 and 49.5 must show as "29.9 元" and "49.5 元"; if the price were cut to a whole
        // number, the screen would read "29 元" and the check would fail.
        server.setAnswer("eh.consultSetService", "getSimpleSetByDoctorId", "{\"code\":200,\"msg\":\"\",\"body\":{\"doctorId\":1001,"
                + "\"onLineStatus\":1,\"onLineConsultPrice\":29.9,\"appointStatus\":1,\"appointConsultPrice\":49.5,"
                + "\"professorConsultShowFlag\":false,\"professorConsultStatus\":0}}");
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.scratchableService", "getScratchableOfDoctor");
            assertTrue(gridItem(home.getWindow().getDecorView(), "0").performClick());
            awaitCall("eh.consultSetService", "findDoctorConsultionStatus");
            // The front activity at this point is the guide, so its commit button is tapped
            // directly.
            driver.settle(3000).findViewById(R.id.btnCommit).performClick();
            assertEquals(SimpleSetActivity.class, driver.settle(3000).getClass());
            awaitCall("eh.consultSetService", "getSimpleSetByDoctorId");
            assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("29.9 元", "49.5 元")));
        } finally {
            // Clearing the answer in finally keeps the fractional prices from leaking into other
            // tests, even when an assertion fails.
            server.setAnswer("eh.consultSetService", "getSimpleSetByDoctorId", null);
        }
    }
}
