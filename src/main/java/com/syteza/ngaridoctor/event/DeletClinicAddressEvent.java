/*
 * Holds, by reference, the single clinic address entry passed to its constructor, in a
 * Serializable wrapper.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.response.EmploymentAddressList;

import java.io.Serializable;

public class DeletClinicAddressEvent implements Serializable{
    public EmploymentAddressList.AddressListEntity entity;
    public DeletClinicAddressEvent(EmploymentAddressList.AddressListEntity entity){
        this.entity=entity;
    }
}
