/*
 * Plain Serializable data holder, not a BaseRequest; its wrapper fields may be null, while
 * clinicPrice defaults to 0.0.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;

public class VirtualAccept implements Serializable {

    public Integer doctorId;
    public String appointDepartId;
    public Integer sourceLevel;
    public String telClinicId;
    public Integer organId;
    public String appointDepartName;
    public double clinicPrice;

}
