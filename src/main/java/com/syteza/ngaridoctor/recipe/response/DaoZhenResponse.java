/*
 * Serializable response model holding a numeric code, a message and a list of medicines, where
 * each medicine carries its own list of issues. All fields are public and have no defaults beyond
 * Java's, so callers must check the lists themselves.
 */
package com.syteza.ngaridoctor.recipe.response;

import java.io.Serializable;
import java.util.List;

public class DaoZhenResponse implements Serializable{

    public int code;
    public String msg;
    public List<MedicinesBean> medicines;

    public static class MedicinesBean implements Serializable{

        public String code;
        public String name;
        public String hospCode;
        public boolean haveEInstruction;
        public List<IssuesBean> issues;

        /**
         * Each issue pairs two items, an A side and a B side, each with prescription code, code,
         * his code and name, plus title, text, reference, detail and level fields describing the
         * issue between them.
         */
        public static class IssuesBean implements Serializable{

            public String prescCodeA;
            public String codeA;
            public String hisCodeA;
            public String nameA;
            public String prescCodeB;
            public String codeB;
            public String hisCodeB;
            public String nameB;
            public String title;
            public String issue;
            public String reference;
            public String detail;
            public String tcode;
            public String lvlCode;
            public String lvl;
            public String type;
        }
    }
}
