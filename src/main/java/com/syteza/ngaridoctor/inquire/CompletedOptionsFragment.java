/*
 * Options panel for a completed inquiry whose four tappable rows forward to InquireDetailActivity:
 * appointment, check, referral and recipe. It must be hosted by InquireDetailActivity, because
 * onCreateView casts the activity to that class.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

public class CompletedOptionsFragment extends SysFragment {
    private InquireDetailActivity inquireActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_options_completed, null);
        inquireActivity = (InquireDetailActivity) getActivity();
        initViews(view);
        return view;
    }

    @Override
    protected void init(Object arguments) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // operateMode is set to 0 before an appointment and to 1 before a referral; check and
        // recipe leave it as it was.
        if (id == R.id.llOrder) {
            inquireActivity.operateMode = 0;
            inquireActivity.goToAppoint();


        } else if (id == R.id.llJiancha) {
            inquireActivity.goToCheck();


        } else if (id == R.id.llTransfer) {
            inquireActivity.operateMode = 1;
            inquireActivity.goToReferral();


        } else if (id == R.id.llChufang) {
            inquireActivity.goToRecipe();
        }
    }

    /**
     * Registers the four rows so that their taps reach onClick.
     */
    private void initViews(View view) {
        setRootView(view);
        setClickableItems(new int[]{R.id.llOrder, R.id.llJiancha, R.id.llTransfer, R.id.llChufang});
    }
}
