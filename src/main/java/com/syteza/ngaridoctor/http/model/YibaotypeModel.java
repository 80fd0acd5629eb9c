package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 医保卡类型: an item of the health card type dictionary, a DicItem (key, text) with properties
 * that tell whether the card number must be typed in.
 */
public class YibaotypeModel extends DicItem implements Serializable {

    private static final long serialVersionUID = 4356141430698585062L;

    private Properties properties;

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public static class Properties implements Serializable {
        private static final long serialVersionUID = 1L;
        private String inputCardNo; // "true" when the card number must be entered

        public String getInputCardNo() {
            return inputCardNo;
        }

        public void setInputCardNo(String inputCardNo) {
            this.inputCardNo = inputCardNo;
        }
    }
}
