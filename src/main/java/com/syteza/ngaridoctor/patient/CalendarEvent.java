/*
 * Carries a RefreshHandler and a ListView through the event bus. CalendarActivity's handler takes
 * the RefreshHandler and reads the list from that handler, not from the list view stored here.
 */
package com.syteza.ngaridoctor.patient;

import android.widget.ListView;

import com.android.sys.component.hintview.RefreshHandler;

import java.io.Serializable;

public class CalendarEvent implements Serializable {

    private RefreshHandler handler;
    private ListView listView;

    public CalendarEvent(RefreshHandler handler, ListView listView){
        this.handler = handler;
        this.listView = listView;
    }

    public RefreshHandler getHandler() {
        return handler;
    }

    public void setHandler(RefreshHandler handler) {
        this.handler = handler;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
