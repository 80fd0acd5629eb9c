/*
 * Carries the members of one chat (a patient, a lead doctor, a second patient, a second doctor)
 * and the session id between Android components as a Parcelable, writing each entity with
 * writeSerializable.
 */
package com.syteza.ngaridoctor.patient.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

public class ChatMemberBean implements Parcelable {
    public Patient patient;//患者
    public Doctor doctor;//主谈医生
    public Patient secondPatient;//副谈患者
    public Doctor secondDoctor;//副谈医生
    public String sessionId;
    //Parcelable 实现
    public ChatMemberBean() {
    }

    /**
     * Reads in the same order that writeToParcel writes: patient, secondPatient, doctor,
     * secondDoctor, sessionId. This is not the order the fields are declared in, so a change to
     * one side must be made to the other.
     */
    protected ChatMemberBean(Parcel in) {
        patient = (Patient) in.readSerializable();
        secondPatient = (Patient) in.readSerializable();
        doctor = (Doctor) in.readSerializable();
        secondDoctor = (Doctor) in.readSerializable();
        sessionId = in.readString();

    }

    public static final Creator<ChatMemberBean> CREATOR = new Creator<ChatMemberBean>() {
        @Override
        public ChatMemberBean createFromParcel(Parcel in) {
            return new ChatMemberBean(in);
        }

        @Override
        public ChatMemberBean[] newArray(int size) {
            return new ChatMemberBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeSerializable(patient);
        out.writeSerializable(secondPatient);
        out.writeSerializable(doctor);
        out.writeSerializable(secondDoctor);
        out.writeString(sessionId);
    }
}
