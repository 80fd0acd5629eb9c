/*
 * Opens a search screen whose root fragment is chosen from a type string passed in the intent.
 * start packs the type and a business type into extras. initRootFragment reads them back and
 * builds a hospital or doctor search fragment, forwarding the business type as the argument
 * "mBussType". onCreate runs a session check from AppSession after the base setup.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;

public class ConsultationCenterSearchActivity extends SysFragmentActivity {

    /**
     * type should be "searchhospital" or "searchdoctor"; any other value, null included, gives an
     * empty Fragment.
     */
    public static void start(Context context, String type, int bussType) {
        Intent intent = new Intent(context, ConsultationCenterSearchActivity.class);
        intent.putExtra("KEY_DATA_STRING", type);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
    }

    @Override
    public Fragment initRootFragment() {
        String type = getIntent().getStringExtra("KEY_DATA_STRING");
        // Defaults to 1 when the extra is missing.
        int bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if ("searchhospital".equals(type)) {
            SearchHospitalForCCFragment searchHospitalFragment = new SearchHospitalForCCFragment();
            Bundle data = new Bundle();
            data.putInt("mBussType", bussType);
            searchHospitalFragment.setArguments(data);
            return searchHospitalFragment;
        } else if ("searchdoctor".equals(type)) {
            ConsultationCenterSearchDoctorFragment searchDoctorFragment = new ConsultationCenterSearchDoctorFragment();
            Bundle data = new Bundle();
            data.putInt("mBussType", bussType);
            searchDoctorFragment.setArguments(data);
            return searchDoctorFragment;
        } else {
            return new Fragment();
        }
    }


}
