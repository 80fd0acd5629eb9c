/*
 * Opens a saved prescription from the e-prescribing desk's list and drives RecipeDetailActivity
 * through the states its status selects. Status 0 is an editable draft that is pre-reviewed and
 * then signed, 11 offers a resend to the hospital, -1 is signed again, and 2 opens read-only.
 * Every test goes through openDraft, which sets the one-row list answer and a chosen detail answer
 * and taps the row; restoreAnswers resets both afterwards. The guard tests check that a failed
 * pre-review, an empty drug list or a blank complaint stops the flow before any sign or save
 * request.
 */
package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** A saved prescription from the desk's list: its editable detail is edited, pre-reviewed, signed, then sent again to the hospital. */
public class RecipeDetailTest extends RecipeTestCase {

    /**
     * One row with recipeId 903. openDraft taps it by its patient name, and the detail answers
     * also use 903, which the request-body checks look for.
     */
    private static final String DRAFT_ROW = "{\"code\":200,\"msg\":\"\",\"body\":[{\"recipe\":{\"recipeId\":903,\"recipeType\":1,"
            + "\"clinicOrgan\":1,\"status\":0,\"showTip\":\"暂存\",\"recipeDrugName\":\"硝苯地平缓释片\",\"recipeShowTime\":\"2026-12-16 10:00:00\"},"
            + "\"patient\":{\"mpiId\":\"mpi001\",\"patientName\":\"王五\",\"patientSex\":\"1\",\"birthday\":\"1970-05-01\",\"signFlag\":false,\"patientTypeText\":\"自费\"}}]}";

    /** An editable type-4 Chinese-medicine draft with one herb, 当归, whose detail has no days. */
    private static final String HERB_DRAFT = detail(0, "暂存", "[{\"drugId\":901,\"drugName\":\"当归\","
            + "\"drugUnit\":\"g\",\"useDose\":10,\"useTotalDose\":10,\"memo\":\"先煎\"}]").replace("\"recipeType\":1", "\"recipeType\":4");

    /**
     * Default drug list: drug 801 for 14 days at 32.5, the same figure as totalMoney, price1 and
     * price2 in the three-argument form.
     */
    private static String detail(int status, String tips) {
        return detail(status, tips, "[{\"drugId\":801,\"drugName\":\"硝苯地平缓释片\",\"drugSpec\":\"30mg*7片\",\"drugUnit\":\"盒\",\"useDose\":1,"
                + "\"useDoseUnit\":\"片\",\"useTotalDose\":2,\"usingRate\":\"qd\",\"usingRateText\":\"每日一次\",\"usePathways\":\"po\","
                + "\"usePathwaysText\":\"口服\",\"useDays\":14,\"salePrice\":32.5}]");
    }

    /**
     * Builds a findRecipeAndDetailById answer. status is inserted unquoted as a number, tips
     * inside quotes (so it must contain no double quote or backslash), and drugs verbatim as the
     * recipedetails array. HERB_DRAFT turns the type into 4 by a text replace of the literal
     * "recipeType":1.
     */
    private static String detail(int status, String tips, String drugs) {
        return "{\"code\":200,\"msg\":\"\",\"body\":{\"recipe\":{\"recipeId\":903,\"mpiid\":\"mpi001\",\"recipeType\":1,\"recipeTypeText\":\"西药\","
                + "\"clinicOrgan\":1,\"clinicOrganText\":\"第一人民医院\",\"depart\":5,\"departText\":\"心内科\",\"doctor\":1001,"
                + "\"organDiseaseId\":\"I10.x00\",\"organDiseaseName\":\"高血压\",\"memo\":\"\",\"status\":" + status + ","
                + "\"createDate\":\"2026-12-16 10:00:00\",\"signDate\":\"2026-12-16 10:00:00\",\"totalMoney\":32.5,\"price1\":32.5,\"price2\":32.5},"
                + "\"patient\":{\"mpiId\":\"mpi001\",\"patientName\":\"王五\",\"patientSex\":\"1\",\"birthday\":\"1970-05-01\",\"signFlag\":false},"
                + "\"tips\":\"" + tips + "\",\"recipeExtend\":{\"mainDieaseDescribe\":\"头晕\",\"historyOfPresentIllness\":\"血压偏高\",\"handleMethod\":\"\"},"
                + "\"recipedetails\":" + drugs + "}}";
    }

    @After
    public void restoreAnswers() {
        // Resets both answers so later tests get the default list and detail.
        server.setAnswer("eh.recipeListService", "findRecipesForDoctor", null);
        server.setAnswer("eh.recipeService", "findRecipeAndDetailById", null);
    }

