/*
 * Starts WXEntryActivity with a share answer as WeChat would deliver it, then checks the toast and
 * that the activity finishes, once for a success and once for a cancel.
 */
package com.syteza.ngaridoctor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** WeChat's answer to a share reaches WXEntryActivity, which says how it went and closes. */
public class WXEntryTest extends AppTestCase {

    /**
     * Builds the answer from the extra keys the WeChat SDK reads; the error code chooses the
     * toast, 0 for success and -2 for cancel.
     */
    private Activity answer(int errCode) {
        Intent intent = new Intent(driver.app(), WXEntryActivity.class);
        intent.putExtra("_wxapi_command_type", 2);
        intent.putExtra("_wxapi_baseresp_errcode", errCode);
        return driver.start(intent);
    }

    @Test
    public void showsShareOutcome() {
        logInAsDoctor();
        Activity entry = answer(0);
        assertEquals(driver.app().getString(R.string.errcode_success), driver.lastToast());
        assertTrue(entry.isFinishing());

        entry = answer(-2);
        assertEquals(driver.app().getString(R.string.errcode_cancel), driver.lastToast());
        assertTrue(entry.isFinishing());
    }
}
