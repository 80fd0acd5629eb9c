package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.model.GetDoctorGroupAndDoctorByDoctorIdResp;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of getDoctorGroupAndDoctorByDoctorId: the members of a team, each a member doctor with
 * the team record. Body is the item class http.model.GetDoctorGroupAndDoctorByDoctorIdResp under
 * the name the team screens use.
 */
public class GetDoctorGroupAndDoctorByDoctorIdResponse implements Serializable {

    private static final long serialVersionUID = 4171464398213259260L;

    private int code;
    private List<Body> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Body> getBody() {
        return body;
    }

    public void setBody(List<Body> body) {
        this.body = body;
    }

    public static class Body extends GetDoctorGroupAndDoctorByDoctorIdResp {
        private static final long serialVersionUID = 1L;
    }
}
