/*
 * Covers the health-education articles: the list and search reached from 更多 then 患教, and the 资讯
 * tab with its article kinds and a profession's list filtered by a disease tag. It also covers
 * reading an article, collecting and uncollecting it, the collection list and sharing with picked
 * patients. Article content is fetched by HTTP paths under /api.php/App, which gets finds by path
 * and whose query strings are checked. Collecting and sharing go through service calls whose
 * arguments are checked by position. openArticles and openArticle start each test from a fresh
 * login.
 */
package com.syteza.ngaridoctor.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import standin.ServerStandIn;

/**
 * The health-education articles from the home grid's "更多" -> "患教": the list and search,
 * an article, collecting it and the collection, sharing it with patients;
 * the home's "资讯" tab with its article kinds and a profession's filtered list.
 */
public class ArticlesTest extends AppTestCase {

    /**
     * Logs in, taps 更多 and then 患教, and returns the list screen once its first getArticlelist_v2
     * request is recorded. Callers can therefore read that request at index 0.
     */
    private Activity openArticles() {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        tapText(home, "更多");
        tapText(driver.settle(2000), "患教");
        Activity articles = driver.settle(3000);
        awaitPath("/api.php/App/getArticlelist_v2");
        return articles;
    }

    /**
     * Opens the list and then the article 高血压患者的日常饮食. It returns the detail after its
     * collect-state check, so collect buttons show their real state. The article's id is 801 in
     * the asserts below.
     */
    private Activity openArticle() {
        openArticles();
        tapText("高血压患者的日常饮食");
        Activity detail = driver.settle(3000);
        awaitCall("eh.informationService", "isOrNotCollect");
        return detail;
    }

