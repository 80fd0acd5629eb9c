/*
 * Callback contract that delivers a Doctor entity through its single method.
 */
package com.syteza.ngaridoctor.callback;

import eh.entity.base.Doctor;

public interface DoctorListener
{
    void onDoctor(Doctor doctor);
}
