/*
 * Pending-task query for "findPendingTask" on "eh.pendingTaskService", sending a doctor id, an id
 * and a limit, and naming PendingTaskList as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.PendingTaskList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "id", "limit"})
public class FindPendingTask implements BaseRequest {
    public String doctorId;
    public int id;
    // Starts at 10, so a caller that sets only doctorId and id still sends a limit of 10.
    public int limit = 10;

    @Override
    public Type getResponseClass() {
        return PendingTaskList.class;
    }

    @Override
    public String getMethod() {
        return "findPendingTask";
    }

    @Override
    public String getServiceId() {
        return "eh.pendingTaskService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
