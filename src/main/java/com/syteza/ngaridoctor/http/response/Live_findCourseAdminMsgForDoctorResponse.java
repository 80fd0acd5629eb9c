/*
 * Holds one page of MessageBean data with a version, the page size and the next index.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.MessageBean;

import java.io.Serializable;
import java.util.List;

public class Live_findCourseAdminMsgForDoctorResponse implements Serializable {


    public long version;
    public int pageSize;
    public int nextIndex;
    public List<MessageBean> data;
}
