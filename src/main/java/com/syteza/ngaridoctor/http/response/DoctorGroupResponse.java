/*
 * Serializable list of GroupBean rows, each pairing an integer group id with a group name.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorGroupResponse extends ArrayList<DoctorGroupResponse.GroupBean> implements Serializable{
    public static class  GroupBean{
        public int groupId;
        public String name;

    }
}
