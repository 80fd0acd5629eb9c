package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.AppointDepart;

import java.io.Serializable;
import java.util.ArrayList;

//预约科室列表
public class AppointDepartListResponse extends ArrayList<AppointDepart> implements Serializable{

}
