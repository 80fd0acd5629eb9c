/*
 * Paging query for one doctor and organ. limit starts at 10 and start at 0.
 */
package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

public class QueryDoctortheme implements Serializable {
    public int doctorId;//医生ID
    public int organId;//机构ID
    public int limit=10;//每页条数
    public int start;//表示从第几页开始查询，从0开始
}
