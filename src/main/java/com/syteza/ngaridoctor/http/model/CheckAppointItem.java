/*
 * Serializable bean for one check-appointment entry, pairing numeric ids for the appointment,
 * organ and department with strings for the name, an organ-side id and the room; each private
 * field is reached only through its own getter and setter.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class CheckAppointItem implements Serializable {

	private int checkAppointId;
	private int organId;
	private String checkAppointName;
	private String organAppointId;
	private String checkRoom;
	private int departId;

	/**
	 * Leaves the ints at 0 and the strings at null until setters run, so a 0 id cannot be told
	 * apart from an unset one.
	 */
	public CheckAppointItem() {
	}


	public void setCheckAppointId(int checkAppointId) {
		this.checkAppointId = checkAppointId;
	}

	public void setOrganId(int organId) {
		this.organId = organId;
	}

	public void setCheckAppointName(String checkAppointName) {
		this.checkAppointName = checkAppointName;
	}

	public void setOrganAppointId(String organAppointId) {
		this.organAppointId = organAppointId;
	}

	public void setCheckRoom(String checkRoom) {
		this.checkRoom = checkRoom;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public int getCheckAppointId() {
		return this.checkAppointId;
	}

	public int getOrganId() {
		return this.organId;
	}

	public String getCheckAppointName() {
		return this.checkAppointName;
	}

	public String getOrganAppointId() {
		return this.organAppointId;
	}

	public String getCheckRoom() {
		return this.checkRoom;
	}

	public int getDepartId() {
		return this.departId;
	}
}
