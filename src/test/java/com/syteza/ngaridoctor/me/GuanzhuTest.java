package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** My followers, opened from the me tab: the total of doctors and patients; the patients tab loads my patients. */
public class GuanzhuTest extends AppTestCase {

    @Test
    public void showsFollowerCount() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.layout_fensi).performClick();
        Activity screen = driver.settle(2000);
        assertEquals(GuanzhuActivity.class, screen.getClass());
        awaitCall("eh.doctor", "getNumByDoctor");
        awaitCall("eh.relationDoctor", "findRelationPatientsWithPage");
        JsonNode args = server.requests("eh.relationDoctor", "findRelationPatientsWithPage").get(0).args;
        assertEquals("1001", args.get(0).asText());
        assertEquals(10, args.get(2).asInt()); // a page of ten, as the list pages by
        assertTrue(driver.texts().toString(), driver.texts().contains("3"));
    }
}
