/*
 * Callback contract that delivers an AppointSourceEvent through its single method.
 */
package com.syteza.ngaridoctor.callback;

import com.syteza.ngaridoctor.event.AppointSourceEvent;

public interface AppointSourceListener
{
    void onAppointSourceEvent(AppointSourceEvent event);
}
