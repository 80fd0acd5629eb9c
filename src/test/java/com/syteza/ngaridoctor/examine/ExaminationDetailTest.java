package com.syteza.ngaridoctor.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syteza.ngaridoctor.recipe.RecipeTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.Test;

/** J4: a row of the exam request list opens the request's detail with its cancel button. */
public class ExaminationDetailTest extends RecipeTestCase {

    private static ListView examList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof ExaminationItemAdapter) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = examList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rowOpensRequestDetail() {
        Activity list = openFromHomeGrid("7");
        awaitCall("eh.checkRequest", "findCheckListV2");
        examList(list.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.layout_item).performClick();
        assertEquals(ExaminationDetailActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.checkRequest", "getDetailByCheckRequestId");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "检查预约单", "王五", "男", "胸部CT平扫", "胸部", "肺部感染", "状态：待检查", "取消检查")));
        assertTrue(server.requests("eh.checkRequest", "getDetailByCheckRequestId").get(0).body.contains("701"));
        touchText("取消检查");
        assertEquals(ExamineCancleActivity.class, driver.settle(2000).getClass());
    }

    @Test
    public void examMessageOpensRequestDetail() {
        assertEquals(ExaminationDetailActivity.class, openSystemMessage(7, "检查", "检查预约成功", "王五的胸部CT平扫已预约", 701).getClass());
        awaitCall("eh.checkRequest", "getDetailByCheckRequestId");
        assertTrue(driver.texts().toString(), driver.texts().contains("胸部CT平扫"));
    }
}
