/*
 * Hosts one search fragment chosen by the "KEY_DATA_STRING" extra and passes the
 * "KEY_DATA_INTEGER" extra to it as "mBussType". Callers open it through start, which sets both
 * extras.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;

public class SearchForOnlineClinicActivity extends SysFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment initRootFragment() {
        // "searchhospital" and "searchdoctor" pick the hospital or online-clinic doctor search;
        // any other key, including a missing one, yields a plain empty Fragment. The type defaults
        // to 1.
        String key = getIntent().getStringExtra("KEY_DATA_STRING");
        int bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if ("searchhospital".equals(key)) {
            SearchHospitalForRemoteClinicFragment searchHospitalForRemoteClinicFragment = new SearchHospitalForRemoteClinicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType", bussType);
            searchHospitalForRemoteClinicFragment.setArguments(bundle);
            return searchHospitalForRemoteClinicFragment;
        } else if ("searchdoctor".equals(key)) {
            SearchDoctorForOnlineClinicFragment onlineClinicFragment = new SearchDoctorForOnlineClinicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType", bussType);
            onlineClinicFragment.setArguments(bundle);
            return onlineClinicFragment;
        } else {
            return new Fragment();
        }
    }


    /**
     * Puts the key and business type under the extra names initRootFragment reads, then launches
     * the activity from the given context.
     */
    public static void start(Context context, String keyString, int bussType) {
        Intent mIntent = new Intent(context, SearchForOnlineClinicActivity.class);
        mIntent.putExtra("KEY_DATA_STRING", keyString);
        mIntent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(mIntent);
    }
}
