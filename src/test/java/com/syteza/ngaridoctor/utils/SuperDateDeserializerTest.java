/*
 * Checks that JsonParse turns each date form the server sends into the expected Date. Plain fields
 * are read by the length of the text, and annotated fields by their own pattern and zone. Expected
 * values are built with SimpleDateFormat in the JVM's default zone, except the annotated start
 * date, which is read in GMT+8.
 */
package com.syteza.ngaridoctor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import eh.entity.base.Doctor;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.Patient;

/** Dates in the server's answers, read into entities through the app's own mapper. */
public class SuperDateDeserializerTest {

    /**
     * Parses in the default time zone, the same local time the mapper is expected to use for plain
     * fields.
     */
    private static Date local(String pattern, String text) throws Exception {
        return new SimpleDateFormat(pattern).parse(text);
    }

    @Test
    public void plainDateFieldsTakeEachServerFormByItsLength() throws Exception {
        JsonParse json = JsonParse.getInstance();
        assertEquals(local("yyyy-MM-dd", "1998-03-05"),
                json.getObjectFromJson("{\"doctorId\":1,\"starWorkDt\":\"1998-03-05\"}", Doctor.class).getStarWorkDt());
        // An English month form gives the same day as the ISO form.
        assertEquals(local("yyyy-MM-dd", "1998-03-05"),
                json.getObjectFromJson("{\"doctorId\":1,\"starWorkDt\":\"Mar 05, 1998\"}", Doctor.class).getStarWorkDt());
        // Spaces around the text are dropped before its form is chosen.
        assertEquals(local("yyyy-MM-dd HH:mm", "2010-07-01 09:15"),
                json.getObjectFromJson("{\"starWorkDt\":\" 2010-07-01 09:15 \"}", Doctor.class).getStarWorkDt());
        assertEquals(local("yyyy-MM-dd HH:mm:ss", "2010-07-01 09:15:30"),
                json.getObjectFromJson("{\"relationDate\":\"2010-07-01 09:15:30\"}", Patient.class).relationDate);
        // A JSON number is taken as milliseconds since the epoch.
        assertEquals(new Date(1262304000000L),
                json.getObjectFromJson("{\"relationDate\":1262304000000}", Patient.class).relationDate);
        // an unknown form reads as no date, and the rest of the entity still reads
        Doctor doctor = json.getObjectFromJson("{\"doctorId\":7,\"starWorkDt\":\"2010/07/01\"}", Doctor.class);
        assertNull(doctor.getStarWorkDt());
        assertEquals(Integer.valueOf(7), doctor.getDoctorId());
    }

    @Test
    public void annotatedFieldsUseTheirPatternAndZoneAndFallBackByLength() throws Exception {
        FollowPlan plan = JsonParse.getInstance().getObjectFromJson(
                "{\"startDate\":\"2024-03-05 08:30:00\",\"endDate\":\"2024-03-06\"}", FollowPlan.class);
        SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        beijing.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        assertEquals(beijing.parse("2024-03-05 08:30:00"), plan.getStartDate());
        // endDate, given only a date, is expected in local time, as the length rule reads it, not
        // in GMT+8.
        assertEquals(local("yyyy-MM-dd", "2024-03-06"), plan.getEndDate());
    }
}
