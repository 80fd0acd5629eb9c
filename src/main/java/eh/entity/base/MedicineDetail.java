/*
 * Carries the reference data for one medicine: approval number, names, label sections such as
 * composition, indications, dosage, contraindications, interactions and adverse reactions, plus
 * manufacturer, image address and record times. Every instance field is private, with a getter and
 * setter that store and return the value unchanged. The only constructor is the implicit
 * no-argument one, so instances start empty and are filled through setters. Apart from the int
 * drugId and source, all values are kept as strings and never parsed or checked here.
 */
package eh.entity.base;

import java.io.Serializable;

public class MedicineDetail implements Serializable {

	/**
	 * Public and also returned by the static getSerialVersionUID. Changing it breaks the reading
	 * of objects serialized under the old value.
	 */
	public static final long serialVersionUID = 1896016824036900231L;

	private String approvalNumber; // 批准文号

    private String attention; // 注意事项

    private String composition; // 成分

    private String contraindications; // 禁忌

    /**
     * createTime, lastModifyTime and validityDate are plain strings, so any format is accepted and
     * comparing them compares text, not points in time.
     */
    private String createTime; // 创建时间

    private String dispensatoryId; // 医院信息档案ID

    private String dosage; // 剂量

    /**
     * Primitive int, so a detail whose drugId was never set reads as 0, which cannot be told apart
     * from an explicit 0.
     */
    private int drugId; // 关联编码

    private String drugName; // 药品名称

    private String englishName; // 英文名称

    private String indication; // 适应症

    private String interaction; // 药物相互作用

    private String lastModifyTime; // 修改时间

    private String manufacturers; // 制造商

    private String name; // 标准名称

    private String pageId;// 页面ID

    private String pharmacological; // 药理作用

    /**
     * Stored as given; nothing checks that picUrl is a well-formed address.
     */
    private String picUrl; // 图片地址

    private String reactions; // 不良反应

    private String saleName; // 销售名称

    /**
     * Also a primitive int that defaults to 0; this class gives no meaning to any particular
     * source number.
     */
    private int source; // 来源

    private String specialPopulations; //特殊人群用药

    /**
     * No unit or format is imposed on specs or storage; like the other label sections, they are
     * free text.
     */
    private String specs;

    private String storage;

    private String validityDate;    //有效期

	public String getApprovalNumber() {
		return approvalNumber;
	}

	public void setApprovalNumber(String approvalNumber) {
		this.approvalNumber = approvalNumber;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public void setValidityDate(String validityDate) {
		this.validityDate = validityDate;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getComposition() {
		return composition;
	}

	public void setComposition(String composition) {
		this.composition = composition;
	}

	public String getContraindications() {
		return contraindications;
	}

	public void setContraindications(String contraindications) {
		this.contraindications = contraindications;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDispensatoryId() {
		return dispensatoryId;
	}

	public void setDispensatoryId(String dispensatoryId) {
		this.dispensatoryId = dispensatoryId;
	}

	public String getDosage() {
		return dosage;
	}

	public void setDosage(String dosage) {
		this.dosage = dosage;
	}

	public int getDrugId() {
		return drugId;
	}

	public void setDrugId(int drugId) {
		this.drugId = drugId;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getIndication() {
		return indication;
	}

	public void setIndication(String indication) {
		this.indication = indication;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getManufacturers() {
		return manufacturers;
	}

	public void setManufacturers(String manufacturers) {
		this.manufacturers = manufacturers;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPharmacological() {
		return pharmacological;
	}

	public void setPharmacological(String pharmacological) {
		this.pharmacological = pharmacological;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getReactions() {
		return reactions;
	}

	public void setReactions(String reactions) {
		this.reactions = reactions;
	}

	public String getSaleName() {
		return saleName;
	}

	public void setSaleName(String saleName) {
		this.saleName = saleName;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getSpecialPopulations() {
		return specialPopulations;
	}

	public void setSpecialPopulations(String specialPopulations) {
		this.specialPopulations = specialPopulations;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	/**
	 * Static accessor for the serialization id; it returns the same constant that serialization
	 * uses, so the value does not vary per instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
