/*
 * Routed at /transfer/choosetransferdate, this activity shows TransferChooseDateFragment as its
 * root fragment. Its onSaveInstanceState has an empty body and does not call super, so no instance
 * state is saved.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

@Route(path = "/transfer/choosetransferdate")
public class TransferChooseDateActivity extends SysFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment initRootFragment() {
        return new TransferChooseDateFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
