/*
 * Wraps a list of DocTransferBean by reference. getDocBeanList returns that same list, so changes
 * made through either side are shared.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.model.DocTransferBean;

import java.io.Serializable;
import java.util.List;

public class PhotoMarkEditEvent implements Serializable {
    private List<DocTransferBean> mDocBeanList;

    public PhotoMarkEditEvent(List<DocTransferBean> docBeanList) {
        this.mDocBeanList = docBeanList;
    }

    public List<DocTransferBean> getDocBeanList() {
        return mDocBeanList;
    }
}
