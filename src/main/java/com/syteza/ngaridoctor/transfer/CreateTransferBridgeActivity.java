/*
 * Acts as an invisible bridge between picking a doctor and choosing a date. onCreate subscribes to
 * DoctorListener through ModuleDispatcher until DESTROY, reads the patient and routes to
 * /select/main. When a doctor arrives, startChooseDate opens TransferChooseDateActivity and posts
 * a sticky CloseBridgeEvent. The bridge finishes when it resumes a second time or when a
 * SelectDoctorDestroyModel event arrives.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.event.SelectDoctorDestroyModel;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

@Route(path = "/transfer/createtransferbridge")
public class CreateTransferBridgeActivity extends SysFragmentActivity
{
    private Doctor doctor;
    private Patient patient;
    /**
     * The first onResume happens right after creation. Any later resume means the user has come
     * back here, so the bridge closes.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_createtransfer_transferparent);
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener()
        {
            @Override
            public void onDoctor(Doctor dName)
            {
                startChooseDate(dName);
            }
        }, this.<ActivityEvent> bindUntilEvent(ActivityEvent.DESTROY));
        patient = (Patient) getIntent().getSerializableExtra("patient");
        // Routes with KEY_DATA_INTEGER set to 1. The doctor chosen there comes back through the
        // DoctorListener subscription above.
        ARouter.getInstance().build("/select/main")
                .withInt("KEY_DATA_INTEGER", 1)
                .navigation(this);
    }

    public void startChooseDate(Doctor dName)
    {
        doctor = dName;
        Intent intent = new Intent(getApplicationContext(), TransferChooseDateActivity.class);
        intent.putExtra("doctor", doctor);
        // The patient extra is passed on only when one came in.
        if (patient != null)
        {
            intent.putExtra("patient", patient);
        }
        intent.putExtra("clearTopClassName", CreateTransferBridgeActivity.class.getName());
        // Posted sticky before startActivity, so later subscribers still receive it. onDestroy
        // removes it so it does not linger.
        EventBus.getDefault().postSticky(new CloseBridgeEvent());
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (firstResume)
            firstResume = false;
        else
            finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(CloseBridgeEvent.class);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Follows the EventBus onEventMainThread naming, so it runs on the main thread whenever a
     * SelectDoctorDestroyModel is delivered to this object.
     */
    public void onEventMainThread(SelectDoctorDestroyModel destroyModel)
    {
        finish();
    }

    public static class CloseBridgeEvent
    {
    }

}
