/*
 * Holds one employment record as plain data: organ and depart ids with their display texts, three
 * separate price values, and a list of per-address entries. Every member is a private field behind
 * a getter and setter that only read or write it, so no value is checked, converted or computed
 * from another. Numeric fields start at zero, and organText, departText and addressList start null
 * until a setter runs. Each AddressList entry repeats organId, departId and employmentId on its
 * own, and nothing here keeps them in step with the outer fields.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

public class EmploymentModel {

    private int organId;
    private int employmentId;
    /**
     * The three price fields are independent doubles; none is derived from the others or from the
     * entries' price values.
     */
    private double specClinicPrice;
    private double profClinicPrice;
    private int departId;
    private String organText;
    private String departText;
    private double clinicPrice;
    /**
     * Null until setAddressList is called, so callers that iterate it must handle null as well as
     * an empty list.
     */
    private List<AddressList> addressList;

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public int getEmploymentId() {
        return employmentId;
    }

    public void setEmploymentId(int employmentId) {
        this.employmentId = employmentId;
    }

    public double getSpecClinicPrice() {
        return specClinicPrice;
    }

    public void setSpecClinicPrice(double specClinicPrice) {
        this.specClinicPrice = specClinicPrice;
    }

    public double getProfClinicPrice() {
        return profClinicPrice;
    }

    public void setProfClinicPrice(double profClinicPrice) {
        this.profClinicPrice = profClinicPrice;
    }

    public int getDepartId() {
        return departId;
    }

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    public String getOrganText() {
        return organText;
    }

    public void setOrganText(String organText) {
        this.organText = organText;
    }

    public String getDepartText() {
        return departText;
    }

    public void setDepartText(String departText) {
        this.departText = departText;
    }

    public double getClinicPrice() {
        return clinicPrice;
    }

    public void setClinicPrice(double clinicPrice) {
        this.clinicPrice = clinicPrice;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this object's contents.
     */
    public List<AddressList> getAddressList() {
        return addressList;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list also
     * show up here.
     */
    public void setAddressList(List<AddressList> addressList) {
        this.addressList = addressList;
    }

    /**
     * Static nested type, so entries can be created without an outer instance; it implements
     * Serializable on its own, independently of the enclosing class.
     */
    public static class AddressList implements Serializable{

        /**
         * Each entry carries its own organ, depart and employment ids, and no code compares them
         * with the enclosing object's ids.
         */
        private int organId;
        private int departId;
        private double price;
        private String clinicRoomAddr;
        private String professionCode;
        private int sourceLevel;
        private String appointDepartName;
        private String sourceLevelText;
        private String professionName;
        private String appointDepartCode;
        /**
         * Plain int with no range check; it is zero until set.
         */
        private int position;
        private int employmentId;

        public int getOrganId() {
            return organId;
        }

        public void setOrganId(int organId) {
            this.organId = organId;
        }

        public int getDepartId() {
            return departId;
        }

        public void setDepartId(int departId) {
            this.departId = departId;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getClinicRoomAddr() {
            return clinicRoomAddr;
        }

        public void setClinicRoomAddr(String clinicRoomAddr) {
            this.clinicRoomAddr = clinicRoomAddr;
        }

        public String getProfessionCode() {
            return professionCode;
        }

        public void setProfessionCode(String professionCode) {
            this.professionCode = professionCode;
        }

        public int getSourceLevel() {
            return sourceLevel;
        }

        public void setSourceLevel(int sourceLevel) {
            this.sourceLevel = sourceLevel;
        }

        public String getAppointDepartName() {
            return appointDepartName;
        }

        public void setAppointDepartName(String appointDepartName) {
            this.appointDepartName = appointDepartName;
        }

        public String getSourceLevelText() {
            return sourceLevelText;
        }

        public void setSourceLevelText(String sourceLevelText) {
            this.sourceLevelText = sourceLevelText;
        }

        public String getProfessionName() {
            return professionName;
        }

        public void setProfessionName(String professionName) {
            this.professionName = professionName;
        }

        public String getAppointDepartCode() {
            return appointDepartCode;
        }

        public void setAppointDepartCode(String appointDepartCode) {
            this.appointDepartCode = appointDepartCode;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getEmploymentId() {
            return employmentId;
        }

        public void setEmploymentId(int employmentId) {
            this.employmentId = employmentId;
        }
    }
}
