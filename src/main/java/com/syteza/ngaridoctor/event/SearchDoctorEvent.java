/*
 * Carries one SearchDoctorRequest by reference in a public field set by the constructor.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;

import java.io.Serializable;

public class SearchDoctorEvent implements Serializable {
    public SearchDoctorRequest mRequest;
    public SearchDoctorEvent(SearchDoctorRequest request){
        this.mRequest=request;
    }
}
