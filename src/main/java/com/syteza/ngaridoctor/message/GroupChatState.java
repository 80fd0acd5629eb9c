package com.syteza.ngaridoctor.message;

import java.util.ArrayList;

import eh.entity.base.Doctor;

/**
 * Picks shared by the group chat screens while a group is assembled or edited, so a pick made on
 * one list (relations, department, search) shows on the others and on the member screen.
 */
public class GroupChatState {
    /**
     * Doctors picked for a new group (no groupId yet); the member screen shows them and creates
     * the group from them.
     */
    public static final ArrayList<Doctor> selectedDoctors = new ArrayList<>();
    /**
     * Doctors picked to join an existing group.
     */
    public static final ArrayList<Doctor> addedDoctors = new ArrayList<>();
    /**
     * Members picked to leave an existing group.
     */
    public static final ArrayList<Doctor> removedDoctors = new ArrayList<>();
    /**
     * Name typed for a group not yet created. It is posted as a bare String when typed, and the
     * member screen posts it again on resume in case it missed that event.
     */
    public static String newGroupName;

    /**
     * Drops the draft of a new group: its picked doctors and its name.
     */
    public static void clearSelection() {
        selectedDoctors.clear();
        newGroupName = null;
    }

    /**
     * Drops every pick and the draft name.
     */
    public static void reset() {
        clearSelection();
        addedDoctors.clear();
        removedDoctors.clear();
    }
}
