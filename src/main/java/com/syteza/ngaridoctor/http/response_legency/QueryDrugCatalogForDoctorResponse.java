/*
 * Models a response whose top level is itself a list. The class is an ArrayList of GroupBean, so
 * callers iterate it directly with no code or body wrapper, and each group exposes public fields.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryDrugCatalogForDoctorResponse extends ArrayList<QueryDrugCatalogForDoctorResponse.GroupBean> implements Serializable {


    public static  class GroupBean {

        /**
         * key : M01
         * text : 常用药
         * mcode : M
         * leaf : false
         * child : [{"key":"M01A","text":"骨架肌肉系统疾病用药","mcode":"M01","leaf":false,"child":[{"key":"M01A11","text":"【临时医嘱】《 骨架肌肉系统》 药品","mcode":"M01A1","leaf":true,"index":0}],"index":0}]
         */

        public String key;
        public String text;
        public String mcode;
        public boolean leaf;
        /**
         * child holds DicItem values and stays null when absent. In the sample, the entry with
         * leaf true has no child.
         */
        public List<DicItem> child;
        public int index;


    }



}
