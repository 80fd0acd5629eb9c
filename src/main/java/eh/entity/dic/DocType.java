/*
 * Ten constants whose value() codes 0–9 equal their ordinals, e.g. Recipe has ordinal 3 and code
 * 3.
 */
package eh.entity.dic;

public enum DocType {
	CaseHistory(0), InspectionReport(1), ExamReport(2),Recipe(3), Acography(
			4), AdmissionNote(5), DoctorsAdvice(6),medicalImaging(7),DiseaseLocation(8),Other(9);

	private int value;

	private DocType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
