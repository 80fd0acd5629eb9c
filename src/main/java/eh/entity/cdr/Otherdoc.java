/*
 * Serializable record of a document held in boxed Integer and String fields with getters and
 * setters, so unset numeric fields read null rather than 0. One constructor fills four identity
 * fields and the other fills the nine core fields. The three display texts, isAddPicFlag and
 * picPath are always set separately. A static list, filled once when the class loads, supplies ten
 * document-type names shared by all instances.
 */
package eh.entity.cdr;

import java.io.Serializable;
import java.util.ArrayList;

public class Otherdoc implements Serializable {

	/**
	 * Fixed at 1L; changing it makes Otherdoc instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Integer otherDocId ;// 其他病历信息表id（作为主键）
    private Integer clinicType;// 就医类型 1:门诊、2:住院、9:自传病历
	private Integer clinicId;// 就诊ID（若就医方式为自传病历则显示0）
    private String mpiid;// 用户ID
	/**
	 * Kept as a String, so no date format is checked or parsed here.
	 */
	private String createDate;// 开单日期
	private String docType; // 文档类型名称
	private String docName;// 文档名称
	private String docFormat;// 文档格式
    private Integer docContent;// 文档内容


    public Otherdoc() {
	}	
	
	/**
	 * Sets otherDocId, clinicId, mpiid and docFormat; clinicType, createDate, docType, docName and
	 * docContent stay null.
	 */
	public Otherdoc( Integer otherDocId , Integer clinicId,String mpiid, String docFormat) {
		this.otherDocId = otherDocId;
		this.clinicId = clinicId;
		this.mpiid = mpiid;
		this.docFormat = docFormat;
	}
	
	/**
	 * Fills all nine core fields in order. The three leading Integers (otherDocId, clinicType,
	 * clinicId) can be swapped without any compile error.
	 */
	public Otherdoc(Integer otherDocId , Integer clinicType, Integer clinicId,String mpiid, String createDate, String docType,
					String docName, String docFormat, Integer docContent) {
		this.otherDocId = otherDocId;
		this.clinicType = clinicType;
		this.clinicId = clinicId;
		this.mpiid = mpiid;
		this.createDate = createDate;
		this.docType = docType;
		this.docName = docName;
		this.docFormat = docFormat;
		this.docContent = docContent;
	}


	// Property accessors

	public Integer getOtherDocId () {
		return otherDocId ;
	}

	public void setOtherDocId (Integer otherDocId) {
		this.otherDocId  = otherDocId ;
	}

	public Integer getClinicType () {
		return this.clinicType;
	}

	public void setClinicType (Integer clinicType) {
		this.clinicType  = clinicType;
	}
	public Integer getClinicId() {
		return this.clinicId;
	}

	public void setClinicId(Integer clinicId) {
		this.clinicId = clinicId;
	}
	
	public String getMpiid() {
		return this.mpiid;
	}

	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}
	
	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDocType() {
		return this.docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDocName() {
		return this.docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}
	
	public String getDocFormat() {
		return this.docFormat;
	}

	public void setDocFormat(String docFormat) {
		this.docFormat = docFormat;
	}

	public Integer getDocContent() {
		return this.docContent;
	}

	public void setDocContent(Integer docContent) {
		this.docContent = docContent;
	}

	/**
	 * The three text fields are independent of clinicType, docType and docFormat; nothing here
	 * derives one from another.
	 */
	private String clinicTypeText;

	public String getClinicTypeText() {
		return clinicTypeText;
	}

	public void setClinicTypeText(String clinicTypeText) {
		this.clinicTypeText = clinicTypeText;
	}

	private String docTypeText;

	public String getDocTypeText() {
		return docTypeText;
	}

	public void setDocTypeText(String docTypeText) {
		this.docTypeText = docTypeText;
	}

	private String docFormatText;

	public String getDocFormatText() {
		return docFormatText;
	}

	public void setDocFormatText(String docFormatText) {
		this.docFormatText = docFormatText;
	}
	
	/**
	 * Public, static and non-final, so one list is shared by every instance and every caller. The
	 * static block below fills it at indexes 0 to 9.
	 */
	public static ArrayList<String> mDocTypeDic = new ArrayList<String>();
	static{
		// Runs once at class load, and the order of the add calls fixes each name's index, e.g.
		// mDocTypeDic.get(3) returns the fourth name added.
		mDocTypeDic.add("门诊病历");
		mDocTypeDic.add("检验报告");
		mDocTypeDic.add("检查报告");
		mDocTypeDic.add("处方");
		mDocTypeDic.add("治疗记录");
		mDocTypeDic.add("住院病历");
		mDocTypeDic.add("医嘱");
		mDocTypeDic.add("医学影像");
		mDocTypeDic.add("病人部位");
		mDocTypeDic.add("其他"); 
	}
	
	/**
	 * Public fields that no constructor touches: isAddPicFlag starts false and picPath starts
	 * null.
	 */
	public boolean isAddPicFlag;
	public String picPath;

}
