package com.syteza.ngaridoctor.remoteclinic.http.response;

import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cloud clinic records shared with the doctor, each with its record and patient.
 */
public class FindPatientRecordsResponse extends ArrayList<FindToDoTodayResponse.Param1> implements Serializable {
}
