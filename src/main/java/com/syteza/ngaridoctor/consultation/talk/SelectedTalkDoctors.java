package com.syteza.ngaridoctor.consultation.talk;

import java.util.ArrayList;

import eh.entity.base.Doctor;

/**
 * The doctors picked while a discussion group is created or its members are changed, shared by
 * the selector screens (SelectDoctorForTalk, DoctorListForTalkActivity) and TalkMembersActivity.
 * selectedDoctors holds the picks for a new group (the members TalkMembersActivity shows and
 * creates the group with), forNewTalk being the name SelectDoctorForTalk gives the same list;
 * membersToAdd the picks for an existing group, forGroup the same list under SelectDoctorForTalk's
 * name; membersToDelete the members to remove. groupName is a name typed before the group exists.
 */
public class SelectedTalkDoctors {
    public static ArrayList<Doctor> selectedDoctors = new ArrayList<Doctor>();
    public static ArrayList<Doctor> forNewTalk = selectedDoctors;
    public static ArrayList<Doctor> membersToAdd = new ArrayList<Doctor>();
    public static ArrayList<Doctor> forGroup = membersToAdd;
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
