/*
 * Carries the same doctorId and start as FindRelationDoctorListStart plus a bussType, but calls
 * "findRelationDoctorListWithIsOpen" on "eh.doctorRelationDoctor", reading back a
 * DoctorListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "start", "bussType"})
public class FindRelationDoctorListStartBus implements BaseRequest {

   public String doctorId;
   public int start;
   // Written last, after doctorId and start, per the property order above; an int, so 0 until set.
   public int bussType;

   @Override
   public Type getResponseClass() {
      return DoctorListResponse.class;
   }

   @Override
   public String getMethod() {
      return "findRelationDoctorListWithIsOpen";
   }

   @Override
   public String getServiceId() {
      return "eh.doctorRelationDoctor";
   }

   @Override
   public String getUrl() {
      return null;
   }

}