    @Test
    public void draftIsEditedReviewedSignedAndSentAgain() {
        // Status 0 with tip 暂存 gives an editable draft whose sign button first reads 智能预审, the
        // pre-review.
        Activity detail = openDraft(detail(0, "暂存"));
        assertEquals(RecipeDetailActivity.class, detail.getClass());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("处方单", "王五", "高血压", "硝苯地平缓释片", "头晕", "暂存", "智能预审")));
        assertTrue(server.requests("eh.recipeService", "findRecipeAndDetailById").get(0).body.contains("903"));

        ((EditText) detail.findViewById(R.id.et_main)).setText("头晕加重三天");
        ((EditText) detail.findViewById(R.id.et_action)).setText("低盐饮食");
        // The first tap on btnsign runs the pre-review; only after its answer does the same button
        // move on to signing.
        detail.findViewById(R.id.btnsign).performClick();
        awaitCall("eh.prescriptionService", "analysis");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("未发现用药问题", "签名确认")));

        // the hospital system did not take the signed prescription: the reloaded detail offers to send it again
        server.setAnswer("eh.recipeService", "findRecipeAndDetailById", detail(11, "医院确认失败"));
        detail.findViewById(R.id.btnsign).performClick();
        driver.idle(300);
        // Signing asks for confirmation, and its 是 button sends doSignRecipeExt.
        tapInDialog("是");
        awaitCall("eh.recipeSignService", "doSignRecipeExt");
        String sign = server.requests("eh.recipeSignService", "doSignRecipeExt").get(0).body;
        // The sign body must carry both typed fields, the untouched present illness, the diagnosis
        // code and the drug, so what is on screen is sent and not only the loaded detail.
        for (String entered : new String[]{"\"recipeId\":903", "头晕加重三天", "血压偏高", "低盐饮食", "I10.x00", "\"drugId\":801"}) {
            assertTrue(entered + " in " + sign, sign.contains(entered));
        }
        assertEquals("签名确认成功", driver.lastToast());
        // Two detail requests: the opening one and the reload after signing.
        awaitCalls("eh.recipeService", "findRecipeAndDetailById", 2);
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("医院确认失败", "王五", "硝苯地平缓释片", "重新签名")));

        // With status 11, the same button now sends prescription 903 to the hospital again.
        detail.findViewById(R.id.btnsign).performClick();
        awaitCall("eh.recipeSignService", "sendNewRecipeToHIS");
        assertTrue(server.requests("eh.recipeSignService", "sendNewRecipeToHIS").get(0).body.contains("903"));
        assertEquals("已重新提交医院系统", driver.lastToast());
    }

    /** A diagnosis and a drug removed from a draft are left out of what the pre-review analyses. */
    @Test
    public void preReviewAnalysesTheEditedDraft() {
        // Two drugs, 801 and 802; the steps below remove the diagnosis and drug 802 before the
        // pre-review.
        Activity detail = openDraft(detail(0, "暂存", "[{\"drugId\":801,\"drugName\":\"硝苯地平缓释片\",\"useDose\":1,\"useDays\":14},"
                + "{\"drugId\":802,\"drugName\":\"阿司匹林肠溶片\",\"useDose\":1,\"useDays\":7}]"));
        ((ViewGroup) detail.findViewById(R.id.flowlayout)).getChildAt(0).findViewById(R.id.imageview_arrow).performClick();
        // Climbs from the drug name to its ListView row, since the long press is made on the row
        // item.
        View row = findView(detail.getWindow().getDecorView(), TextView.class, "阿司匹林肠溶片");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.performLongClick();
        driver.idle(300);
        // Confirms the removal that the long press asks about.
        tapInDialog("确定");
        detail.findViewById(R.id.btnsign).performClick();
        awaitCall("eh.prescriptionService", "analysis");
        String analysed = server.requests("eh.prescriptionService", "analysis").get(0).body;
        // The pre-review body must keep 801 and lack both 802 and 高血压, the diagnosis removed
        // through the first flowlayout item's arrow.
        assertTrue(analysed, analysed.contains("\"drugId\":801") && !analysed.contains("\"drugId\":802") && !analysed.contains("高血压"));
    }

    /** A pre-review that fails leaves the button on the pre-review, so the draft is not signed unreviewed. */
    @Test
    public void failedPreReviewIsNotFollowedBySigning() {
        // Keeps the button so its label can be read after the failed call.
        Button sign = openDraft(detail(0, "暂存")).findViewById(R.id.btnsign);
        server.setAnswer("eh.prescriptionService", "analysis", "{\"code\":500,\"msg\":\"服务繁忙\",\"body\":null}");
        // finally restores the default analysis answer even if a wait inside fails, so later tests
        // get a normal pre-review.
        try {
            sign.performClick();
            awaitCall("eh.prescriptionService", "analysis");
            driver.idle(600);
        } finally {
            server.setAnswer("eh.prescriptionService", "analysis", null);
        }
        assertEquals("智能预审失败，请重试", driver.lastToast());
        // The label staying 智能预审 means the next tap repeats the pre-review instead of signing.
        assertEquals("智能预审", sign.getText().toString());
    }

    /** A draft without drugs is pre-reviewed but not signed: the code asks for a drug. */
    @Test
    public void draftWithoutDrugsIsNotSigned() {
        Activity detail = openDraft(detail(0, "暂存", "[]"));
        detail.findViewById(R.id.btnsign).performClick();
        awaitCall("eh.prescriptionService", "analysis");
        driver.idle(600);
        // After the pre-review, this second tap is the signing tap that is refused.
        detail.findViewById(R.id.btnsign).performClick();
        assertEquals("请选择处方药", driver.lastToast());
        assertEquals(0, server.requests("eh.recipeSignService", "doSignRecipeExt").size());
    }

    /** A draft whose chief complaint was cleared is not saved: the code asks for it and the detail stays open. */
    @Test
    public void draftWithBlankComplaintIsNotSaved() {
        Activity detail = openDraft(detail(0, "暂存"));
        ((EditText) detail.findViewById(R.id.et_main)).setText("");
        detail.findViewById(R.id.btnsave).performClick();
        driver.idle(600);
        assertEquals("请填写主诉", driver.lastToast());
        assertEquals(0, server.requests("eh.recipeService", "saveRecipeData").size());
        // The detail stays on top because the save was refused.
        assertEquals(detail, driver.settle(1000));
    }

    /** A prescription the pharmacist sent back (status -1) is signed again from its read-only detail. */
    @Test
    public void returnedPrescriptionIsSignedAgain() {
        // Status -1 with tip 审核未通过: one tap and the confirmation are enough to send
        // doSignRecipeExt.
        Activity detail = openDraft(detail(-1, "审核未通过"));
        detail.findViewById(R.id.btnsign).performClick();
        driver.idle(300);
        tapInDialog("是");
        awaitCall("eh.recipeSignService", "doSignRecipeExt");
        String sign = server.requests("eh.recipeSignService", "doSignRecipeExt").get(0).body;
        assertTrue(sign, sign.contains("\"recipeId\":903") && sign.contains("\"drugId\":801"));
    }

    /** A prescription awaiting the pharmacist, whose stored pre-review lists no medicines, opens read-only with its drug. */
    @Test
    public void prescriptionWithEmptyReviewOpens() {
        // The replace puts an empty medicines array just before recipedetails, giving a stored
        // pre-review with no entries.
        assertEquals(RecipeDetailActivity.class, openDraft(detail(2, "待审核").replace("\"recipedetails\"", "\"medicines\":[],\"recipedetails\"")).getClass());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("王五", "硝苯地平缓释片", "待审核")));
    }

    /** An editable type-4 Chinese-medicine draft opens with its herb, its usage, frequency and instruction rows hidden. */
    @Test
    public void chineseMedicineDraftOpensWithoutUsageRows() {
        Activity detail = openDraft(HERB_DRAFT);
        assertEquals(RecipeDetailActivity.class, detail.getClass());
        // 10g is the herb's dose joined to its unit, and (先煎) is its memo in parentheses.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("王五", "当归", "10g", "(先煎)")));
        // The usage, per-day and instruction rows must be hidden for type 4.
        for (int row : new int[]{R.id.linearLayout_usetype, R.id.linearLayout_perday, R.id.linearLayout_memo}) {
            assertEquals(View.GONE, detail.findViewById(row).getVisibility());
        }
    }

    /** A Chinese-medicine draft whose herbs are submitted again from the herb screen is saved with them. */
    @Test
    public void chineseMedicineDraftIsSavedWithItsHerbs() {
        Activity detail = openDraft(HERB_DRAFT);
        View herb = findView(detail.getWindow().getDecorView(), TextView.class, "当归");
        while (!(herb.getParent() instanceof RecyclerView)) herb = (View) herb.getParent();
        // The herb is a RecyclerView item, so the click goes to that item, found by climbing up
        // from the herb's name.
        herb.performClick();
        Activity herbs = driver.settle(2000);
        assertEquals(SearchChineseMedicineActivity.class, herbs.getClass());
        // Submitting the herb screen unchanged returns to the detail, whose save must then still
        // carry herb 901.
        herbs.findViewById(R.id.textview_submit).performClick();
        assertEquals(detail, driver.settle(1000));
        detail.findViewById(R.id.btnsave).performClick();
        awaitCall("eh.recipeService", "saveRecipeData");
        String saved = server.requests("eh.recipeService", "saveRecipeData").get(0).body;
        assertTrue(saved, saved.contains("\"drugId\":901"));
    }

    /** Opens 王五's row of the prescription list (home grid 8), whose detail the server answers with detailAnswer. */
    private Activity openDraft(String detailAnswer) {
        // Both answers are set before the desk opens, because the list and detail requests follow
        // the taps directly.
        server.setAnswer("eh.recipeListService", "findRecipesForDoctor", DRAFT_ROW);
        server.setAnswer("eh.recipeService", "findRecipeAndDetailById", detailAnswer);
        openFromHomeGrid("8");
        awaitCall("eh.recipeListService", "findRecipesForDoctor");
        // Taps the layout_item row around the patient's name.
        tapAroundText("王五", R.id.layout_item);
        awaitCall("eh.recipeService", "findRecipeAndDetailById");
        // Returns whichever activity is on top once things settle, so callers can check whether
        // the detail opened.
        return driver.settle(2000);
    }
}
