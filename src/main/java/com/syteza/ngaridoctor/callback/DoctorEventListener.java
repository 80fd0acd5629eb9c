/*
 * Callback contract that delivers a DoctorEvent through its single method.
 */
package com.syteza.ngaridoctor.callback;

import com.syteza.ngaridoctor.http.model.DoctorEvent;

public interface DoctorEventListener
{
    void onDoctorEvent(DoctorEvent event);
}
