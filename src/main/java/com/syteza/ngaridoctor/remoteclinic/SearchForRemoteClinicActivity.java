/*
 * Hosts one search fragment chosen by the "KEY_DATA_STRING" extra and passes the
 * "KEY_DATA_INTEGER" extra to it as "mBussType". It can be reached through the
 * "/remoteclinic/search" route or through start, which sets both extras.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

@Route(path = "/remoteclinic/search")
public class SearchForRemoteClinicActivity extends SysFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment initRootFragment() {
        // "searchhospital" selects the hospital search and "searchdoctor" the remote-clinic doctor
        // search; any other or missing key yields an empty Fragment. A missing type defaults to 1.
        String key = getIntent().getStringExtra("KEY_DATA_STRING");
        int bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if ("searchhospital".equals(key)) {
            SearchHospitalForRemoteClinicFragment searchHospitalForRemoteClinicFragment = new SearchHospitalForRemoteClinicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType", bussType);
            searchHospitalForRemoteClinicFragment.setArguments(bundle);
            return searchHospitalForRemoteClinicFragment;
        } else if ("searchdoctor".equals(key)) {
            SearchDoctorForRemoteClinicFragment remoteClinicFragment = new SearchDoctorForRemoteClinicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType", bussType);
            remoteClinicFragment.setArguments(bundle);
            return remoteClinicFragment;
        } else {
            return new Fragment();
        }
    }


    /**
     * Stores both values under the extra names initRootFragment reads and launches this activity
     * from the given context.
     */
    public static void start(Context context, String keyString, int bussType) {
        Intent mIntent = new Intent(context, SearchForRemoteClinicActivity.class);
        mIntent.putExtra("KEY_DATA_STRING", keyString);
        mIntent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(mIntent);
    }
}
