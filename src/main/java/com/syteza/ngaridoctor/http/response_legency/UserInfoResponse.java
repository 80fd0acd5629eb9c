/*
 * Extends ResponseWraper with Body as the payload type, so code and body are inherited fields that
 * the accessors here read and write. The response holds two separate property objects. The outer
 * properties holds a Tokens with the access token and client id. Body, which extends UserRoles,
 * has its own properties of type Properties with the doctor, employment and agreement status.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;

import eh.entity.base.Doctor;
import eh.entity.base.Employment;
import eh.entity.base.UserRoles;

import java.io.Serializable;

public class UserInfoResponse extends ResponseWraper<UserInfoResponse.Body> implements Serializable {
    public static final long serialVersionUID = -2743818012979805572L;

    /**
     * This field is typed Tokens, not the nested Properties class, despite its name. It stays null
     * until setProperties is called.
     */
    private Tokens properties;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Tokens getProperties() {
        return properties;
    }

    public void setProperties(Tokens properties) {
        this.properties = properties;
    }

    public static class Tokens implements Serializable {
        private String accessToken;

        public String clientId;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    public static  class Properties implements Serializable {

        private Doctor doctor;

        private Employment employment;

        public void setEmployment(Employment employment) {
            this.employment = employment;
        }

        public Employment getEmployment() {
            return employment;
        }

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }

        /**
         * This is 0 on a freshly constructed instance, so an unset status reads as the first state
         * in its comment.
         */
        public int agreementStatus = 0;//协议状态 0：未完成 1：已完成

    }


    /**
     * The doctor is reached through getBody, then getProperties, then getDoctor, while the token
     * comes from the outer getProperties.
     */
    public static class Body extends UserRoles {

        private static final long serialVersionUID = 1L;

        private Properties properties;

        public void setProperties(Properties properties) {
            this.properties = properties;
        }

        public Properties getProperties() {
            return properties;
        }
    }
}
