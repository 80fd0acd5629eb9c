package com.syteza.ngaridoctor.http.response;

import eh.entity.msg.MassRoot;

import java.io.Serializable;
import java.util.ArrayList;

//所有群发
public class FndAllMassInfoResponse extends ArrayList<MassRoot> implements Serializable{
}
