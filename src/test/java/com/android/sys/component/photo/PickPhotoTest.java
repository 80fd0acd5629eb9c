package com.android.sys.component.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.me.DoctorDetailActivity;
import com.syteza.ngaridoctor.start.AppDriver;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

/**
 * The shared picker lists the device's images (DeviceImages), lets pictures be picked and
 * previewed, and hands the paths back to the screen that opened it. The job runs from its caller in
 * the build, the doctor's profile (Me tab -> DoctorDetailActivity -> photo), which uploads the pick.
 */
public class PickPhotoTest extends AppTestCase {

    /**
     * Launches the app, fills the login screen's fields, taps login, and returns whatever screen
     * settle reports once the app is quiet.
     */
    static Activity logIn(AppDriver driver) {
        driver.launch();
        Activity screen = driver.settle(5000);
        ((EditText) screen.findViewById(R.id.username)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.pwd)).setText("test1234");
        screen.findViewById(R.id.login).performClick();
        return driver.settle(5000);
    }

    static ListView listOf(Dialog dialog) {
        // Returns the first ListView found in the dialog's window, which here is the list of
        // choices.
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Searches depth-first, parent before children: the view itself is tested first, then each
     * child subtree in order, and the result is null when nothing matches.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void picksPreviewsAndUploadsAnAvatar() throws Exception {
        // The put order makes newest.png the first image, and so the first grid cell.
        List<String> images = DeviceImages.put("Camera/newest.png", "Camera/older.png", "Screenshots/shot.png");
        HomeActivity home = (HomeActivity) logIn(driver);
        // Index 3 opens the fourth tab, where rl_me leads to the profile.
        home.selectTab(3);
        driver.settle(1000);
        home.findViewById(R.id.rl_me).performClick();
        Activity detail = driver.settle(3000);
        assertEquals(DoctorDetailActivity.class, detail.getClass());

        detail.findViewById(R.id.preference_photo).performClick();
        driver.idle(300);
        ListView choices = listOf(ShadowDialog.getLatestDialog());
        // Position 1 and id 1 select the second entry of the dialog's list.
        choices.performItemClick(choices.getChildAt(1), 1, 1); // 从相册选择
        Activity grid = driver.settle(3000);
        assertEquals(ImgMultiSelectActivity.class, grid.getClass());

        GridView gridView = grid.findViewById(R.id.gridView1);
        // The grid has one cell per image that the media store lists.
        assertEquals(images.size(), gridView.getAdapter().getCount());
        View first = gridView.getChildAt(0);
        CheckBox tick = first.findViewById(R.id.checkBox1);
        // Ticking the box picks newest.png, and the title then counts one pick.
        tick.performClick();
        assertEquals("已选择( 1 )张图片", ((TextView) grid.findViewById(R.id.title)).getText().toString());

        // A tap on the cell itself, rather than on its box, opens the preview.
        first.performClick();
        Activity preview = driver.settle(1000);
        assertEquals(PhotoGalleryPreviewActivity.class, preview.getClass());
        TextView complete = preview.findViewById(R.id.complete);
        assertTrue(complete.getText().toString().endsWith("( 1 )"));
        complete.performClick();
        // Completing the preview returns to the same grid instance, not a new one.
        assertEquals(grid, driver.settle(1000));

        // Confirming sends the pick to the profile screen, which then uploads it.
        grid.findViewById(R.id.button).performClick();
        assertEquals(detail, driver.settle(3000));
        // The upload is the first request that carries form fields, and the test fails if none
        // does.
        ServerStandIn.Request upload = server.requests().stream()
                .filter(r -> r.formFields != null).findFirst().orElseThrow(AssertionError::new);
        // The file field carries the name of the picked file, newest.png.
        assertEquals(new File(images.get(0)).getName(), upload.formFields.get("file"));
        assertEquals("1001", upload.formFields.get("doctorId"));
    }

    /** Receives what the picker hands back, as a caller screen does. */
    public static class Caller {
        /**
         * Collects events in the order they arrive, so a test can count them.
         */
        final List<PhotoEvent> events = new ArrayList<>();

        /**
         * EventBus finds this handler by its onEventMainThread name and calls it on the main
         * thread.
         */
        public void onEventMainThread(PhotoEvent event) {
            events.add(event);
        }
    }

    /** The picker as the multi-select callers open it (PhotoMultiSelectActivity.startWithSizeList). */
    private Activity openPicker(int maxCount, ArrayList<String> chosen, int index) {
        // type 2 opens the image grid, as the assert after this call shows. className and
        // currIndex come back unchanged in the PhotoEvent, maxCount caps the total, and size lists
        // the paths picked earlier.
        android.content.Intent intent = new android.content.Intent(driver.app(), PhotoMultiSelectActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("className", "caller");
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("size", chosen);
        intent.putExtra("currIndex", index);
        driver.start(intent);
        return driver.settle(2000);
    }

    private static void tick(GridView grid, int position) {
        // getChildAt counts visible children, so it matches the grid position only while the grid
        // is scrolled to its top.
        grid.getChildAt(position).findViewById(R.id.checkBox1).performClick();
    }

    @Test
    public void picksNoMoreThanTheRemainingSlotsAndHandsBackEarlierAndNewPaths() throws Exception {
        List<String> images = DeviceImages.put("Camera/a.png", "Camera/b.png", "Screenshots/c.png");
        Caller caller = new Caller();
        EventBus.getDefault().register(caller);
        try {
            // maxCount 3 with one earlier path leaves room for 2 new picks, and index 4 must come
            // back in the event.
            Activity grid = openPicker(3, new ArrayList<>(Arrays.asList("/earlier.png")), 4);
            assertEquals(ImgMultiSelectActivity.class, grid.getClass());
            GridView gridView = grid.findViewById(R.id.gridView1);
            tick(gridView, 0);
            tick(gridView, 1);
            tick(gridView, 2); // one earlier pick leaves 2 of 3 slots
            CheckBox third = gridView.getChildAt(2).findViewById(R.id.checkBox1);
            // The third tick is refused, so its box stays clear and a toast names the limit.
            assertEquals(false, third.isChecked());
            assertEquals("最多选择2张", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString());
            assertEquals("已选择( 2 )张图片", ((TextView) grid.findViewById(R.id.title)).getText().toString());

            // the preview refuses a pick beyond maxCount and hands its changes back to the grid
            gridView.getChildAt(0).performClick();
            // The tap on cell 0 opens the preview on a.png, the first image.
            Activity preview = driver.settle(1000);
            preview.findViewById(R.id.select_state).performClick(); // un-pick a.png
            assertTrue(((TextView) preview.findViewById(R.id.complete)).getText().toString().endsWith("( 1 )"));
            preview.findViewById(R.id.complete).performClick();
            assertEquals(grid, driver.settle(1000));
            // The grid title reflects the preview's change: one pick remains, b.png.
            assertEquals("已选择( 1 )张图片", ((TextView) grid.findViewById(R.id.title)).getText().toString());

            grid.findViewById(R.id.button).performClick();
            driver.settle(1000);
            // Confirming posts exactly one PhotoEvent to registered listeners.
            assertEquals(1, caller.events.size());
            PhotoEvent event = caller.events.get(0);
            assertEquals("caller", event.getClassName());
            assertEquals(4, event.getIndex());
            // The earlier paths come first, then the new pick; images.get(1) is b.png, the one
            // still picked.
            assertEquals(Arrays.asList("/earlier.png", images.get(1)), event.getMultiList());
            assertTrue(grid.isFinishing());
        } finally {
            // Unregistering in finally keeps a failing test from leaving Caller subscribed for the
            // next one.
            EventBus.getDefault().unregister(caller);
        }
    }

    @Test
    public void keepsThePhotoTakenWhileThePickerWasRecreated() throws Exception {
        Caller caller = new Caller();
        EventBus.getDefault().register(caller);
        try {
            // With CAMERA granted, the picker starts the camera for a result as soon as it is set
            // up, which the next lines capture.
            shadowOf(driver.app()).grantPermissions(android.Manifest.permission.CAMERA);
            android.content.Intent intent = new android.content.Intent(driver.app(), PhotoMultiSelectActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("className", "caller");
            ActivityController<PhotoMultiSelectActivity> picker = Robolectric.buildActivity(PhotoMultiSelectActivity.class, intent).setup();
            ShadowActivity.IntentForResult camera = shadowOf(picker.get()).getNextStartedActivityForResult();
            // EXTRA_OUTPUT is where the picker expects the camera to write, and the test writes
            // there itself below.
            android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            Thread.sleep(1100); // the camera returns in a later second
            driver.idle(1100);
            picker.recreate(); // the system destroyed the picker while the camera was open
            // The file path is rebuilt from the URI's last segment in the photo folder under
            // getCacheDir2, and its contents play the picture the camera would save.
            File photo = new File(AppBootstrap.getInstance().getCacheDir2() + "/photo", output.getLastPathSegment());
            java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
            assertNull(shadowOf(picker.get()).getNextStartedActivityForResult()); // the camera is not opened again
            // The result goes to the recreated instance, which must still know the output file in
            // order to hand on a copy.
            shadowOf(picker.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
            driver.idle(500);
            // One event carries the taken photo, even though the instance that started the camera
            // was destroyed.
            assertEquals(1, caller.events.size());
            assertTrue(caller.events.get(0).getMultiList().get(0).endsWith(photo.getName())); // its compressed copy
        } finally {
            EventBus.getDefault().unregister(caller);
        }
    }

    @Test
    public void foldersGroupTheImagesByTheirDirectory() throws Exception {
        // The put order is a, s, b, so a and b land in Camera and s in Screenshots.
        List<String> images = DeviceImages.put("Camera/a.png", "Screenshots/s.png", "Camera/b.png");
        Activity grid = openPicker(9, null, 0);
        assertEquals(3, ((GridView) grid.findViewById(R.id.gridView1)).getAdapter().getCount());
        // left opens the folder list over the grid.
        grid.findViewById(R.id.left).performClick();
        Activity folders = driver.settle(1000);
        assertEquals(ImgFolderListActivity.class, folders.getClass());
        // Camera holds two images and Screenshots one, each shown with its count.
        assertTrue(driver.texts().containsAll(Arrays.asList("Camera", "( 2 )", "Screenshots", "( 1 )")));

        ListView list = folders.findViewById(R.id.listView1);
        list.performItemClick(list.getChildAt(0), 0, 0); // Camera, first by name
        Activity camera = driver.settle(1000);
        GridView cameraGrid = camera.findViewById(R.id.gridView1);
        assertEquals(2, cameraGrid.getAdapter().getCount());
        // Inside a folder the media store order holds: a comes before b because put gave a the
        // newer time.
        assertEquals(images.get(0), cameraGrid.getAdapter().getItem(0));
        assertEquals(images.get(2), cameraGrid.getAdapter().getItem(1));
    }

    /** The media store as a slow device's: it answers once the test lets it. */
    public static class SlowImages extends DeviceImages {
        /**
         * Static because Robolectric builds the provider itself, so each test that uses it sets a
         * fresh latch first.
         */
        static CountDownLatch answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            try {
                // Blocks the querying thread for up to five seconds, and on timeout the query goes
                // ahead anyway.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void theFolderListChangesOnlyOnItsScreensThread() throws Exception {
        DeviceImages.put("Camera/a.png", "Screenshots/s.png");
        SlowImages.answer = new CountDownLatch(1);
        // Must follow put, which registers DeviceImages under the same authority; this call
        // replaces it with the slow version.
        Robolectric.setupContentProvider(SlowImages.class, MediaStore.AUTHORITY);
        android.content.Intent intent = new android.content.Intent(driver.app(), ImgFolderListActivity.class);
        intent.putExtra("inputClassName", "caller");
        intent.putExtra("maxCount", 9);
        // The screen starts while the query is still held, so its scan has not answered yet.
        Activity folders = driver.start(intent);
        ListView list = folders.findViewById(R.id.listView1);
        SlowImages.answer.countDown();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Polls until the main looper has queued work, meaning the scan has posted its result, or
        // until five seconds pass.
        for (long end = System.currentTimeMillis() + 5000; main.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // until the scan hands its folders to the screen's thread
        }
        // A ListView's count is the one it last learned from its adapter, so checked before the
        // queued work runs, the two agree only if the adapter's data did not change off the main
        // thread.
        assertEquals(list.getCount(), list.getAdapter().getCount()); // the list is told of every change
        driver.idle(300);
        // Camera and Screenshots each hold one image here.
        assertTrue(driver.texts().containsAll(Arrays.asList("Camera", "( 1 )", "Screenshots")));
    }
}
