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

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The prescription form's common-recipe entry lists the doctor's templates; a long press deletes one at the server. */
public class CommonSideTest extends RecipeTestCase {

    @Test
    public void listsTemplatesAndDeletesOne() {
        Activity list = openTemplates();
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

    /** A pull to refresh empties the list while the reply is on its way; scrolling it then asks for no row that is gone. */
    @Test
    public void scrollsWhileARefreshLoads() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"commonRecipeId\":").append(70 + i).append(",\"commonRecipeName\":\"常用方").append(i).append("\",\"recipeType\":1}");
        }
        server.setAnswer("eh.commonRecipeService", "findCommonRecipeListExt", "{\"code\":200,\"msg\":\"\",\"body\":[" + rows + "]}");
        try {
            Activity list = openTemplates();
            RecyclerView recycler = (RecyclerView) findView(list.getWindow().getDecorView(), RecyclerView.class, null);
            assertEquals(15, recycler.getAdapter().getItemCount());
            server.setDelay("eh.commonRecipeService", "findCommonRecipeListExt", 2000);
            PtrFrameLayout frame = list.findViewById(R.id.rotate_header_list_view_frame);
            frame.setDurationToClose(0); // the header moves at once: its scroller's clock stands still
            frame.setDurationToCloseHeader(0); // while the looper runs the scroller's own posts
            frame.autoRefresh(); // as the doctor's pull does
            driver.idle(500);
            recycler.scrollBy(0, 300);
            awaitCalls("eh.commonRecipeService", "findCommonRecipeListExt", 2);
            driver.idle(2500);
        } finally {
            server.setDelay("eh.commonRecipeService", "findCommonRecipeListExt", 0);
            server.setAnswer("eh.commonRecipeService", "findCommonRecipeListExt", null);
        }
        assertTrue(driver.texts().toString(), driver.texts().contains("常用方0"));
    }

    /** Opens the common recipes from the prescription form (home grid 8) and waits for their list. */
    private Activity openTemplates() {
        openFromHomeGrid("8").findViewById(R.id.right).performClick();
        awaitCall("eh.recipeService", "openRecipeOrNot");
        Activity form = driver.settle(3000);
        assertEquals(AddRecipeActivity.class, form.getClass());
        awaitCall("eh.employment", "findEffEmpWithDrug");
        form.findViewById(R.id.llrigtht).performClick();
        Activity list = driver.settle(2000);
        assertEquals(CommonSideActivity.class, list.getClass());
        awaitCall("eh.commonRecipeService", "findCommonRecipeListExt");
        return list;
    }
}
