/*
 * Opens the doctor-selection screen, then chains the user's choices into an appointment submission
 * for one patient. onCreate subscribes a doctor listener and an appointment-source listener
 * through ModuleDispatcher and reads the patient from the intent. It then routes to "/select/main"
 * with integer 4. A chosen doctor routes to "/select/appointsource", and a chosen source routes to
 * "/appoint/appointsubmit". The activity finishes itself on any resume after the first, or when a
 * SelectDoctorDestroyModel event arrives.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.SelectDoctorDestroyModel;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

@Route(path = "/appoint/createappointbridge")
public class CreateAppointBridgeActivity extends SysFragmentActivity {


    /**
     * Starts true so that the resume right after onCreate is not treated as the user coming back
     * to this page.
     */
    private boolean isFirstResume =true;

    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ngr_appoint_activity_createtransfer_transferparent);



        // Registration is what lets onEventMainThread receive events, and onDestroy undoes it.
        EventBus.getDefault().register(this);

        // Both subscriptions are bound to the DESTROY event, so the listeners stop receiving once
        // this activity is destroyed.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class,
                new DoctorListener() {
                    @Override
                    public void onDoctor(Doctor v) {
                        ARouter.getInstance().build("/select/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", v).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).withSerializable("patient",patient).navigation(getActivity());
                    }
                }, bindUntilEvent(ActivityEvent.DESTROY));


        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class,
                new AppointSourceListener() {
                    @Override
                    public void onAppointSourceEvent(AppointSourceEvent event) {
                        startAppointSubmit(event);
                    }
                }, bindUntilEvent(ActivityEvent.DESTROY));

        // The listeners read the patient field when they fire, not when they subscribe, so
        // assigning it after subscribing still reaches them.
        patient = (Patient) this.getIntent().getSerializableExtra("patient");
        ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());


    }


    public void startAppointSubmit(AppointSourceEvent data) {

        // Passes this class name as "clearTopAcitivity", the chosen source as the payload, and
        // false for "isCanSelectPatient", along with the same patient.
        ARouter.getInstance()
                .build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", CreateAppointBridgeActivity.class.getName()) // clear top 本页面
                .withSerializable("KEY_DATA_SERIALIZABLE", data)
                .withBoolean("isCanSelectPatient", false)
                .withSerializable("patient", patient)
                .navigation(getActivity());
    }


    // the first resume is skipped; coming back to this page closes it
    @Override
    protected void onResume() {
        super.onResume();
        // The first call only clears the flag; any later call finishes this page.
        if(isFirstResume){
            isFirstResume =false;
        }else{
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * The EventBus method-name convention delivers this event on the main thread, so finish() runs
     * on the UI thread.
     */
    public void onEventMainThread(SelectDoctorDestroyModel data) {
        finish();//当选择医生页面销毁的时候，当前页面需要跟着销毁

    }
}
