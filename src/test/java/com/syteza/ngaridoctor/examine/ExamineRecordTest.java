package com.syteza.ngaridoctor.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.recipe.RecipeTestCase;

import java.util.Arrays;

import org.junit.Test;

/** The home grid's exam entry opens the exam and lab-test request lists. */
public class ExamineRecordTest extends RecipeTestCase {

    @Test
    public void gridOpensExamAndLabTestRequests() {
        Activity screen = openFromHomeGrid("7");
        assertEquals(ExamineRecordActivity.class, screen.getClass());
        awaitCall("eh.checkRequest", "findCheckListV2");
        awaitCall("eh.labRecordService", "findLabRecordListByDoctorIdAndStatus");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "王五", "胸部CT平扫", "待检查", "门诊楼三楼放射科")));
        assertTrue(server.requests("eh.checkRequest", "findCheckListV2").get(0).body.contains("1001"));
    }
}
