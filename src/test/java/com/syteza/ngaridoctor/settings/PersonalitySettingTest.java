package com.syteza.ngaridoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The service settings opened from the me tab's issue setting; a toggle saves the service set. */
public class PersonalitySettingTest extends AppTestCase {

    @Test
    public void showsPricesAndSavesAToggledService() throws java.io.IOException {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.issue_setting).performClick();
        Activity screen = driver.settle(2000);
        assertEquals(PersonalitySettingActivity.class, screen.getClass());
        awaitCall("eh.consultSetService", "getByIdForApp");
        assertEquals(1001, server.requests("eh.consultSetService", "getByIdForApp").get(0).args.get(0).asInt());
        assertTrue(driver.texts().toString(), driver.texts().contains("30 元"));
        assertTrue(driver.texts().contains("50 元"));
        assertEquals(0, server.requests("eh.consultSet", "addOrupdateConsultSet").size());

        // After the save the screen reloads the set: the server now holds the consultation on.
        String saved = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                "src/test/server-data/eh.consultSetService.getByIdForApp.json")), java.nio.charset.StandardCharsets.UTF_8);
        server.setAnswer("eh.consultSetService", "getByIdForApp", saved.replace("\"meetClinicStatus\":0", "\"meetClinicStatus\":1"));
        try {
            screen.findViewById(R.id.consultation).performClick();
            awaitCalls("eh.consultSetService", "getByIdForApp", 2);
        } finally {
            server.setAnswer("eh.consultSetService", "getByIdForApp", null);
        }
        assertEquals(1, server.requests("eh.consultSet", "addOrupdateConsultSet").size());
        assertEquals(1, server.requests("eh.consultSet", "addOrupdateConsultSet").get(0).args.get(0).get("meetClinicStatus").asInt());
        assertEquals(0, server.requests("eh.consultSet", "addOrupdateConsultSet").get(0).args.get(0).get("transferStatus").asInt());
    }

    /** A price field left holding only a decimal point is saved as 0 when the doctor goes back, as an empty one is. */
    @Test
    public void savesALoneDecimalPointAsZeroPrice() throws java.io.IOException {
        answerConsultSet("\"recipeConsultStatus\":0",
                "\"recipeConsultStatus\":1,\"recipeConsultPrice\":20.0,\"canModifyRecipeConsultPrice\":true");
        try {
            Activity recipe = openConsultSetRow(R.id.rl_recipe);
            assertEquals(EditRecipeConsultationActivity.class, recipe.getClass());
            ((EditText) recipe.findViewById(R.id.price)).setText(".");
            recipe.onBackPressed();
            awaitCall("eh.consultSet", "addOrupdateConsultSet");
            assertTrue(recipe.isFinishing());
        } finally {
            server.setAnswer("eh.consultSetService", "getByIdForApp", null);
        }
        assertEquals(0.0, server.requests("eh.consultSet", "addOrupdateConsultSet").get(0).args.get(0).get("recipeConsultPrice").asDouble(), 0);
    }

    /** A text-consultation price with a fraction is kept when the doctor opens its screen and goes back. */
    @Test
    public void keepsAFractionalTextConsultPrice() throws java.io.IOException {
        answerConsultSet("\"onLineConsultPrice\":30.0", "\"onLineConsultPrice\":12.5");
        try {
            Activity graphic = openConsultSetRow(R.id.rl_teletext);
            assertEquals(EditGraphicConsultationActivity.class, graphic.getClass());
            graphic.onBackPressed();
            awaitCall("eh.consultSet", "addOrupdateConsultSet");
        } finally {
            server.setAnswer("eh.consultSetService", "getByIdForApp", null);
        }
        assertEquals(12.5, server.requests("eh.consultSet", "addOrupdateConsultSet").get(0).args.get(0).get("onLineConsultPrice").asDouble(), 0);
    }

    /** Answers the consult settings with the stored set, its text {@code from} replaced by {@code to}. */
    private void answerConsultSet(String from, String to) throws java.io.IOException {
        String set = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                "src/test/server-data/eh.consultSetService.getByIdForApp.json")), java.nio.charset.StandardCharsets.UTF_8);
        server.setAnswer("eh.consultSetService", "getByIdForApp", set.replace(from, to));
    }

    /** Opens the consult settings from the Me tab and taps the row {@code rowId}. */
    private Activity openConsultSetRow(int rowId) {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.issue_setting).performClick();
        driver.settle(2000);
        awaitCall("eh.consultSetService", "getByIdForApp");
        driver.current().findViewById(rowId).performClick();
        return driver.settle(2000);
    }
}
