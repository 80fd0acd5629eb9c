package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syteza.ngaridoctor.recipe.data.RecipeListAdapter;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** I5: a history row's button on the prescribing desk opens that patient's prescription history. */
public class HistoryRecipeTest extends RecipeTestCase {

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

    @Test
    public void rowOpensPatientsPrescriptionHistory() {
        Activity desk = openFromHomeGrid("8");
        awaitCall("eh.recipeListService", "findRecipesForDoctor");
        recipeList(desk.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.textview_histoy).performClick();
        assertEquals(HistoryRecipeActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.recipeListService", "findRecipeListByDoctorAndPatient");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("李四", "硝苯地平缓释片", "已完成")));
        assertTrue(server.requests("eh.recipeListService", "findRecipeListByDoctorAndPatient").get(0).body.contains("mpi002"));
    }
}
