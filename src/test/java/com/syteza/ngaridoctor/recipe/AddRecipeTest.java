package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** I2: the desk's add button opens the prescription form once the stand-in says the hospital allows prescribing. */
public class AddRecipeTest extends RecipeTestCase {

    private Activity openDesk() {
        return openFromHomeGrid("8");
    }

    @Test
    public void addButtonOpensFormOnlyWhereHospitalAllowsPrescribing() {
        server.setAnswer("eh.recipeService", "openRecipeOrNot", "{\"code\":200,\"msg\":\"\",\"body\":{\"result\":false,\"medicalFlag\":false}}");
        Activity desk = openDesk();
        desk.findViewById(R.id.right).performClick();
        awaitCall("eh.recipeService", "openRecipeOrNot");
        assertEquals(EprescribingActivity.class, driver.settle(1000).getClass());
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("抱歉，您所在医院暂不支持开处方业务。"));

        server.setAnswer("eh.recipeService", "openRecipeOrNot", null); // the data folder allows it
        desk.findViewById(R.id.right).performClick();
        awaitCalls("eh.recipeService", "openRecipeOrNot", 2);
        Activity form = driver.settle(3000);
        assertEquals(AddRecipeActivity.class, form.getClass());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("开处方", "常用方", "西药")));
    }
}
