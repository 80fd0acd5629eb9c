package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * Returns a doctor's counts as a code and a body with four ints: relation patients, relation
 * doctors, feedback doctors and feedback patients. The body fields are public and start at 0.
 */
public class GetNumByDoctorResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    private int code;
    private GetNumByDoctorBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GetNumByDoctorBody getBody() {
        return body;
    }

    public void setBody(GetNumByDoctorBody body) {
        this.body = body;
    }

    /**
     * Declares a serialVersionUID value that also appears on other unrelated classes, which is
     * allowed since each class is checked on its own.
     */
    public static class GetNumByDoctorBody implements Serializable {
        public static final long serialVersionUID = -8453347438013014598L;
        public int relationPatientNum;
        public int relationDocNum;
        /**
         * The names use the spelling feedbak, and the reply keys must be spelled the same way for
         * these fields to be filled.
         */
        public int feedbakDocNum;
        public int feedbakPatientNum;
    }
}
