/*
 * Lists the home-screen entries, each built with two public flags. Only INDEX_MEETCLINIC and
 * INDEX_PATIENTMANAGER start with showNew true, and every entry starts with showNotUse false.
 */
package com.syteza.ngaridoctor.me;

public enum MainIndex {

    INDEX_INQUERY(false, false), INDEX_APPOINMENT(false, false), INDEX_TRANSFER(false,
            false), INDEX_MEETCLINIC(true, false), INDEX_PATIENTMANAGER(true, false),
    INDEX_VIDEO(false, false), INDEX_EXAMINATION(false, false), INDEX_ELECTRONIC(false, false), INDEX_FORUM(false, false);

    public boolean showNew;

    public boolean showNotUse;

    private MainIndex(boolean showNew, boolean showNotUse) {
        this.showNew = showNew;
        this.showNotUse = showNotUse;
    }
}
