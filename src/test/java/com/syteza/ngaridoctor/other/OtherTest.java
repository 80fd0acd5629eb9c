/*
 * Tests three separate app behaviours through the logged-in app: the rating prompt on a repeat
 * start, the screenshot preview with share and feedback, and the keep-alive services the home
 * screen starts. Preferences are seeded before login where the behaviour depends on launch
 * history, and changed server answers are restored in finally. Gallery answers the media-store
 * queries in the screenshot test. Registering it under MediaStore's authority and notifying the
 * images URI leads the app to the new file.
 */
package com.syteza.ngaridoctor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.SystemUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.me.ReplyCommentActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

import standin.ServerStandIn;

/** The rating prompt, a screenshot's preview and share, the keep-alive notification. */
public class OtherTest extends AppTestCase {

    /** On the second start of the same version the rating prompt shows; its feedback choice opens the feedback screen. */
    @Test
    public void promptsForRatingOnSecondStart() {
        // Recording the current version with a launch count of 1 makes this login the second start
        // of the same version.
        PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_VERSION, SystemUtils.getAppVersionName());
        PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_COUNT, 1);
        // The server holds no newer version.
        server.setAnswer("eh.versionControlEx", "checkVersion", "{\"code\":200,\"msg\":\"\",\"body\":{\"version\":\""
                + SystemUtils.getAppVersionName() + "\",\"updateStrategy\":1}}");
        Activity prompt;
        try {
            logInAsDoctor();
            // The version check is awaited before settling, so the screen taken next comes after
            // it.
            awaitCall("eh.versionControlEx", "checkVersion");
            prompt = driver.settle(2000);
        } finally {
            server.setAnswer("eh.versionControlEx", "checkVersion", null);
        }
        assertEquals(MarkActivity.class, prompt.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("给我们提意见"));
        assertTrue(driver.texts().contains("去评分"));
        tapText("给我们提意见");
        assertEquals(ReplyCommentActivity.class, driver.settle(2000).getClass());
        assertTrue(prompt.isFinishing());
        // Shown once only.
        assertTrue(PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_MARK_PROMPTED, false));
    }

    /** The gallery as the system holds it: its newest image is the screenshot just taken. */
    public static class Gallery extends ContentProvider {
        /**
         * The path returned as the single row's DATA column; the test sets it before notifying.
         */
        static String newest;

        @Override public boolean onCreate() { return true; }
        /**
         * Any query, whatever its arguments, answers one row with this path, so the app sees this
         * file as the newest image.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{newest});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A screenshot taken on the home screen opens its preview; share offers WeChat, which is not installed here; feedback opens the feedback screen. */
    @Test
    public void screenshotOpensPreviewShareAndFeedback() throws Exception {
        Activity home = logInAsDoctor();
        // A small 40 by 80 PNG written to the cache dir gives the preview a real image file.
        File shot = new File(home.getCacheDir(), "Screenshot_20261217.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.newest = shot.getPath();
        // Registers Gallery under the media store's authority so the app's queries there reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The change notification on the external images URI is what opens the preview below.
        home.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        Activity preview = driver.settle(1000);
        assertEquals(ScreenShotActivity.class, preview.getClass());
        assertTrue(driver.texts().contains("问题反馈"));

        tapText("分享");
        Activity share = driver.settle(1000);
        assertEquals(ScreenShotShareActivity.class, share.getClass());
        // Share hands the screenshot path on as the imgpath extra.
        assertEquals(shot.getPath(), share.getIntent().getStringExtra("imgpath"));
        tapText("微信好友");
        // With no WeChat client installed, the choice only shows a toast.
        assertEquals("您还未安装微信客户端", driver.lastToast());

        // A second notification opens the preview again for the feedback path.
        home.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertEquals(ScreenShotActivity.class, driver.settle(1000).getClass());
        tapText("问题反馈");
        Activity feedback = driver.settle(2000);
        assertEquals(ReplyCommentActivity.class, feedback.getClass());
        // The report goes with the screenshot: uploaded first, its file id in the advice.
        ((EditText) feedback.findViewById(R.id.comment_content)).setText("截图里的转诊列表没有按日期排序");
        touch(feedback.findViewById(R.id.righttext));
        awaitCall("eh.adviceService", "saveAdvice");
        // The upload is the first recorded request with form fields; its file field holds the
        // screenshot's file name.
        ServerStandIn.Request upload = server.requests().stream().filter(r -> r.formFields != null).findFirst().orElse(null);
        assertNotNull("screenshot uploaded", upload);
        assertEquals(shot.getName(), upload.formFields.get("file"));
        // The file id is read from the upload's reply at record.fileId.
        String fileId = new ObjectMapper().readTree(upload.response).path("record").path("fileId").asText();
        JsonNode advice = server.requests("eh.adviceService", "saveAdvice").get(0).args.get(0);
        assertEquals("截图里的转诊列表没有按日期排序", advice.get("adviceContent").asText());
        // fileIdList must be a JSON array holding exactly that one id, compared as serialized
        // text.
        assertEquals("[" + fileId + "]", advice.get("fileIdList").toString());
    }

    /** The home screen starts the keep-alive service, which stays in the foreground and starts its inner service. */
    @Test
    public void homeStartsKeepAliveNotification() {
        logInAsDoctor();
        // The driver runs the services started meanwhile; a home screen opened now shows what it starts.
        driver.start(new Intent(driver.app(), com.syteza.ngaridoctor.home.HomeActivity.class));
        Intent started;
        // Skips other started services until the keep-alive one; null means the queue ran out
        // without it.
        do {
            started = Shadows.shadowOf(driver.app()).getNextStartedService();
        } while (started != null && !NotificationMainService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("keep-alive service started", started);
        // The service is built from the recorded intent and only created, which is enough for it
        // to enter the foreground.
        ServiceController<NotificationMainService> main = Robolectric.buildService(NotificationMainService.class, started).create();
        assertNotNull(Shadows.shadowOf(main.get()).getLastForegroundNotification());
        // The foreground notification id is the app_name string resource id.
        assertEquals(R.string.app_name, Shadows.shadowOf(main.get()).getLastForegroundNotificationId());
        // The next started service after the main one is the inner service, so creating the main
        // service started it.
        Intent inner = Shadows.shadowOf(driver.app()).getNextStartedService();
        assertEquals(NotificationInnerService.class.getName(), inner.getComponent().getClassName());
    }
}
