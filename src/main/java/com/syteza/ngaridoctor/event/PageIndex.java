/*
 * Serializable holder of a single integer index passed to the constructor.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * Description : 跳转第几页
 */

public class PageIndex implements Serializable {
    public int index;
    public PageIndex(int index){
        this.index=index;
    }
}
