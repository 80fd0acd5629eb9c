/*
 * Public-field holder for examination date data; isOpen is a plain flag, and addList holds further
 * instances of this same class, so entries can nest.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;

public class ExaminationDateSource implements Serializable {

    public boolean isOpen;

    public CheckAppointItem checkAppointItem;

    public CheckSourcesAndCount item;

    public ArrayList<CheckSourcesAndCount> checkSources;

    public OrganCheckItem organCheckItem;

    public Organ organ;

    public ArrayList<ExaminationDateSource> addList;
}
