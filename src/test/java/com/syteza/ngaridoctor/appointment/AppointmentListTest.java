package com.syteza.ngaridoctor.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** D10: browse the appointments I made, from the home grid. */
public class AppointmentListTest extends AppTestCase {

    @Test
    public void listsAppointmentsIMade() {
        Activity screen = openFromHomeGrid("1");
        assertEquals(AppointmentActivity.class, screen.getClass());
        awaitCall("eh.appointRecord", "queryRequestAppointListWithMpiId");
        assertTrue(driver.texts().toString(), driver.texts().contains("赵六"));
        assertTrue(driver.texts().toString(), driver.texts().contains("待就诊"));
    }
}
