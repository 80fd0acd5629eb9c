/*
 * Carries a Patient and a first-use flag that the constructor sets to false.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class GetHealthRecordByMpiIdResponse implements Serializable{
    public Patient patient;
    public boolean isFirstUseModule;

    public GetHealthRecordByMpiIdResponse(){
        this.isFirstUseModule = false;
    }
}
