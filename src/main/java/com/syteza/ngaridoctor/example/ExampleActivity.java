/*
 * Shows the login layout, registers the login view as clickable, and fetches the health card type
 * dictionary through the cached JSON helper during onCreate. A failed fetch shows a short generic
 * server-failure toast.
 */
package com.syteza.ngaridoctor.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class ExampleActivity extends SysFragmentActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        titleView = (TextView) findViewById(R.id.title);
        setClickableItems(new int[]{R.id.login});
        loadHealthCardTypes();
    }

    /**
     * Absent extras fall back to the given defaults, false for show and -1 for result, while
     * content and patient come back null.
     */
    @Override
    public void resloveIntent(Intent intent) {
        String content = intent.getStringExtra("content");
        Patient patient = (Patient) intent.getSerializableExtra("patient");
        boolean show = intent.getBooleanExtra("show", false);
        int result = intent.getIntExtra("result", -1);

    }

    @Override
    public void onClick(View v) {
        // The login case is matched but does nothing, so a tap on it has no effect.
        switch (v.getId()) {
            case R.id.login:
                break;
        }
    }



    /**
     * getCached gets the request, a success callback, a fail callback and a null last argument.
     * The success path casts the Serializable to GetHealthCardTypeDictResponse, so a reply of any
     * other type would throw ClassCastException.
     */
    private void loadHealthCardTypes() {
        JsonHttpUtil.getCached(new GetHealthCardTypeDict(), new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                GetHealthCardTypeDictResponse r = (GetHealthCardTypeDictResponse) response;
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                // errorCode and msg are not shown to the user, so every failure gives the same
                // resource string.
                ToastHelper.show(getString(R.string.zhuanzhen_toserverfail), Toast.LENGTH_SHORT);
            }
        }, null);
    }
}
