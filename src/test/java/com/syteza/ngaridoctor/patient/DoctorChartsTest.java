package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.charts.DoctorBrandListActivity;
import com.syteza.ngaridoctor.patient.charts.DoctorBrandWebActivity;
import com.syteza.ngaridoctor.patient.charts.DoctorHompageActivty;
import com.syteza.ngaridoctor.patient.http.response.DoctorTheme;
import com.syteza.ngaridoctor.patient.charts.DoctorsChartsActivity;

import org.junit.Test;

/** The doctor rankings (grid code 18) list the ranked doctors; a like reaches the server once, and a row opens that doctor's homepage. */
public class DoctorChartsTest extends PatientTestCase {

    /** The doctor's own ranking heads the list and fills the small screen: scroll to the others. */
    private void scrollToRanking() {
        ((android.support.v7.widget.RecyclerView) findView(driver.current().getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class, null)).scrollToPosition(2);
        driver.idle(500);
    }

    private View row(String name) {
        View view = findView(driver.current().getWindow().getDecorView(), TextView.class, name);
        while (view.getId() != R.id.list_item) view = (View) view.getParent();
        return view;
    }

    @Test
    public void likesARankedDoctorAndOpensHisHomepage() {
        Activity charts = openFromPatientGrid("18");
        assertEquals(DoctorsChartsActivity.class, charts.getClass());
        awaitCall("eh.rankingbasicsService", "queryRankbasics");
        awaitCalls("eh.rankingInfoService", "queryRankIngInfo", 2);
        scrollToRanking();
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("以下医院的排行展示", "王磊 内科", "管理值 95")));

        row("王磊 内科").findViewById(R.id.fram_like).performClick();
        awaitCall("eh.rankingInfoService", "rankThumbsUp");
        String args = server.requests("eh.rankingInfoService", "rankThumbsUp").get(0).args.toString();
        assertTrue(args, args.contains("1004") && args.contains("1001"));
        assertEquals("6", ((TextView) row("王磊 内科").findViewById(R.id.tv_likeValue)).getText().toString());
        // a second like the same day is refused
        driver.idle(600);
        row("王磊 内科").findViewById(R.id.fram_like).performClick();
        assertEquals("今天已经点过赞啦", driver.lastToast());

        driver.idle(600);
        row("王磊 内科").performClick();
        assertEquals(DoctorHompageActivty.class, driver.settle(1000).getClass());
    }

    /** A doctor who is not on the ranking still heads the list with his own row, marked as not ranked. */
    @Test
    public void showsTheDoctorNotRankedWhenHeIsNotOnTheRanking() {
        server.setAnswer("eh.rankingInfoService", "queryRankIngInfo", "{\"code\":200,\"msg\":\"\",\"body\":{\"status\":true,\"code\":200,\"message\":\"\",\"result\":[]}}");
        try {
            openFromPatientGrid("18");
            awaitCalls("eh.rankingInfoService", "queryRankIngInfo", 2);
            driver.idle(500);
            assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("未上榜", "管理值 0")));
        } finally {
            server.setAnswer("eh.rankingInfoService", "queryRankIngInfo", null);
        }
    }

    /** The ranked doctor's homepage offers his brand themes; one is opened and shared to WeChat, which is not installed here. */
    @Test
    public void browsesAndSharesABrandTheme() {
        openFromPatientGrid("18");
        awaitCalls("eh.rankingInfoService", "queryRankIngInfo", 2);
        scrollToRanking();
        row("王磊 内科").performClick();
        driver.settle(1000);
        awaitCall("eh.doctorthemeService", "queryDoctortheme");
        assertTrue(server.requests("eh.doctorthemeService", "queryDoctortheme").get(0).args.toString().contains("1004"));
        tapText("品牌宣传");
        Activity list = driver.settle(1000);
        assertEquals(DoctorBrandListActivity.class, list.getClass());
        awaitCalls("eh.doctorthemeService", "queryDoctortheme", 2);
        ((View) list.findViewById(R.id.iv_pic).getParent()).performClick();
        Activity web = driver.settle(1000);
        assertEquals(DoctorBrandWebActivity.class, web.getClass());
        assertEquals("王磊医生的高血压管理", ((DoctorTheme) web.getIntent().getSerializableExtra("doctorTheme")).theme);
        tapAction(0);
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().containsAll(java.util.List.of("微信好友", "朋友圈")));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_weixin).performClick();
        // the share waits for the doctor's picture, which Glide decodes on its own thread
        long end = System.currentTimeMillis() + 10000;
        while (driver.lastToast() == null && System.currentTimeMillis() < end) driver.idle(100);
        assertEquals("您还未安装微信客户端", driver.lastToast());
    }
}
