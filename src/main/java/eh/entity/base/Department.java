/*
 * Plain serializable holder of a department's id, the id of its organ and its name, read and
 * written through getters and setters.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 科室 of an organ.
 */
public class Department implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 654777088654573516L;

    /**
     * Boxed Integers, so an unset id stays null rather than 0.
     */
    private Integer deptId;
    private Integer organId;
    private String name;

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public Integer getOrganId() {
        return organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
