/*
 * Holds one employment's organ and department ids with their text, three clinic prices and a list
 * of address entries; every field is private and reached only through plain setters and getters
 * that store and return values unchanged.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

public class GetUnEmptyEmploymentResponse implements Serializable {

    /**
     * organId and departId pair with organText and departText; the ints read 0 and the strings
     * null until set.
     */
    private int organId;
    private int employmentId;
    /**
     * Prices are doubles, so sums of them can carry binary rounding error, such as 0.1 plus 0.2
     * giving 0.30000000000000004.
     */
    private double specClinicPrice;
    private double profClinicPrice;
    private int departId;
    private String organText;
    private String departText;
    private double clinicPrice;
    /**
     * addressList stays null until setAddressList is called, so callers must check it before
     * iterating.
     */
    private List<AddressListEntity> addressList;

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setEmploymentId(int employmentId) {
        this.employmentId = employmentId;
    }

    public void setSpecClinicPrice(double specClinicPrice) {
        this.specClinicPrice = specClinicPrice;
    }

    public void setProfClinicPrice(double profClinicPrice) {
        this.profClinicPrice = profClinicPrice;
    }

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    public void setOrganText(String organText) {
        this.organText = organText;
    }

    public void setDepartText(String departText) {
        this.departText = departText;
    }

    public void setClinicPrice(double clinicPrice) {
        this.clinicPrice = clinicPrice;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getAddressList.
     */
    public void setAddressList(List<AddressListEntity> addressList) {
        this.addressList = addressList;
    }

    public int getOrganId() {
        return organId;
    }

    public int getEmploymentId() {
        return employmentId;
    }

    public double getSpecClinicPrice() {
        return specClinicPrice;
    }

    public double getProfClinicPrice() {
        return profClinicPrice;
    }

    public int getDepartId() {
        return departId;
    }

    public String getOrganText() {
        return organText;
    }

    public String getDepartText() {
        return departText;
    }

    public double getClinicPrice() {
        return clinicPrice;
    }

    /**
     * Returns the same list instance that was stored, not a copy.
     */
    public List<AddressListEntity> getAddressList() {
        return addressList;
    }

    /**
     * Each address entry carries a price, room address, profession code and name, source level as
     * int and text, and appointment department name and code, all behind plain accessors.
     */
    public static class AddressListEntity implements Serializable {

        private double price;
        private String clinicRoomAddr;
        private String professionCode;
        /**
         * sourceLevel and sourceLevelText are set separately; no code here keeps them matching.
         */
        private int sourceLevel;
        private String appointDepartName;
        private String sourceLevelText;
        private String professionName;
        private String appointDepartCode;

        /**
         * Setters do no checks, so a negative or NaN price is stored as given.
         */
        public void setPrice(double price) {
            this.price = price;
        }

        public void setClinicRoomAddr(String clinicRoomAddr) {
            this.clinicRoomAddr = clinicRoomAddr;
        }

        public void setProfessionCode(String professionCode) {
            this.professionCode = professionCode;
        }

        public void setSourceLevel(int sourceLevel) {
            this.sourceLevel = sourceLevel;
        }

        public void setAppointDepartName(String appointDepartName) {
            this.appointDepartName = appointDepartName;
        }

        public void setSourceLevelText(String sourceLevelText) {
            this.sourceLevelText = sourceLevelText;
        }

        public void setProfessionName(String professionName) {
            this.professionName = professionName;
        }

        public void setAppointDepartCode(String appointDepartCode) {
            this.appointDepartCode = appointDepartCode;
        }

        /**
         * Getters return the stored value as is; an unset price reads 0.0.
         */
        public double getPrice() {
            return price;
        }

        public String getClinicRoomAddr() {
            return clinicRoomAddr;
        }

        public String getProfessionCode() {
            return professionCode;
        }

        public int getSourceLevel() {
            return sourceLevel;
        }

        public String getAppointDepartName() {
            return appointDepartName;
        }

        public String getSourceLevelText() {
            return sourceLevelText;
        }

        public String getProfessionName() {
            return professionName;
        }

        public String getAppointDepartCode() {
            return appointDepartCode;
        }
    }
}
