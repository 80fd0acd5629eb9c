/*
 * Carries a target class name with one or two message strings. The two-argument constructor leaves
 * the second message null, so getMsg1 then returns null. The values are read only through getters
 * and have no setters.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * Description :向指定的界面传递简单一个字符串
 */
public class InfoTextEvent implements Serializable {
    private String mMsg;
    private String className;
    private String mMsg1;
    public InfoTextEvent(String className, String msg) {
        this.mMsg = msg;
        this.className = className;
    }


    public InfoTextEvent(String className, String msg, String msg1) {
        this.mMsg = msg;
        this.mMsg1 = msg1;
        this.className = className;
    }


    public String getMsg() {
        return mMsg;
    }

    public String getMsg1() {
        return mMsg1;
    }

    public String getClassName() {
        return className;
    }

}
