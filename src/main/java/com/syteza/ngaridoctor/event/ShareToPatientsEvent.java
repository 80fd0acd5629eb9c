/*
 * Describes a share target: selected and unselected patient lists, a type, a label name, an all
 * flag and a total count. The constructor sets all six fields, and each has a getter and a setter.
 * Both lists are kept by reference, so later changes to the caller's lists show through the
 * getters. No check here ties the fields to each other.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :给患者发资料
 */

public class ShareToPatientsEvent implements Serializable {
    private ArrayList<Patient> mSelectedPatients;
    public ArrayList<Patient> getmSelectedPatients() {
        return mSelectedPatients;
    }

    public void setmSelectedPatients(ArrayList<Patient> mSelectedPatients) {
        this.mSelectedPatients = mSelectedPatients;
    }

    public ArrayList<Patient> getUnSelectedPatients() {
        return unSelectedPatients;
    }

    public void setUnSelectedPatients(ArrayList<Patient> unSelectedPatients) {
        this.unSelectedPatients = unSelectedPatients;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public boolean isAllFlag() {
        return allFlag;
    }

    public void setAllFlag(boolean allFlag) {
        this.allFlag = allFlag;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    /**
     * Declared after the accessors, which Java allows; the fields behave the same as if declared
     * at the top.
     */
    private ArrayList<Patient> unSelectedPatients;
    private int type;
    private String labelName;   //标签名称
    private boolean allFlag;    //是否是常用分组中的全部患者
    /**
     * Stored independently: nothing here ties totalnum to the size of either patient list.
     */
    private int totalnum;       //标签人数

    /**
     * Arguments follow the field order: selected, unselected, type, labelName, allFlag, totalnum.
     * Swapping the two lists would compile, because both have the same type.
     */
    public ShareToPatientsEvent(ArrayList<Patient> selectedPatients,
                                ArrayList<Patient> unSelectedPatients,
                                int type,
                                String labelName,
                                boolean allFlag,
                                int totalnum) {
        mSelectedPatients = selectedPatients;
        this.unSelectedPatients = unSelectedPatients;
        this.type = type;
        this.labelName = labelName;
        this.allFlag=allFlag;
        this.totalnum=totalnum;
    }

}
