/*
 * Hosts the consultation search screen: it chooses the hospital or doctor search fragment from the
 * launch intent and passes the business type to it in an arguments bundle.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;

@Route(path = "/consult/search")
public class SearchForCCActivity extends SysFragmentActivity {
    /**
     * Callers pass searchhospital or searchdoctor as the type; both values travel as extras and
     * are read back in initRootFragment.
     */
    public static void startSearch(Context context, String type, int bussType) {
        Intent intent = new Intent(context, SearchForCCActivity.class);
        intent.putExtra("KEY_DATA_STRING", type);
        intent.putExtra("KEY_DATA_INTEGER",bussType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(AppSession.getInstance().isActivityAllowed(this)))
            return;
    }

    @Override
    public Fragment initRootFragment() {

        String type = getIntent().getStringExtra("KEY_DATA_STRING");
        // Launching through the route path without extras gives a null type and a bussType of 1.
        int bussType = getIntent().getIntExtra("KEY_DATA_INTEGER",1);

        if ("searchhospital".equals(type)) {
            SearchHospitalForCCFragment searchHospitalForCCFragment = new SearchHospitalForCCFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType",bussType);
            searchHospitalForCCFragment.setArguments(bundle);
            return searchHospitalForCCFragment;
        } else if ("searchdoctor".equals(type)) {
            SearchDoctorForCCFragment searchDoctorForCCFragment = new SearchDoctorForCCFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mBussType",bussType);
            searchDoctorForCCFragment.setArguments(bundle);
            return searchDoctorForCCFragment;
        }

        // Any other or missing type yields an empty plain Fragment.
        return new Fragment();
    }

}
