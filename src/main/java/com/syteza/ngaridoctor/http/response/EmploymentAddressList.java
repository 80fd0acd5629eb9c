/*
 * Serializable employment record for one organ and department, with three clinic prices, the organ
 * and department texts, and a list of AddressListEntity address rows. Fields are private and
 * reached only through the setters and getters, which are the properties a bean mapper such as
 * Jackson binds. Each AddressListEntity can point back to a parent record through
 * employmentAddressList, and Jackson skips that field. FindEmploymentListResponse holds a list of
 * these records.
 */
package com.syteza.ngaridoctor.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class EmploymentAddressList implements Serializable {

    private int organId;
    private int employmentId;
    private int departId;
    private double specClinicPrice;
    private double profClinicPrice;
    private String organText;
    private String departText;
    private double clinicPrice;
    /**
     * This stays null until setAddressList is called. The getter hands out the same list, so edits
     * made through it change this record.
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

    public List<AddressListEntity> getAddressList() {
        return addressList;
    }

    /**
     * One clinic address row. Its identity in equals and hashCode rests on five of its eight data
     * fields.
     */
    public static class AddressListEntity implements Serializable{

        private double price;
        private String clinicRoomAddr;
        private String professionCode;
        private int sourceLevel;
        private String appointDepartName;
        private String sourceLevelText;
        private String professionName;
        private String appointDepartCode;

        /**
         * Excluded from JSON. If it points at the containing record, writing it would recurse back
         * into addressList. It plays no part in equals or hashCode.
         */
        @JsonIgnore
        public EmploymentAddressList employmentAddressList;

        /**
         * Setters and getters are plain field access with no validation. sourceLevel stays 0 and
         * price 0.0 if never set.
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

        /**
         * Two rows that differ only in price, professionCode or professionName compare equal, so a
         * HashSet or a contains() check treats them as one address. getClass() is used rather than
         * instanceof, so a subclass instance never equals a plain AddressListEntity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AddressListEntity addressList = (AddressListEntity) o;

            // clinicRoomAddr, appointDepartName, sourceLevelText and appointDepartCode may be
            // null here; two nulls count as equal.
            return sourceLevel == addressList.getSourceLevel() &&
                    (clinicRoomAddr == null ? addressList.getClinicRoomAddr() == null : clinicRoomAddr.equals(addressList.getClinicRoomAddr())) &&
                    (appointDepartName == null ? addressList.getAppointDepartName() == null : appointDepartName.equals(addressList.getAppointDepartName())) &&
                    (sourceLevelText == null ? addressList.getSourceLevelText() == null : sourceLevelText.equals(addressList.getSourceLevelText())) &&
                    (appointDepartCode == null ? addressList.getAppointDepartCode() == null : appointDepartCode.equals(addressList.getAppointDepartCode()));

        }

        /**
         * Mixes the same five fields that equals compares, so equal rows always hash alike, and a
         * null string counts as 0. Example: with all four strings null and sourceLevel 2, the
         * steps give 0, then 31*0+2=2, 31*2+0=62, 31*62=1922 and 31*1922=59582. The arithmetic
         * wraps on int overflow.
         */
        @Override
        public int hashCode() {
            int result = clinicRoomAddr != null ? clinicRoomAddr.hashCode() : 0;
            result = 31 * result + sourceLevel;
            result = 31 * result + (appointDepartName != null ? appointDepartName.hashCode() : 0);
            result = 31 * result + (sourceLevelText != null ? sourceLevelText.hashCode() : 0);
            result = 31 * result + (appointDepartCode != null ? appointDepartCode.hashCode() : 0);
            return result;
        }
    }
}
