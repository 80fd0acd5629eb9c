/*
 * Holds three TodayTodoBean lists named in, out and outAndIn.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.TodayTodoBean;

import java.io.Serializable;
import java.util.List;

public class GetTodayTodoListResponse implements Serializable {
    public List<TodayTodoBean> in;
    public List<TodayTodoBean> out;
    public List<TodayTodoBean> outAndIn;
}
