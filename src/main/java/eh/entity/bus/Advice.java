/*
 * Serializable bean for one advice record, holding an id, type, user id, text, creation date,
 * adopt value, business type and an array of file ids, each read and written through plain getters
 * and setters with no checks.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.util.Date;

public class Advice implements Serializable {

	/**
	 * A fixed version id keeps serialized forms compatible while the field layout stays the same.
	 */
	private static final long serialVersionUID = -1263020063467918555L;
	private Integer adviceId;
	private String adviceType;
	private String userId;
	private String adviceContent;
	private Date createDate;
	private Integer adopt;
	/**
	 * This is a primitive int, so it reads 0 when never set, unlike the Integer fields, which stay
	 * null.
	 */
	private int adviceBussType;
	private Integer[] fileIdList;
	public Advice(){}

	/**
	 * Fills five fields; adviceId and fileIdList stay null and adviceBussType stays 0 until their
	 * setters run.
	 */
	public Advice(String adviceType, String userId, String adviceContent,Date createDate, Integer adopt) {
		this.adviceType = adviceType;
		this.userId = userId;
		this.adviceContent = adviceContent;
		this.createDate = createDate;
		this.adopt = adopt;
	}

	public Integer getAdviceId() {
		return this.adviceId;
	}

	public void setAdviceId(Integer adviceId) {
		this.adviceId = adviceId;
	}

	public String getAdviceType() {
		return this.adviceType;
	}

	public void setAdviceType(String adviceType) {
		this.adviceType = adviceType;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAdviceContent() {
		return this.adviceContent;
	}

	public void setAdviceContent(String adviceContent) {
		this.adviceContent = adviceContent;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getAdopt() {
		return this.adopt;
	}

	public void setAdopt(Integer adopt) {
		this.adopt = adopt;
	}

	public int getAdviceBussType() {
		return adviceBussType;
	}

	public void setAdviceBussType(int adviceBussType) {
		this.adviceBussType = adviceBussType;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements show up in this
	 * object; the setter likewise keeps the caller's array.
	 */
	public Integer[] getFileIdList() {
		return fileIdList;
	}

	public void setFileIdList(Integer[] fileIdList) {
		this.fileIdList = fileIdList;
	}
}
