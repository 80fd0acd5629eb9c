/*
 * Serializable dictionary entry with id, name, an add flag and optional nested child entries.
 */
package com.syteza.ngaridoctor.consultation.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DicBean implements Serializable {
    public boolean isAddFlag;
    public String id;
    public String name;
    public ArrayList<DicBean> datas;
}
