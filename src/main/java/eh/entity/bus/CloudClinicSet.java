/*
 * Holds one doctor's cloud clinic setting as a serializable bean with a getter and setter per
 * field. All fields are boxed, so any unset one reads null rather than 0.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 云门诊设置 of a doctor on one platform: whether he is online for cloud clinics.
 */
public class CloudClinicSet implements Serializable {

    private static final long serialVersionUID = 4392257381227443896L;

    private Integer doctorId;
    private String platform;
    /**
     * onLineStatus and factStatus are stored side by side, and nothing here derives one from the
     * other or keeps them equal.
     */
    private Integer onLineStatus;
    private Integer factStatus;

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Integer getOnLineStatus() {
        return onLineStatus;
    }

    public void setOnLineStatus(Integer onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    public Integer getFactStatus() {
        return factStatus;
    }

    public void setFactStatus(Integer factStatus) {
        this.factStatus = factStatus;
    }
}