    /**
     * Every recorded request whose path equals the given one, in recording order. Unlike
     * server.requests(service, method), it matches by HTTP path, which the article API uses.
     */
    private List<ServerStandIn.Request> gets(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).toList();
    }

    @Test
    public void browsesTheDoctorsProfessionAndSearches() throws Exception {
        Activity articles = openArticles();
        assertEquals(SelectArticleActivity.class, articles.getClass());
        // The list is asked for category 9 with the doctor's profession code 03.
        assertTrue(gets("/api.php/App/getArticlelist_v2").get(0).query.contains("catid=9&professionCode=03"));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("内科", "高血压患者的日常饮食", "冠心病的运动康复")));

        // Action 0 is the list screen's search action.
        tapAction(0); // the search action
        Activity search = driver.settle(2000);
        assertEquals(SearchArticleActivity.class, search.getClass());
        // Clearing the log makes the search's request the first getArticlelist_v2 entry, so get(0)
        // below is not the earlier list load.
        server.clearRequests();
        EditText input = search.findViewById(R.id.edtsearch);
        input.setText("饮食");
        // Only the ACTION_DOWN of Enter is dispatched, and the search must start on it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitPath("/api.php/App/getArticlelist_v2");
        // The query is URL-encoded, so it is decoded as UTF-8 before looking for the Chinese tag.
        String query = URLDecoder.decode(gets("/api.php/App/getArticlelist_v2").get(0).query, StandardCharsets.UTF_8);
        assertTrue(query, query.contains("tag=饮食"));
        assertTrue(driver.texts().toString(), driver.texts().contains("高血压患者的日常饮食"));
    }

    @Test
    public void browsesTheArticleKindsAndFiltersAProfessionsList() {
        Activity home = logInAsDoctor();
        // The 资讯 tab loads the organ config and a first article list. Both are awaited before
        // their queries are read.
        home.findViewById(R.id.home_tab_information).performClick();
        awaitPath("/api.php/App/getOrganConfig");
        awaitPath("/api.php/App/getArticlelist_v2");
        assertTrue(gets("/api.php/App/getOrganConfig").get(0).query.contains("organid=1"));
        // The first kind asks for category 8 with typeid 31 and onlyorgan=0.
        assertTrue(gets("/api.php/App/getArticlelist_v2").get(0).query.contains("catid=8&onlyorgan=0&typeid=31"));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("行业资讯", "患教文章", "冠心病的运动康复")));

        server.clearRequests();
        tapText("患教文章");
        awaitPath("/api.php/App/getArticlelist_v2");
        // Switching to 患教文章 changes the query to category 9 and typeid 32 and adds the doctor's
        // profession 03.
        assertTrue(gets("/api.php/App/getArticlelist_v2").get(0).query.contains("catid=9&onlyorgan=0&typeid=32&docProfession=03"));
        tapText("心血管内科");
        ProfessionArticlesActivity list = (ProfessionArticlesActivity) driver.settle(3000);
        awaitPath("/api.php/App/getTagslist");
        // The log is not cleared between the tap and this check, so the profession request for
        // code 0301 is still recorded.
        assertTrue(gets("/api.php/App/getProfessionlist").get(0).query.contains("professionCode=0301"));
        server.clearRequests();
        // 全部疾病 opens the activity's tagPopup. A tag is picked inside its content view and then
        // confirmed with 确定.
        tapText("全部疾病");
        findView(list.tagPopup.getContentView(), TextView.class, "高血压").performClick();
        findView(list.tagPopup.getContentView(), TextView.class, "确定").performClick();
        awaitPath("/api.php/App/getArticlelist_v2");
        // The filtered list keeps professionCode 0301 and adds the picked tag's diseaseid d11.
        assertTrue(gets("/api.php/App/getArticlelist_v2").get(0).query.contains("professionCode=0301&diseaseid=d11"));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("高血压", "高血压患者的日常饮食")));
    }

    @Test
    public void readsAnArticle() {
        Activity detail = openArticle();
        assertEquals(ArticleDetailWebViewActivity.class, detail.getClass());
        awaitPath("/api.php/App/getArticle"); // its answer brings the like count
        // The article request's query must begin with the article id 801 followed by the doctor id
        // 1001.
        assertTrue(gets("/api.php/App/getArticle").get(0).query.startsWith("aid=801&doctorID=1001"));
        assertEquals("高血压患者的日常饮食", ((TextView) detail.findViewById(R.id.lbltitel)).getText().toString());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("资讯详情", "收藏文章", "8", "分享给患者")));
    }

    @Test
    public void collectsAndUncollectsAndListsTheCollection() {
        openArticle();
        tapText("收藏文章");
        awaitCall("eh.informationService", "saveInfoCollection");
        // saveInfoCollection takes an object as its first argument, whose informationId must be
        // 801.
        assertEquals(801, server.requests("eh.informationService", "saveInfoCollection").get(0).args.get(0).get("informationId").asInt());
        assertTrue(driver.texts().toString(), driver.texts().contains("取消收藏"));
        tapText("取消收藏");
        awaitCall("eh.informationService", "deleteInformation");
        // deleteInformation carries the article id as its second argument, not inside an object.
        assertEquals(801, server.requests("eh.informationService", "deleteInformation").get(0).args.get(1).asInt());
        assertTrue(driver.texts().toString(), driver.texts().contains("收藏文章"));

        // Finishing the detail and settling brings back a screen that shows 我的收藏.
        driver.current().finish();
        driver.settle(1000);
        tapText("我的收藏");
        assertEquals(CollectionArticleActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.informationService", "getArticleBydoctorId");
        // The collection is fetched by doctor id as text, and its answer lists an article other
        // than the one just uncollected.
        assertEquals("1001", server.requests("eh.informationService", "getArticleBydoctorId").get(0).args.get(0).asText());
        assertTrue(driver.texts().toString(), driver.texts().contains("糖尿病足的预防"));
    }

    @Test
    public void sharesAnArticleWithThePatientsPicked() {
        openArticle();
        tapText("分享给患者");
        assertEquals(ArticleShareSettingActivity.class, driver.settle(2000).getClass());
        // Sending with nobody picked only shows 请选择患者, and no shareInformation request may go out.
        tapText("发送"); // no patient picked yet
        assertEquals("请选择患者", driver.lastToast());
        assertTrue(server.requests("eh.informationService", "shareInformation").isEmpty());

        tapText("选择患者");
        assertEquals(ArticleShareToPatientActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.patientService", "findAllConcernedPatientForFollow");
        tapText("赵敏");
        tapText("确定");
        driver.settle(2000);
        // 已选1人 reports how many patients were picked and confirmed.
        assertTrue(driver.texts().toString(), driver.texts().contains("已选1人"));
        tapText("发送");
        awaitCall("eh.informationService", "shareInformation");
        ServerStandIn.Request share = server.requests("eh.informationService", "shareInformation").get(0);
        // Argument 5 holds the picked mpiIds as a JSON array. Argument 7 is an object with the
        // article id as text under infoId.
        assertEquals("[\"p601\"]", share.args.get(5).toString());
        assertEquals("801", share.args.get(7).get("infoId").asText());
        assertEquals("分享成功", driver.lastToast());
        assertEquals(ArticleDetailWebViewActivity.class, driver.settle(1000).getClass());
    }

    @Test
    public void sharesWithAPatientWhenNoneCameByScanCode() {
        // The scancode group is null and the only patient is under other.
        server.setAnswer("eh.patientService", "findAllConcernedPatientForFollow", "{\"code\":200,\"msg\":\"\",\"body\":{\"scancode\":null,"
                + "\"other\":[{\"mpiId\":\"p602\",\"patientName\":\"钱伟\",\"patientSex\":\"1\",\"birthday\":\"1975-03-12\"}]}}");
        try {
            openArticle();
            tapText("分享给患者");
            driver.settle(2000);
            tapText("选择患者");
            assertEquals(ArticleShareToPatientActivity.class, driver.settle(2000).getClass());
            awaitCall("eh.patientService", "findAllConcernedPatientForFollow");
            tapText("钱伟");
            tapText("确定");
            driver.settle(2000);
            tapText("发送");
            awaitCall("eh.informationService", "shareInformation");
            ServerStandIn.Request share = server.requests("eh.informationService", "shareInformation").get(0);
            assertEquals("[\"p602\"]", share.args.get(5).toString());
            // A null scancode group must not turn argument 6 into an empty array or a list.
            assertTrue(share.args.get(6).toString(), share.args.get(6).isNull()); // no one left out
        } finally {
            server.setAnswer("eh.patientService", "findAllConcernedPatientForFollow", null);
        }
    }
}
