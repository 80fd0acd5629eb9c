/*
 * Serializable pair of a registration department code and its display name, reached through plain
 * getters and setters.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 挂号科室 of an organ.
 */
public class AppointDepart implements Serializable {

    private static final long serialVersionUID = 2691263410711433628L;

    /**
     * The code and the name are set separately; nothing here keeps them in step.
     */
    private String appointDepartCode;
    private String appointDepartName;

    public String getAppointDepartCode() {
        return appointDepartCode;
    }

    public void setAppointDepartCode(String appointDepartCode) {
        this.appointDepartCode = appointDepartCode;
    }

    public String getAppointDepartName() {
        return appointDepartName;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
    }
}
