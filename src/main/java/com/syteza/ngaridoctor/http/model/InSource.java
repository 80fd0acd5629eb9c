/*
 * Wraps a single list of appointment sources in a public field, which is null until assigned.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.bus.AppointSource;

import java.util.List;

//本院来源
public class InSource {
    public List<AppointSource> appointSource;
}
