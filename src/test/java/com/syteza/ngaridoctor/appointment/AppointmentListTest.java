package com.syteza.ngaridoctor.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** Browse the appointments I made, from the home grid. */
public class AppointmentListTest extends AppTestCase {

    @Test
    public void listsAppointmentsIMade() {
        Activity screen = openFromHomeGrid("1");
        assertEquals(AppointmentActivity.class, screen.getClass());
        awaitCall("eh.appointRecord", "queryRequestAppointListWithMpiId");
        assertTrue(driver.texts().toString(), driver.texts().contains("赵六"));
        assertTrue(driver.texts().toString(), driver.texts().contains("待就诊"));
    }

    /** A hospital-system (offline) record sent to me whose hospital id holds letters: a tap opens nothing and crashes nothing. */
    @Test
    public void tapsOfflineRecordWithLetteredHospitalId() {
        Activity screen = openFromHomeGrid("1");
        tapText("发给我的");
        awaitCall("eh.appointRecord", "queryNewAppointRecordListWithMpiId");
        assertEquals(screen, tapInRowWithText("钱七", R.id.layout_item));
    }
}
