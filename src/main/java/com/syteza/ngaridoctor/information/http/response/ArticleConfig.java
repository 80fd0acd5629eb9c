/*
 * Serializable response model for the organisation configuration: a list of type entries, each
 * with type, category and organisation fields, plus one config block. Every value is held as a
 * String.
 */
package com.syteza.ngaridoctor.information.http.response;

import java.io.Serializable;
import java.util.List;

public class ArticleConfig implements Serializable{
    /**
     * Only this list is reached through a getter and setter; config is a public field.
     */
    private List<TypesEntity> types;

    public static class TypesEntity implements  Serializable {
        public String typeid;
        public String typename;
        public String sort;
        public String items;
        public String organId;
        public String organText;
        public String parentid;
        public String catid;
        public String catText;
    }

    public ConfigEntity config;

    public static class ConfigEntity implements  Serializable{
        public String onlyorgan;
        public String onlyorgandoc;
        public String organName;
        public String status;
    }

    public List<TypesEntity> getTypes() {
        return types;
    }

    public void setTypes(List<TypesEntity> types) {
        this.types = types;
    }
}
