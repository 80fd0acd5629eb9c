package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

//<editor-fold desc="groupMemberService.removeMembers ">

/**
 * Method: removeMembers
 * Description: 移除成员
 *
 * @param groupId groupInfo的key,必填
 * @param doctorId 移除的医生id,可不填
 * @param doctorIds 移除的医生ids,可不填
 */
@JsonPropertyOrder({"groupId", "doctorIds", "doctorId"})
public class RemoveGroupMembersRequest implements BaseRequest {


    /**
     * groupId : 5a2114b8c54a38136d56ad4e
     * doctorIds : [810229]
     * doctorId : 810229
     */


    public String groupId;
    public ArrayList<Integer> doctorIds;
    // doctorIds stays null and doctorId 0 unless set, as the Javadoc marks both optional; being an
    // int, doctorId is still always written.
    public int doctorId;

    @Override
    public String getMethod() {
        return "removeMembers";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.groupMemberService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
