/*
 * Seven constants with int codes 1–6 and 9, read through value().
 */
package eh.entity.dic;

public enum AdminArea {
	SubordinateHospital(1), ProvincialHospital(2),MunicipalHospital(3),
	DistrictHospitals(4),MilitaryHospital(5),EnterpriseHospital(6),
	Other(9);

	private int value;

	private AdminArea(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
