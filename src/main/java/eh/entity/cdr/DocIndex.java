/*
 * Serializable holder for one document's index data: ids, creating organ, department and doctor,
 * dates, size, status values and display texts, each set through a constructor, a setter or direct
 * assignment. The full constructor fills sixteen fields. docIndexId, docStatus, docFlag,
 * docContent, url, urlType, doctypeName, organNameByUser and the ...Text fields stay at their
 * defaults until set separately. Four getters return "" when StringUtils.isEmpty is true:
 * getDepartName and getDoctorName change only the returned value, while getCreateOrganText and
 * getOrganNameByUser also write "" back. No method depends on another or on call order.
 */
package eh.entity.cdr;

import com.android.sys.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class DocIndex implements Serializable {

	// Fields
	private static final long serialVersionUID = -3103178575877540597L;

	/**
	 * No constructor assigns this, so it reads 0 until setDocIndexId is called.
	 */
	private int  docIndexId;			//索引ID
	private int clinicId;				//就诊ID
	private String mpiid;				//用户ID
	private int docClass;				//文档分类
	private String docType;				//文档类型
	private String docTitle;			//文档标题
	private int docId;					//中心文档ID
	private String organDocId;			//机构文档ID
	private String docSummary;			//文档摘要
	private int createOrgan;			//开单机构ID
	private int createDepart;			//开单科室ID
	private String departName;			//开单科室
	private int createDoctor;			//开单医生ID
	private String doctorName;			//开单医生
	private Date createDate;			//开单日期
	private int fileSize;				//文件大小
	/**
	 * The field name getDate produces the doubled accessor names getGetDate and setGetDate. It is
	 * the full constructor's last argument.
	 */
	private Date getDate;		//调阅时间
	private int docStatus;		    //处方单状态
	private int docContent;
	
	public int getDocStatus() {
		return docStatus;
	}
	public void setDocStatus(int docStatus) {
		this.docStatus = docStatus;
	}


	/**
	 * Like docStatus, this is set only by its setter and reads 0 when never set.
	 */
	private int docFlag;

	public int getDocFlag() {
		return docFlag;
	}

	public void setDocFlag(int docFlag) {
		this.docFlag = docFlag;
	}

	/**
	 * Nothing in this class derives docStatusText from docStatus or docFlagText from docFlag, so
	 * callers must set each pair together.
	 */
	private String docStatusText;
	public String getDocStatusText() {
		return docStatusText;
	}

	public void setDocStatusText(String docStatusText) {
		this.docStatusText = docStatusText;
	}

	private String docFlagText;
	public String getDocFlagText() {
		return docFlagText;
	}

	public void setDocFlagText(String docFlagText) {
		this.docFlagText = docFlagText;
	}

	/**
	 * Leaves every int field at 0 and every object field null.
	 */
	public DocIndex() {
	}	
	
	/**
	 * url and urlType are public and have no accessors, so they are read and written directly.
	 */
	public String url;
	public int urlType;
	/**
	 * Sets only mpiid; every other field keeps its default.
	 */
	public DocIndex(String mpiid) {
		this.mpiid = mpiid; 
	}
	
	/**
	 * Assigns positionally. Adjacent ints such as createOrgan and createDepart, or the two Date
	 * parameters createDate and getDate, can be swapped without any compile error.
	 */
	public DocIndex(int clinicId,String mpiid, int docClass, String docType,
			String docTitle, int docId, String organDocId, String docSummary,
			int createOrgan, int createDepart, String departName,
			int createDoctor, String doctorName, Date createDate, int fileSize,Date getDate) {
		this.clinicId = clinicId;
		this.mpiid = mpiid;
		this.docClass = docClass;
		this.docType = docType;
		this.docTitle = docTitle;
		this.docId = docId;
		this.organDocId = organDocId;
		this.docSummary = docSummary;
		this.createOrgan = createOrgan;
		this.createDepart = createDepart;
		this.departName = departName;
		this.createDoctor = createDoctor;
		this.doctorName = doctorName;
		this.createDate = createDate;
		this.fileSize = fileSize;
		this.getDate = getDate;
	}

	
	// Property accessors

	public int getDocIndexId() {
		return docIndexId;
	}

	public void setDocIndexId(int docIndexId) {
		this.docIndexId = docIndexId;
	}

	public int getClinicId() {
		return this.clinicId;
	}

	public void setClinicId(int clinicId) {
		this.clinicId = clinicId;
	}

	public String getMpiid() {
		return this.mpiid;
	}

	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}

	public int getDocClass() {
		return this.docClass;
	}

	public void setDocClass(int docClass) {
		this.docClass = docClass;
	}

	public String getDocType() {
		return this.docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDocTitle() {
		return this.docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public int getDocId() {
		return this.docId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public String getOrganDocId() {
		return this.organDocId;
	}

	public void setOrganDocId(String organDocId) {
		this.organDocId = organDocId;
	}

	public String getDocSummary() {
		return this.docSummary;
	}

	public void setDocSummary(String docSummary) {
		this.docSummary = docSummary;
	}

	
	public int getCreateOrgan() {
		return this.createOrgan;
	}

	public void setCreateOrgan(int createOrgan) {
		this.createOrgan = createOrgan;
	}

	public int getCreateDepart() {
		return this.createDepart;
	}

	public void setCreateDepart(int createDepart) {
		this.createDepart = createDepart;
	}

	public String getDepartName() {
		// Returns "" whenever StringUtils.isEmpty(departName) is true. The stored field is left unchanged.
		if(StringUtils.isEmpty(departName)){
			return "";
		}
		return this.departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}
	
	public int getCreateDoctor() {
		return this.createDoctor;
	}

	public void setCreateDoctor(int createDoctor) {
		this.createDoctor = createDoctor;
	}

	public String getDoctorName() {
		// Same rule as getDepartName: "" when StringUtils.isEmpty(doctorName) is true, and the field is untouched.
		if(StringUtils.isEmpty(doctorName)){
			return "";
		}
		return this.doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public Date getGetDate() {
		return getDate;
	}

	public void setGetDate(Date getDate) {
		this.getDate = getDate;
	}

	private String doctypeName;

	public String getDoctypeName() {
		return doctypeName;
	}

	public void setDoctypeName(String doctypeName) {
		this.doctypeName = doctypeName;
	}
	/**
	 * Public with no setter. Direct reads bypass getCreateOrganText and see null until that getter
	 * has run once.
	 */
	public String createOrganText;
	public String getCreateOrganText() {
		// Stores "" into the field before returning, so after one call on a null field, later
		// direct reads also see "".
		if(StringUtils.isEmpty(createOrganText)){
			createOrganText="";
		}
		return createOrganText;
	}
	public String docTypeText;
	
	public String organNameByUser;
	
	public String getOrganNameByUser() {
		// Writes "" back into the public field when StringUtils.isEmpty is true, so reading it changes the object.
		if(StringUtils.isEmpty(organNameByUser)){
			organNameByUser="";
		}
		return organNameByUser;
		
	}
	
	public String docClassText;

	

	
}
