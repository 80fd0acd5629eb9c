package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The prescription form's common-recipe entry lists the doctor's templates; a long press deletes one at the server. */
public class CommonSideTest extends RecipeTestCase {

    @Test
    public void listsTemplatesAndDeletesOne() {
        openFromHomeGrid("8").findViewById(R.id.right).performClick();
        awaitCall("eh.recipeService", "openRecipeOrNot");
        Activity form = driver.settle(3000);
        assertEquals(AddRecipeActivity.class, form.getClass());
        awaitCall("eh.employment", "findEffEmpWithDrug");
        form.findViewById(R.id.llrigtht).performClick();
        Activity list = driver.settle(2000);
        assertEquals(CommonSideActivity.class, list.getClass());
        awaitCall("eh.commonRecipeService", "findCommonRecipeListExt");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("管理常用方", "高血压常用方")));
        RecyclerView recycler = (RecyclerView) findView(list.getWindow().getDecorView(), RecyclerView.class, null);
        assertEquals(2, recycler.getAdapter().getItemCount());

        recycler.getChildAt(0).performLongClick();
        driver.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("确定要删除此常用方吗"));
        findView(dialog.getWindow().getDecorView(), TextView.class, "确定").performClick();
        awaitCall("eh.commonRecipeService", "deleteCommonRecipe");
        assertTrue(server.requests("eh.commonRecipeService", "deleteCommonRecipe").get(0).body.contains("61"));
        assertEquals(1, recycler.getAdapter().getItemCount());
    }
}
