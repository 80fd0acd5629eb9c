/*
 * Queries eh.doctorAccountDetail's findInDetailByDoctorIdAndCreateDate for a user's account detail
 * between two times, parsed as FindInDetailByDoctorIdAndCreateDateResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindInDetailByDoctorIdAndCreateDateResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"uid","startTime","endTime"})
public class FindInDetailByDoctorIdAndCreateDateRequest implements BaseRequest {

    /**
     * uid : 1
     * startTime : 2016-11-12 16:32:10
     * endTime : 2016-11-13 16:32:10
     */

    public int uid;//用户id
    public String startTime;
    // Both times are plain strings, so nothing here parses or checks them; the caller must format
    // them as in the example above, date then 24-hour time.
    public String endTime;

    @Override
    public Type getResponseClass() {
        return FindInDetailByDoctorIdAndCreateDateResponse.class;
    }

    @Override
    public String getMethod() {
        return "findInDetailByDoctorIdAndCreateDate";
    }

    @Override
    public String getServiceId() {
        return "eh.doctorAccountDetail";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
