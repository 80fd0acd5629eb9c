/*
 * Pairs an int status code with a nested Body that holds a list of FollowPlan items and a boolean;
 * the outer object has accessors, while Body exposes its two fields directly.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.FollowPlan;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findByPlanCreatorNearly: the doctor's latest follow-up plans; flag hides the add button.
 */
public class FollowQueryServiceFindByPlanCreatorNearlyResponse implements Serializable {

    private static final long serialVersionUID = 3721344922731264229L;

    private int code;
    private Body body;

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

    /**
     * Fields are public with no accessors; followPlanList is null and flag false until assigned.
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<FollowPlan> followPlanList;
        public boolean flag;
    }
}
