/*
 * Entry screen for picking a drug: tapping the search area opens MedicationListActivity and
 * forwards the medicationType, organId and type extras (defaults 1, 0 and -1), and the arrow
 * closes the screen. start builds the intent those extras are read from.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.EventStatistics;

public class MedicationNameActivity extends SysFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_medicine_search);
        setupClickListeners();
        // Logged only on a fresh creation, so a recreated activity does not count the visit twice.
        if (savedInstanceState == null) {
            EventStatistics.onEvent(this, "NRD_Medicines_select");
        }
    }

    private void setupClickListeners() {
        setClickableItems(new int[]{
                R.id.llsearch, R.id.imageview_arrow});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llsearch) {
            MedicationListActivity.startWithType(this, getIntent().getIntExtra("medicationType", 1), getIntent().getIntExtra("organId", 0),getIntent().getIntExtra("type", -1));

        }else if(id == R.id.imageview_arrow){
            finish();
        }
    }

    public static void start(Context context, int medicationType, int organId, int entryType) {
        Intent intent = new Intent(context, MedicationNameActivity.class);
        intent.putExtra("medicationType", medicationType);
        intent.putExtra("organId", organId);
        intent.putExtra("type", entryType);
        context.startActivity(intent);
    }

}
