/*
 * Drives the prescription desk reached through home grid entry "8". Its add button first calls
 * openRecipeOrNot, which either keeps the doctor on the desk with a refusal dialog or opens the
 * prescription form. fillForm is the shared path that fills the form with a picked patient, a
 * common diagnosis and a dosed drug. The two tests then either run the pre-review and signing or
 * save a draft, and each checks the submitted body for every entered value.
 */
package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The desk's add button opens the prescription form once the stand-in says the hospital allows prescribing. */
public class AddRecipeTest extends RecipeTestCase {

    /**
     * Grid entry 8 is the prescription desk.
     */
    private Activity openDesk() {
        return openFromHomeGrid("8");
    }

    @Test
    public void addButtonOpensFormOnlyWhereHospitalAllowsPrescribing() {
        // With result false, the first tap leaves the desk open and shows the refusal in a dialog.
        server.setAnswer("eh.recipeService", "openRecipeOrNot", "{\"code\":200,\"msg\":\"\",\"body\":{\"result\":false,\"medicalFlag\":false}}");
        Activity desk = openDesk();
        desk.findViewById(R.id.right).performClick();
        awaitCall("eh.recipeService", "openRecipeOrNot");
        assertEquals(EprescribingActivity.class, driver.settle(1000).getClass());
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("抱歉，您所在医院暂不支持开处方业务。"));

