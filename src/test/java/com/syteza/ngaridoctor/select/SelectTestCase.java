package com.syteza.ngaridoctor.select;

import android.app.Activity;
import android.view.ViewGroup;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.robolectric.shadows.ShadowDialog;

/** The select screens' tests: they start where the app's home "+" menu opens the doctor picker. */
public abstract class SelectTestCase extends AppTestCase {

    /** Logs in and picks the "+" menu's first item (referral), as a doctor does on the home tab. */
    protected Activity openPickerFromHomeMenu() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.action_start_buss).performClick();
        driver.idle(300);
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.mGridLayout);
        grid.getChildAt(0).performClick();
        return driver.settle(3000);
    }
}
