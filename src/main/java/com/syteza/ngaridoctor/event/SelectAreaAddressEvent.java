/*
 * Holds a selected dictionary item plus princeIndex and cityIndex. Constructors that omit the
 * indexes leave them at 0, so 0 cannot tell a missing index from the first entry.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.io.Serializable;

public class SelectAreaAddressEvent implements Serializable {
    public DicItem dicItem;
    public int princeIndex;
    public int cityIndex;
    public SelectAreaAddressEvent(){
    }
    public SelectAreaAddressEvent(DicItem item,int princeIndex,int cityIndex){
        this.dicItem=item;
        this.princeIndex=princeIndex;
        this.cityIndex=cityIndex;
    }
    public SelectAreaAddressEvent(DicItem item){
        this.dicItem=item;
    }
}
