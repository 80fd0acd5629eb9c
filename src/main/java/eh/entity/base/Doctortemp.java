/*
 * Serializable holder of one doctor's template text for a business type, with the time it last
 * changed.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.Date;

/**
 * 医生常用语模板 of one business type.
 */
public class Doctortemp implements Serializable {

    private static final long serialVersionUID = 3868362243757829103L;

    /**
     * doctorTempId is a primitive int, so an unset id reads 0, while the boxed doctorId and
     * bussType stay null.
     */
    private int doctorTempId;
    private Integer doctorId;
    private Integer bussType;
    /**
     * Public field with no getter or setter; it is read and written directly.
     */
    public String bussTypeText;
    private String tempText;
    /**
     * The getter and setter pass this Date by reference, so changing the returned object changes
     * the record.
     */
    private Date lastModify;

    public int getDoctorTempId() {
        return doctorTempId;
    }

    public void setDoctorTempId(int doctorTempId) {
        this.doctorTempId = doctorTempId;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public Integer getBussType() {
        return bussType;
    }

    public void setBussType(Integer bussType) {
        this.bussType = bussType;
    }

    public String getTempText() {
        return tempText;
    }

    public void setTempText(String tempText) {
        this.tempText = tempText;
    }

    public Date getLastModify() {
        return lastModify;
    }

    public void setLastModify(Date lastModify) {
        this.lastModify = lastModify;
    }
}
