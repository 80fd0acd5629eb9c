/*
 * Robolectric test that calls NetErrorHelper.reportHttpError on a live activity and reads the text
 * of the toast it shows. Code 609 shows the server's message as it is, while 608 and the HTTP
 * codes 401, 404 and 502 each map to their own string resource. Code 0 gives the connect-failure
 * text while a network exists and the no-network text once none is active. After the activity is
 * destroyed no toast appears at all.
 */
package com.android.sys.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.syslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.syteza.ngaridoctor.start.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the user is told when a request fails. */
@RunWith(FreshAppRunner.class)
public class NetErrorHelperTest {

    /**
     * Resets the toast record first, so a call that shows nothing yields null instead of the
     * earlier toast; the text is read from the toast's custom view.
     */
    private static String shown(Activity screen, int code, String msg) {
        ShadowToast.reset();
        NetErrorHelper.reportHttpError(screen, code, msg);
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.TextViewInfo)).getText().toString();
    }

    @Test
    public void eachKindOfFailureGetsItsOwnMessage() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity screen = controller.get();
        assertEquals("该患者已与其他医生签约", shown(screen, 609, "该患者已与其他医生签约"));
        assertEquals(app.getString(R.string.net_error_request_failed), shown(screen, 608, ""));
        assertEquals(app.getString(R.string.net_error_unauthorized), shown(screen, 401, "Unauthorized"));
        assertEquals(app.getString(R.string.net_error_not_found), shown(screen, 404, "Not Found"));
        assertEquals(app.getString(R.string.net_error_server), shown(screen, 502, "Bad Gateway"));
        assertEquals(app.getString(R.string.net_error_connect_failed), shown(screen, 0, "timeout"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This must come after the timeout case, because with no active network the same code 0
        // now gives the no-network text.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.net_error_no_network), shown(screen, 0, "Unable to resolve host"));

        // a screen that is closing says nothing
        controller.pause().stop().destroy();
        assertNull(shown(screen, 609, "该患者已与其他医生签约!"));
    }
}
