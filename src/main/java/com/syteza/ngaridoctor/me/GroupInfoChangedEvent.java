package com.syteza.ngaridoctor.me;

/**
 * Posted when a doctor group's information changed: which group doctor, and the new photo (file
 * id) when the photo was the change.
 */
public class GroupInfoChangedEvent {
    public int groupDoctorId;
    public String photo;

    public GroupInfoChangedEvent(int groupDoctorId) {
        this.groupDoctorId = groupDoctorId;
    }

    public GroupInfoChangedEvent(int groupDoctorId, String photo) {
        this.groupDoctorId = groupDoctorId;
        this.photo = photo;
    }
}
