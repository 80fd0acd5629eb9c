/*
 * Opens a screen whose content is a MedicationListFragment built by initRootFragment, with the
 * list type taken from the launching intent. Both start helpers put the same medicationType,
 * organId and medicationListType 1 extras, and startWithType also adds a type extra.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;

public class MedicationListActivity extends SysFragmentActivity {

    public static void startWithType(Context context, int recipeMedicationType, int organId, int type) {
        Intent i = new Intent(context, MedicationListActivity.class);
        i.putExtra("medicationType", recipeMedicationType);
        i.putExtra("organId", organId);
        i.putExtra("type", type);
        i.putExtra("medicationListType", 1);
        context.startActivity(i);
    }

    public static void start(Context context, int recipeMedicationType, int organId) {
        Intent i = new Intent(context, MedicationListActivity.class);
        i.putExtra("medicationType", recipeMedicationType);
        i.putExtra("organId", organId);
        i.putExtra("medicationListType", 1);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops here when AppSession rejects this activity; super.onCreate has already run
        // by then.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
    }

    @Override
    public Fragment initRootFragment() {
        MedicationListFragment fg = new MedicationListFragment();
        // A missing extra also yields 1, the same value that both start methods set.
        fg.setMedicationListType(getIntent().getIntExtra("medicationListType", 1));
        return fg;
    }
}