        server.setAnswer("eh.recipeService", "openRecipeOrNot", null); // the data folder allows it
        desk.findViewById(R.id.right).performClick();
        // awaitCalls with 2 counts both taps, because the first call is still recorded.
        awaitCalls("eh.recipeService", "openRecipeOrNot", 2);
        Activity form = driver.settle(3000);
        assertEquals(AddRecipeActivity.class, form.getClass());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("开处方", "常用方", "西药")));
    }

    /** From the desk's add button: patient from the picker, a common diagnosis, a drug dosed on the code's keyboard; returns the form. */
    private Activity fillForm() {
        // Each test starts from a fresh desk, so fillForm passes the openRecipeOrNot check with
        // the default answer.
        Activity desk = openDesk();
        desk.findViewById(R.id.right).performClick();
        awaitCall("eh.recipeService", "openRecipeOrNot");
        Activity form = driver.settle(3000);
        form.findViewById(R.id.ll_choosePatient).performClick();
        driver.settle(1000);
        awaitCall("eh.remoteOperationRecordsService", "findHistoryPatients");
        assertEquals(SelectPatientForEprescring.class, driver.current().getClass());
        tapText("陈方");
        awaitCall("eh.requiredFieldService", "patientIsCompletelyByMpiId");
        assertEquals(form, driver.settle(1000));
        tapInDialog("是"); // the confirmed-patient warning
        form.findViewById(R.id.llzhenduan).performClick();
        driver.settle(1000);
        awaitCall("eh.diseasService", "findCommonDiseasByDoctorAndOrganId");
        tapRowWithText("高血压");
        form.findViewById(R.id.lladdmedicine).performClick();
        awaitCall("eh.commonRecipeService", "checkCommonRecipeExist");
        assertEquals(MedicationNameActivity.class, driver.settle(1000).getClass());
        driver.current().findViewById(R.id.llsearch).performClick();
        driver.settle(1000);
        ((android.widget.EditText) driver.current().findViewById(R.id.edtsearchcontent)).setText("拜新");
        // Setting the search text is enough to start the drug search; no search button is pressed.
        awaitCall("eh.drugList", "findDrugListsByNameOrCodePageStaitc");
        tapText("拜新同 30mg*7片/盒");
        Activity dosing = driver.settle(1000);
        assertEquals(AddMedicineActivity.class, dosing.getClass());
        dosing.findViewById(R.id.btnConfirm).performClick();
        // Confirming before any dose is entered is refused with a toast.
        assertEquals("请输入药品剂量", driver.lastToast());
        dosing.findViewById(R.id.etEachDose).performClick();
        driver.idle(300);
        // The dose 2 is typed on the app's own keyboard; the total then shows as 3 盒, the value
        // later sent as useTotalDose 3.0 next to useDose 2.0.
        pressKey(dosing, '2');
        assertTrue(driver.texts().toString(), driver.texts().contains("3 盒"));
        // the drug's details and back: the dosing form keeps its ten remark chips and the dose
        dosing.findViewById(R.id.llDrugName).performClick();
        assertEquals(MedicineDetailActivity.class, driver.settle(1000).getClass());
        driver.current().finish();
        assertEquals(dosing, driver.settle(1000));
        assertEquals(10, ((android.view.ViewGroup) dosing.findViewById(R.id.flowlayout)).getChildCount());
        assertTrue(driver.texts().toString(), driver.texts().contains("3 盒"));
        dosing.findViewById(R.id.btnConfirm).performClick();
        assertEquals(form, driver.settle(1000));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("陈方", "高血压", "硝苯地平缓释片", "x3盒")));
        return form;
    }

    /** The filled form, pre-review, then signing. */
    @Test
    public void writesPrescriptionAndSignsIt() {
        Activity form = fillForm();
        form.findViewById(R.id.btn_save).performClick();
        // Saving is refused with a toast while et_main is empty.
        assertEquals("请填写主诉", driver.lastToast());
        ((android.widget.EditText) form.findViewById(R.id.et_main)).setText("头晕一周");
        ((android.widget.EditText) form.findViewById(R.id.et_history)).setText("血压偏高");
        driver.idle(600); // the button ignores a second tap within half a second
        form.findViewById(R.id.btn_save).performClick();
        // The first accepted tap runs the analysis pre-review; the same button then reads 签名, and
        // a second tap signs.
        awaitCall("eh.prescriptionService", "analysis");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("未发现用药问题", "签名")));
        form.findViewById(R.id.btn_save).performClick();
        driver.idle(300);
        tapInDialog("是");
        awaitCall("eh.recipeSignService", "doSignRecipeExt");
        String sign = server.requests("eh.recipeSignService", "doSignRecipeExt").get(0).body;
        // Each entered or derived value must appear in the raw request body, not in the parsed
        // arguments.
        for (String entered : new String[]{"p501", "高血压", "I10.x00", "头晕一周", "\"drugId\":801", "\"useDose\":2.0", "\"useTotalDose\":3.0", "tid"}) {
            assertTrue(entered + " in " + sign, sign.contains(entered));
        }
        assertEquals("签名确认成功", driver.lastToast());
        assertEquals(RecipeDetailActivity.class, driver.settle(2000).getClass());
    }

    /** The filled form saved as a draft ("暂存") reaches the stand-in and closes the form. */
    @Test
    public void savesFilledFormAsDraft() {
        Activity form = fillForm();
        ((android.widget.EditText) form.findViewById(R.id.et_main)).setText("头晕一周");
        ((android.widget.EditText) form.findViewById(R.id.et_history)).setText("血压偏高");
        // textview_save saves without the pre-review or signing.
        form.findViewById(R.id.textview_save).performClick();
        awaitCall("eh.recipeService", "saveRecipeData");
        String saved = server.requests("eh.recipeService", "saveRecipeData").get(0).body;
        // Unlike the sign body, the draft body must also carry the history text 血压偏高.
        for (String entered : new String[]{"p501", "高血压", "I10.x00", "头晕一周", "血压偏高", "\"drugId\":801", "\"useDose\":2.0", "\"useTotalDose\":3.0"}) {
            assertTrue(entered + " in " + saved, saved.contains(entered));
        }
        // The draft save must make no sign request.
        assertEquals(0, server.requests("eh.recipeSignService", "doSignRecipeExt").size());
        // Saving closes the form and returns to the desk.
        assertEquals(EprescribingActivity.class, driver.settle(2000).getClass());
    }
}
