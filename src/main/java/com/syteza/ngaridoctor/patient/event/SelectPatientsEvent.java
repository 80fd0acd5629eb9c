/*
 * Carries a patient selection between screens in one of two modes. When allFlag is set, the
 * selection means all totalnum patients minus those in the unselected list; otherwise it is just
 * the selected list. The constructor copies both incoming lists, and the count and MPI-id helpers
 * read those copies.
 */
package com.syteza.ngaridoctor.patient.event;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectPatientsEvent implements Serializable {

    /**
     * Created at declaration so the constructor can addAll into it; the setter replaces it with
     * the caller's list without copying.
     */
    private ArrayList<Patient> mSelectedPatients = new ArrayList<>();
    /**
     * The constructor always assigns a fresh list here; only setUnSelectedPatients(null) can leave
     * it null, after which the all-mode count methods would throw.
     */
    private ArrayList<Patient> mUnSelectedPatients;
    private int type;
    private String labelName;
    private boolean allFlag;
    private int totalnum;

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    public ArrayList<Patient> getmSelectedPatients() {
        return mSelectedPatients;
    }

    public void setmSelectedPatients(ArrayList<Patient> mSelectedPatients) {
        this.mSelectedPatients = mSelectedPatients;
    }

    public ArrayList<Patient> getUnSelectedPatients() {
        return mUnSelectedPatients;
    }

    public void setUnSelectedPatients(ArrayList<Patient> mUnSelectedPatients) {
        this.mUnSelectedPatients = mUnSelectedPatients;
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

    /**
     * A null list argument leaves the matching field empty. A non-null one is copied, so later
     * changes to the caller's list do not reach this event.
     */
    public SelectPatientsEvent(ArrayList<Patient> selectedPatients, ArrayList<Patient> unSelectedPatients, int type, String labelName, boolean allFlag, int totalnum) {
        if (selectedPatients != null) {
            mSelectedPatients.addAll(selectedPatients);
        }
        mUnSelectedPatients = new ArrayList<>();
        if (unSelectedPatients != null) {
            mUnSelectedPatients.addAll(unSelectedPatients);
        }
        this.type = type;
        this.labelName = labelName;
        this.allFlag = allFlag;
        this.totalnum = totalnum;
    }

    /**
     * Same test as getSelectCount() > 0. In all mode, totalnum 10 with 3 unselected gives 7, so
     * the selection is valid; totalnum 3 with 3 unselected gives 0, so it is not.
     */
    public boolean isValidCount() {
        if (isAllFlag()) {
            if ((totalnum - mUnSelectedPatients.size()) > 0) {
                return true;
            }
        } else {
            if (mSelectedPatients.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * In all mode the result is 0 or negative when the unselected list holds at least totalnum
     * patients.
     */
    public int getSelectCount() {
        if (isAllFlag()) {
            return totalnum - mUnSelectedPatients.size();
        } else {
            return mSelectedPatients.size();
        }
    }


    /**
     * Ids come out in list order. A null entry in the list would throw here.
     */
    public ArrayList<String> getSelectMpiIds() {
        ArrayList<String> mpiIds = new ArrayList<>();
        for (Patient patient : mSelectedPatients) {
            mpiIds.add(patient.getMpiId());
        }
        return mpiIds;
    }

    public ArrayList<String> getUnSelectMpiIds() {
        ArrayList<String> mpiIds = new ArrayList<>();
        for (Patient patient : mUnSelectedPatients) {
            mpiIds.add(patient.getMpiId());
        }
        return mpiIds;
    }
}
