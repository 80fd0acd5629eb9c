/*
 * Receives an empty menu, with its view type already set, each time a row is bound, and adds items
 * to it.
 */
package com.android.sys.component.slideMenuList;

/**
 * 为每一行建立侧滑菜单。
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
