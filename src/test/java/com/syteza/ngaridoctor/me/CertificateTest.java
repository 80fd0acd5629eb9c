/*
 * Checks the certificate flow for a doctor who is not yet certified. The test places two photos on
 * the device and logs in as that doctor. Tapping revenue on the Me tab shows a prompt whose "去认证"
 * button opens the certificate screen. pickPhoto fills each of the two photo slots from the album,
 * in slot order, before submitting. It then checks that each photo reached the upload with the
 * right form field, and that the doctor was saved with status 2 both on the server and in the app
 * session.
 */
package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.sys.component.photo.DeviceImages;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerStandIn;

/**
 * An uncertified doctor (the stand-in's user 13800000006, status 0) is sent from the Me tab to
 * the certificate screen, picks the two practising-certificate photos and submits them: both reach
 * the stand-in's upload and the doctor is saved as under review (status 2).
 */
public class CertificateTest extends AppTestCase {

    /**
     * Each pick is ordered: wait, tap the slot, choose the source from the dialog's list, tick one
     * image in the album grid, confirm, and come back. The final assert makes sure the certificate
     * screen is in front again before the next pick.
     */
    private void pickPhoto(Activity certificate, int slot, int position) {
        driver.idle(1000);
        certificate.findViewById(slot).performClick();
        driver.idle(300);
        // The source chooser is the latest dialog, and its items are read from the first ListView
        // in its window.
        ListView sources = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        sources.performItemClick(sources.getChildAt(1), 1, 1); // 从相册选择
        Activity grid = driver.settle(2000);
        GridView images = grid.findViewById(R.id.gridView1);
        // position is the image's index in the album grid, matching the order the photos were put
        // on the device.
        images.getChildAt(position).findViewById(R.id.checkBox1).performClick();
        grid.findViewById(R.id.button).performClick();
        assertEquals(certificate, driver.settle(2000));
    }

    private static ListView findList(View view) {
        return (ListView) findView(view, ListView.class, null);
    }

    @Test
    public void uploadsCertificatePhotosAndSavesTheDoctor() throws Exception {
        // The returned paths keep the put order, so index 0 is the first photo and index 1 the
        // second.
        List<String> photos = DeviceImages.put("Camera/cert-front.png", "Camera/cert-info.png");
        Activity home = logInAs("13800000006");
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.my_revenue).performClick();
        driver.idle(300);
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains(home.getString(R.string.renzhengtishi)));
        tapDialogButton("去认证");
        Activity certificate = driver.settle(2000);
        assertEquals(CertificateActivity.class, certificate.getClass());

        certificate.findViewById(R.id.renzheng).performClick();
        // Submitting with no photos only shows the missing-photos toast.
        assertEquals(certificate.getString(R.string.func_renzhengtupianqueshi), driver.lastToast());

        pickPhoto(certificate, R.id.img1, 0);
        pickPhoto(certificate, R.id.img2, 1);
        // Gives the second pick's upload time to finish before submitting.
        driver.idle(1000);
        certificate.findViewById(R.id.renzheng).performClick();
        awaitCall("eh.doctor", "updateDoctorByDoctorId");

        // Uploads are the only requests with form fields, so filtering on formFields picks out
        // both photo uploads.
        List<ServerStandIn.Request> uploads = server.requests().stream().filter(r -> r.formFields != null).collect(Collectors.toList());
        assertEquals(2, uploads.size());
        for (ServerStandIn.Request upload : uploads) {
            assertEquals("1006", upload.formFields.get("doctorId"));
            // An upload carrying a "doctorCertImage" field must hold the first photo, and any
            // other upload the second. This ties each slot to its own file.
            String file = upload.formFields.get("doctorCertImage") != null ? photos.get(0) : photos.get(1);
            // The "file" field holds the file's name only, not its path.
            assertEquals(new File(file).getName(), upload.formFields.get("file"));
        }
        assertEquals(2, server.requests("eh.doctor", "updateDoctorByDoctorId").get(0).args.get(0).get("status").asInt());
        assertEquals(1006, server.requests("eh.doctor", "updateDoctorByDoctorId").get(0).args.get(0).get("doctorId").asInt());
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains(certificate.getString(R.string.func_tijiaochenggong)));
        // The session's doctor is updated too, so the status read from the login user is 2 as
        // well.
        assertEquals(2, (int) AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getStatus());
        tapDialogButton(certificate.getString(com.hyphenate.easeui.R.string.ok));
        // Confirming the success dialog closes the certificate screen.
        assertTrue(certificate.isFinishing());
    }
}
