/*
 * Carries a hospital and a department picked together; the doctor list handler calls getName on
 * both, so neither may be null.
 */
package com.syteza.ngaridoctor.consultation;

import eh.entity.base.Department;
import eh.entity.base.Organ;

import java.io.Serializable;

public class OrganAndDepEvent implements Serializable {
    public Organ organ;
    public  Department  dep;

    public OrganAndDepEvent(Organ organ, Department dep) {
        this.organ = organ;
        this.dep = dep;
    }
}
