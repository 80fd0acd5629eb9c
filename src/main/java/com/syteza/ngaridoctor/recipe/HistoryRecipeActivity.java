/*
 * Opens a screen with the history-recipe layout and passes the patient's id under the "mpiId"
 * extra, which HistoryRecipeFragment reads from its host activity's intent.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;

public class HistoryRecipeActivity extends SysFragmentActivity {
    public static void start(Context context, String mpiId) {
        Intent intent = new Intent();
        intent.setClass(context, HistoryRecipeActivity.class);
        intent.putExtra("mpiId", mpiId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_history_recipe);
    }
}
