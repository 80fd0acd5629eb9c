/*
 * Opens the logged-in doctor's profile from the Me tab, checks its name, hospital, department and
 * specialty, and edits the "good at" field. Saving sends the doctor's id and the new text as
 * "domain", and the profile shows it on return.
 */
package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

import standin.ServerStandIn;

/** My profile opened from the me tab's profile row; editing "good at" saves it and shows it. */
public class DoctorDetailTest extends AppTestCase {

    @Test
    public void showsProfileAndSavesAnEditedField() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.rl_me).performClick();
        // The profile is loaded by getByDoctorId, which is awaited before the screen's texts are
        // read.
        awaitCall("eh.doctor", "getByDoctorId");
        Activity detail = driver.settle(2000);
        assertEquals(DoctorDetailActivity.class, detail.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("张明"));
        assertTrue(driver.texts().contains("示范市第一人民医院"));
        assertTrue(driver.texts().contains("心内科"));
        assertTrue(driver.texts().contains("高血压、冠心病"));

        detail.findViewById(R.id.preference_good_at).performClick();
        Activity edit = driver.settle(1000);
        assertEquals(EditInfoActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.multiline)).setText("心律失常");
        // The save button is the title bar's right text in the shared edit screen.
        edit.findViewById(com.hyphenate.easeui.R.id.righttext).performClick();
        awaitCall("eh.doctor", "updateDoctorByDoctorId");
        ServerStandIn.Request save = server.requests("eh.doctor", "updateDoctorByDoctorId").get(0);
        assertEquals(1001, save.args.get(0).get("doctorId").asInt());
        // The "good at" text is sent under the "domain" key.
        assertEquals("心律失常", save.args.get(0).get("domain").asText());
        assertEquals(DoctorDetailActivity.class, driver.settle(2000).getClass());
        // Back on the profile the new text is shown, so the edit is reflected without a manual
        // reload.
        assertTrue(driver.texts().toString(), driver.texts().contains("心律失常"));
    }
}
