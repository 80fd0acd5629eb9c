package com.syteza.ngaridoctor.patient.moduleserviceimpl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.moduleservice.StartPatientInfoService;

import eh.entity.mpi.Patient;

/**
 * Registered with ARouter under "/patient/patientinfoservice"; opens the profile screen of the
 * patient with the given mpiId, which loads the rest of the patient from the server.
 */
@Route(path = "/patient/patientinfoservice")
public class StartPatientInfoImpl implements StartPatientInfoService {

    @Override
    public void startPatientInfo(Context context, String patientId) {
        Patient patient = new Patient();
        patient.setMpiId(patientId);
        ARouter.getInstance().build("/patient/patientinfo").withSerializable("patient", patient).navigation(context);
    }

    @Override
    public void startPatientInfo(Activity activity, String patientId, boolean isSwitch) {
        startPatientInfo(activity, patientId);
    }

    @Override
    public void init(Context context) {
    }
}
