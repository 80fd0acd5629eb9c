/*
 * Serializable disease entity whose private fields sit behind plain getters and setters, holding
 * an id, an icd10 code, a name, a class code and pyCode.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 病种实体
 */
public class Diseas implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable for as long as this value stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 3710690825628888720L;
	private String diseasId;
	private String icd10;
	private String diseasName;
	private String classCode;
	private String pyCode;
	public Diseas() {	}

	/**
	 * Fills every field except diseasId, which stays null until setDiseasId is called.
	 */
	public Diseas(String icd10, String diseasName,String classCode,String pyCode) {
		this.icd10 = icd10;
		this.diseasName = diseasName;
		this.classCode = classCode;
		this.pyCode = pyCode;
	}

	public String getDiseasId() {
		return this.diseasId;
	}

	public void setDiseasId(String diseasId) {
		this.diseasId = diseasId;
	}

	public String getIcd10() {
		return this.icd10;
	}

	public void setIcd10(String icd10) {
		this.icd10 = icd10;
	}

	public String getDiseasName() {
		return this.diseasName;
	}

	public void setDiseasName(String diseasName) {
		this.diseasName = diseasName;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getPyCode() {
		return pyCode;
	}

	public void setPyCode(String pyCode) {
		this.pyCode = pyCode;
	}
}
