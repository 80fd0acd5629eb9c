/*
 * Asks eh.followQueryService's findNearlyTwoSchedule for the schedules of one patient and one
 * doctor, parsed as FollowUpResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FollowUpResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"mpiId","doctorid"})
public class FindNearTwoScheduleRequset implements BaseRequest {

    public String mpiId;/*患者id*/
    public int doctorid;/*医生id*/

    // The override narrows the return type from Type to Class<? extends Serializable>, which works
    // because a Class is a Type and compiles only because FollowUpResponse is Serializable.
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return FollowUpResponse.class;
    }

    @Override
    public String getMethod() {
        return "findNearlyTwoSchedule";
    }

    @Override
    public String getServiceId() {
        return "eh.followQueryService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
