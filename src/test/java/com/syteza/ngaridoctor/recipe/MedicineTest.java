/*
 * Logs in with another mobile number, opens grid link "9" and waits for the auditPrescriptionOrNot
 * check. It then expects MedicineActivity with its catalogue title, a url extra carrying the login
 * name and an access token, and an audit request whose first argument is 1005.
 */
package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** A pharmacist's grid entry opens the drug catalogue page once the stand-in grants the audit right. */
public class MedicineTest extends RecipeTestCase {

    @Test
    public void pharmacistOpensDrugCatalogue() {
        Activity screen = openFromHomeGrid("13800000005", "9");
        awaitCall("eh.doctorService", "auditPrescriptionOrNot");
        // Settles again because the screen returned by openFromHomeGrid comes before the audit
        // answer has been handled.
        screen = driver.settle(2000);
        assertEquals(MedicineActivity.class, screen.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("药品目录"));
        String url = screen.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("un=13800000005") && url.contains("accessToken="));
        assertEquals("1005", server.requests("eh.doctorService", "auditPrescriptionOrNot").get(0).args.get(0).asText());
    }
}
