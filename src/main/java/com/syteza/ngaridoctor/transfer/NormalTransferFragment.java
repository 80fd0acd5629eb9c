/*
 * Inflates the remote-application layout as a fragment view; initViews and init do nothing, so the
 * fragment only shows that layout.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.resources.R;

public class NormalTransferFragment extends SysFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View v = inflater.inflate(R.layout.ngr_appoint_fragment_applyinforemote, null);
        initViews(v);//需要初始化的View
        return v;
    }
    private void initViews(View v) {

    }


    @Override
    protected void init(Object param) {

    }
}
