/*
 * Holds one clinic's price, room address, profession and appointment department code and name, and
 * a source level with its text, through private fields and plain accessor pairs; unlike the other
 * beans here it does not implement Serializable.
 */
package com.syteza.ngaridoctor.http.model;

public class ClinicAddress {

	/**
	 * price is a double, so fractional amounts are kept as binary floating point and may not add
	 * up exactly.
	 */
	private double price;
	private String clinicRoomAddr;
	private String professionCode;
	/**
	 * sourceLevel and sourceLevelText are set separately; setSourceLevel leaves the text
	 * unchanged, so both must be filled together.
	 */
	private int sourceLevel;
	private String appointDepartName;
	private String sourceLevelText;
	private String professionName;
	private String appointDepartCode;

	/**
	 * Leaves price at 0.0, sourceLevel at 0 and all strings null.
	 */
	public ClinicAddress() {
	}


	public void setPrice(double price) {
		this.price = price;
	}

	public void setClinicRoomAddr(String clinicRoomAddr) {
		this.clinicRoomAddr = clinicRoomAddr;
	}

	public void setProfessionCode(String professionCode) {
		this.professionCode = professionCode;
	}

	public void setSourceLevel(int sourceLevel) {
		this.sourceLevel = sourceLevel;
	}

	public void setAppointDepartName(String appointDepartName) {
		this.appointDepartName = appointDepartName;
	}

	public void setSourceLevelText(String sourceLevelText) {
		this.sourceLevelText = sourceLevelText;
	}

	public void setProfessionName(String professionName) {
		this.professionName = professionName;
	}

	public void setAppointDepartCode(String appointDepartCode) {
		this.appointDepartCode = appointDepartCode;
	}

	public double getPrice() {
		return this.price;
	}

	public String getClinicRoomAddr() {
		return this.clinicRoomAddr;
	}

	public String getProfessionCode() {
		return this.professionCode;
	}

	public int getSourceLevel() {
		return this.sourceLevel;
	}

	public String getAppointDepartName() {
		return this.appointDepartName;
	}

	public String getSourceLevelText() {
		return this.sourceLevelText;
	}

	public String getProfessionName() {
		return this.professionName;
	}

	public String getAppointDepartCode() {
		return this.appointDepartCode;
	}
}
