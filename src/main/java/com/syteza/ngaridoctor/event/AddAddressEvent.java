/*
 * Wraps one clinic address in a new EmploymentAddressList. The constructor creates the list with a
 * single entry holding the address text and the pay-type code and text, and links that entry back
 * to its parent. setData later copies the organ and department ids and texts from an Employment
 * onto the parent list.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.response.EmploymentAddressList;

import eh.entity.base.Employment;

import java.io.Serializable;
import java.util.ArrayList;

public class AddAddressEvent implements Serializable {
    public EmploymentAddressList mAddressList;
    public AddAddressEvent(String addressText,String payTypeCode,String payTypeText){
        mAddressList=new EmploymentAddressList();
        mAddressList.setAddressList(new ArrayList<EmploymentAddressList.AddressListEntity>());
        EmploymentAddressList.AddressListEntity item =new EmploymentAddressList.AddressListEntity();
        item.setClinicRoomAddr(addressText);
        item.setProfessionCode(payTypeCode);
        item.setProfessionName(payTypeText);
        mAddressList.getAddressList().add(item);
        // The back-reference lets code that holds only the entry reach the organ and department
        // that setData fills in.
        item.employmentAddressList = mAddressList;
    }
    public void setData(Employment employment){
        mAddressList.setOrganId(employment.getOrganId());
        mAddressList.setOrganText(employment.getOrganIdText());
        mAddressList.setDepartId(employment.getDepartment());
        mAddressList.setDepartText(employment.getDepartmentText());
    }
}
