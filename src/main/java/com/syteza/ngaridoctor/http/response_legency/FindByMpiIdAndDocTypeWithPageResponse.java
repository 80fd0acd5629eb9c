/*
 * Returns paged document indexes for a patient as a code and a list of body entries. Each entry
 * pairs a createDate string with the DocIndex records in that entry, so callers walk the outer
 * list and then each inner docList.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.cdr.DocIndex;

import java.io.Serializable;
import java.util.List;

/**
 * 文档
 */
public class FindByMpiIdAndDocTypeWithPageResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    /**
     * Public and also reachable through getBody and setBody; both routes share this one reference,
     * so a change made through either is seen by the other.
     */
    public List<FindByMpiIdAndDocTypeWithPageBody> body;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<FindByMpiIdAndDocTypeWithPageBody> getBody() {
        return body;
    }

    public void setBody(List<FindByMpiIdAndDocTypeWithPageBody> body) {
        this.body = body;
    }

    /**
     * One group of documents; docList and createDate are private and are read only through their
     * getters.
     */
    public static class FindByMpiIdAndDocTypeWithPageBody implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<DocIndex> docList;
        /**
         * Kept as raw text; nothing here parses it into a date.
         */
        private String createDate;

        public List<DocIndex> getDocList() {
            return docList;
        }

        public void setDocList(List<DocIndex> docList) {
            this.docList = docList;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }
}
