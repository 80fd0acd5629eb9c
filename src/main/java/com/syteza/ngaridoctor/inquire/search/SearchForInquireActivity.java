/*
 * Hosts one search fragment, chosen by a type string given at launch, and passes a business type
 * on to it.
 */
package com.syteza.ngaridoctor.inquire.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;

public class SearchForInquireActivity extends SysFragmentActivity {

    /**
     * Starts the screen; type selects the fragment, searchhospital or searchdoctor, and bussType
     * is forwarded to it as its mBussType argument.
     */
    public static void launch(Context context, String type, int bussType) {
        Intent intent = new Intent(context, SearchForInquireActivity.class);
        intent.putExtra("KEY_DATA_STRING", type);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment initRootFragment() {
        Fragment fragment;
        String type = getIntent().getStringExtra("KEY_DATA_STRING");
        // Defaults to 1 when the extra is absent, matching the doctor fragment's own default for
        // mBussType.
        int bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if ("searchhospital".equals(type)) {
            fragment = new SearchHospitalForInquireFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType", bussType);
            fragment.setArguments(bundle);
        } else if ("searchdoctor".equals(type)) {
            fragment = new SearchDoctorForInquireFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType", bussType);
            fragment.setArguments(bundle);
        } else {
            // An unknown or missing type yields an empty plain Fragment, so the screen opens with
            // no search content.
            fragment = new Fragment();
        }
        return fragment;
    }

}
