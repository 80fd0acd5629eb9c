/*
 * Nine constants with codes 0–3, 10 and 96–99 via value(); ordinals match codes only for the first
 * four.
 */
package eh.entity.dic;

public enum DocClass {
	CaseHistory(0), InspectionReport(1), ExamReport(2), ElectronicPrescribing(
			3),MedicalExaminationReport(10), DICOMImageFile(96), PDF(97), WeiningImage(98), Other(99);

	private int value;

	private DocClass(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
