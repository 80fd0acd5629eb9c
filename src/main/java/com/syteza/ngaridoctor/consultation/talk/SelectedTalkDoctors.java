package com.syteza.ngaridoctor.consultation.talk;

import java.util.ArrayList;

import eh.entity.base.Doctor;

/**
 * The doctors picked while a discussion group is created or its members are changed, shared by
 * the selector screens (SelectDoctorForTalk, DoctorListForTalkActivity) and TalkMembersActivity.
 * forNewTalk holds the picks for a new group, forGroup those for an existing group;
 * selectedDoctors the members shown for a new group; membersToAdd / membersToDelete the changes
 * to an existing group. groupName is a name typed before the group exists.
 */
public class SelectedTalkDoctors {
    public static ArrayList<Doctor> selectedDoctors = new ArrayList<Doctor>();
    public static ArrayList<Doctor> forNewTalk = new ArrayList<Doctor>();
    public static ArrayList<Doctor> forGroup = new ArrayList<Doctor>();
    public static ArrayList<Doctor> membersToAdd = new ArrayList<Doctor>();
    public static ArrayList<Doctor> membersToDelete = new ArrayList<Doctor>();
    public static String groupName;

    /** Empties the picks after a group has been created or changed. */
    public static void clear() {
        selectedDoctors.clear();
        forNewTalk.clear();
        forGroup.clear();
        membersToAdd.clear();
        membersToDelete.clear();
    }

    /** Starts a fresh selection: no picks and no typed name. */
    public static void reset() {
        clear();
        groupName = null;
    }
}
