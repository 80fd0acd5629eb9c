/*
 * Groups two appointment sources, each with its doctor, under in and admission names, plus a
 * business type and two flags. All fields are public and the class has no behavior.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.io.Serializable;

public class AppointSourceEvent implements Serializable {
    public AppointSource inDoctorSource;
    public Doctor inDoctor;

    public boolean isCloud;
    public boolean isAllAppointSource;

    public int bussType;
    public Doctor admissionDoctor;
    public AppointSource admissionNumSource;

}
