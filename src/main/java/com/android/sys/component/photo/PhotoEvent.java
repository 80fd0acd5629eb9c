/*
 * Immutable result holder built by the sender and read by receivers. The constructor turns a null
 * path list into an empty one, so getMultiList never returns null and getMsg can check isEmpty
 * directly.
 */
package com.android.sys.component.photo;

import java.util.ArrayList;

/**
 * 选图或拍照的结果，经 EventBus 发给打开选图的界面。className 是发起者的类名，接收方据此认领；
 * multiList 是选中图片的路径，index 是发起时给的位置。
 */
public class PhotoEvent {

    private final String className;
    private final ArrayList<String> multiList;
    private final int index;

    public PhotoEvent(String className, ArrayList<String> multiList, int index) {
        this.className = className;
        this.multiList = multiList == null ? new ArrayList<String>() : multiList;
        this.index = index;
    }

    public String getClassName() {
        return className;
    }

    public ArrayList<String> getMultiList() {
        return multiList;
    }

    /** 单选时的图片路径：选中的第一张，没有时为 null。 */
    public String getMsg() {
        return multiList.isEmpty() ? null : multiList.get(0);
    }

    public int getIndex() {
        return index;
    }
}
