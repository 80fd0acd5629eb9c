/*
 * Opens the doctor's video lives from the home grid, creates a new live and opens an existing one.
 * The single test installs a home grid with box "16" and opens it. It checks that the list is
 * loaded for doctor 1001 and that submitting without a title is refused. It then checks the fields
 * sent by createLive and the page URL handed to the watch screen. The grid answer is handed null
 * again in finally, so other tests keep their own grid.
 */
package com.syteza.ngaridoctor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The doctor's video lives from the home grid (code 16): the list, a new live, watching one. */
public class LiveTest extends AppTestCase {

    /**
     * Grid answer with two used boxes, the video lives under link "16" and the live courses under
     * "27".
     */
    static final String GRID = "{\"code\": 200, \"msg\": \"\", \"body\": ["
            + "{\"boxTxt\": \"直播\", \"boxLink\": \"16\", \"linkType\": \"3\", \"boxIcon\": \"\", \"used\": true, \"orderNum\": 1},"
            + "{\"boxTxt\": \"直播课程\", \"boxLink\": \"27\", \"linkType\": \"3\", \"boxIcon\": \"\", \"used\": true, \"orderNum\": 2}]}";

    @Test
    public void listsCreatesAndWatchesLives() {
        // Set inside the test, not in @Before, and paired with the finally block below.
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", GRID);
        try {
            Activity list = openFromHomeGrid("16");
            assertEquals(LiveListActivity.class, list.getClass());
            awaitCall("eh.liveInfoService", "myLiveList");
            assertEquals(1001, server.requests("eh.liveInfoService", "myLiveList").get(0).args.get(0).asInt());
            assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("我的直播", "高血压防治直播", "未开始")));

            tapText("创建直播");
            Activity edit = driver.settle(2000);
            assertEquals(LiveEditActivity.class, edit.getClass());
            tapText("提交"); // no title yet
            // The empty-title message is accepted either as a dialog text or as the last toast.
            assertTrue(driver.dialogTexts().toString() + driver.lastToast(),
                    driver.dialogTexts().contains("请填写直播标题！") || "请填写直播标题！".equals(driver.lastToast()));
            ((EditText) edit.findViewById(R.id.ed_live_title)).setText("糖尿病饮食直播");
            ((EditText) edit.findViewById(R.id.ed_live_nemo_number)).setText("654321");
            tapText("提交");
            awaitCall("eh.liveInfoService", "createLive");
            JsonNode live = server.requests("eh.liveInfoService", "createLive").get(0).args.get(0);
            assertEquals("糖尿病饮食直播", live.get("title").asText());
            assertEquals("654321", live.get("nemoNumber").asText());
            assertEquals(LiveListActivity.class, driver.settle(2000).getClass());

            tapText("高血压防治直播");
            Activity show = driver.settle(2000);
            assertEquals(LiveShowActivity.class, show.getClass());
            // The watch screen gets its page through the "url" intent extra, built for live 71.
            assertEquals("http://127.0.0.1/live/71", show.getIntent().getStringExtra("url"));
        } finally {
            server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
        }
    }
}
