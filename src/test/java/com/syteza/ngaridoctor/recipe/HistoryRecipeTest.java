/*
 * Answers the desk's prescription list with two rows, the first with no patient object, and taps
 * each row's history button. Only the second tap may open HistoryRecipeActivity, and that screen
 * must then ask for the patient's prescriptions by the row's mpiId. The overridden list answer is
 * cleared after each test so other classes get the default list again.
 */
package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syteza.ngaridoctor.recipe.data.RecipeListAdapter;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.After;
import org.junit.Test;

/** A history row's button on the prescribing desk opens that patient's prescription history. */
public class HistoryRecipeTest extends RecipeTestCase {

    /**
     * Depth-first search of the view tree for the ListView backed by a RecipeListAdapter. It
     * returns the first match in child order, or null; other ListViews on the desk are skipped
     * because their adapter type differs.
     */
    private static ListView recipeList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof RecipeListAdapter) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = recipeList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @After
    public void restoreAnswers() {
        // Resetting with null keeps later tests from being served the two-row list set below.
        server.setAnswer("eh.recipeListService", "findRecipesForDoctor", null);
    }

    @Test
    public void rowOpensPatientsPrescriptionHistory() {
        // the data folder's row of 李四, after a row whose prescription carries no patient
        server.setAnswer("eh.recipeListService", "findRecipesForDoctor", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"recipe\":{\"recipeId\":902,\"recipeType\":1,\"clinicOrgan\":1,\"status\":2,\"showTip\":\"待审核\",\"recipeDrugName\":\"布洛芬缓释胶囊\",\"recipeShowTime\":\"2026-12-03 10:00:00\"}},"
                + "{\"recipe\":{\"recipeId\":901,\"recipeType\":1,\"clinicOrgan\":1,\"status\":2,\"showTip\":\"待审核\",\"recipeDrugName\":\"阿莫西林胶囊\",\"recipeShowTime\":\"2026-12-02 10:00:00\"},"
                + "\"patient\":{\"mpiId\":\"mpi002\",\"patientName\":\"李四\",\"patientSex\":\"2\",\"birthday\":\"1985-03-12\",\"signFlag\":false,\"patientTypeText\":\"医保\"}}]}");
        Activity desk = openFromHomeGrid("8");
        awaitCall("eh.recipeListService", "findRecipesForDoctor");
        ListView list = recipeList(desk.getWindow().getDecorView());
        // getChildAt counts the rows on screen, so index 0 is the first answer row, the one
        // without a patient, while the list is at its top.
        list.getChildAt(0).findViewById(R.id.textview_histoy).performClick(); // no patient: nothing to open
        // The desk still on top after settling shows that the patient-less row started nothing.
        assertEquals(desk, driver.settle(1000));
        list.getChildAt(1).findViewById(R.id.textview_histoy).performClick();
        assertEquals(HistoryRecipeActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.recipeListService", "findRecipeListByDoctorAndPatient");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("李四", "硝苯地平缓释片", "已完成")));
        // The mpiId in the body proves that the tapped second row, not the first, supplied the
        // patient.
        assertTrue(server.requests("eh.recipeListService", "findRecipeListByDoctorAndPatient").get(0).body.contains("mpi002"));
    }
}
