/*
 * Checks that home grid link "8" opens EprescribingActivity, that the desk asks for both the
 * doctor's renewal consults and the doctor's prescription list, and that the screen then shows the
 * desk's headings along with a patient and content from each of the two answers.
 */
package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import java.util.List;

import org.junit.Test;

/** The home grid's e-prescribing entry opens the desk with the renewal consults and the prescription history. */
public class EprescribingTest extends RecipeTestCase {

    @Test
    public void gridOpensRenewalConsultsAndHistory() {
        Activity desk = openFromHomeGrid("8");
        assertEquals(EprescribingActivity.class, desk.getClass());
        awaitCall("consult.consultService", "findRecipeConsultAndPatientByDoctorId");
        awaitCall("eh.recipeListService", "findRecipesForDoctor");
        List<String> texts = driver.texts();
        // The whole text list is the failure message, so a missing heading prints everything that
        // was on screen.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("电子处方", "复诊", "历史处方")));
        assertTrue(texts.contains("张三"));
        assertTrue(texts.contains("复诊续方：高血压用药"));
        assertTrue(texts.contains("李四"));
        assertTrue(texts.contains("阿莫西林胶囊"));
    }
}
