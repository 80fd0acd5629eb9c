/*
 * Opens the inpatient appointment list through home grid entry "20", waits for
 * queryRequestInhospListWithMpiId and checks that a row for 周八 with the diagnosis 肺炎 shows. No
 * server answer is changed, so the rows come from the server's default answer.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** Browse my inpatient appointment requests, from the home grid. */
public class HosAppointListTest extends AppTestCase {

    @Test
    public void listsMyInpatientRequests() {
        Activity screen = openFromHomeGrid("20");
        assertEquals(HosAppointActivity.class, screen.getClass());
        awaitCall("ts.transferService", "queryRequestInhospListWithMpiId");
        assertTrue(driver.texts().toString(), driver.texts().contains("周八"));
        assertTrue(driver.texts().toString(), driver.texts().contains("肺炎"));
    }
}
