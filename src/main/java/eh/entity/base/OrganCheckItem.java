/*
 * Describes one check or lab test an organisation offers: the organisation and catalogue item it
 * links to, its name, code, type, price and address, the imaging body part and lab details, plus
 * listing status and timestamps. Private fields are reached through getters and setters. Fields
 * declared public, such as the lab, HIS body, status and timestamp fields, have no accessors and
 * are read and written directly. Values are stored unchanged, with no validation.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.Date;

/**
 * 机构关联的检查能力项
 */
public class OrganCheckItem implements Serializable{

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 7985068560740650981L;
	
	//机构检查项
	private Integer organItemId;

    //机构编码
    private Integer organId;
    
    //机构检查项关联id
    private Integer checkItemId;
	
    //机构检查项预约id
    private Integer checkAppointId;
	
    //机构检查项名称
    private String checkItemName;
    
    //机构检查项代码
    private String organItemCode;
 
    //检查价格
    private Double checkPrice;

    //检查地址
    private String checkAddr;
    
    //影像检查部位名称
    private String bodyText;

    //检查类型代码
    private String checkType;

    //检查类型
    private String examinationTypeName;

    //影像检查部位id
    private String body;

    //影像检查部位名
    public String hisBodyName;

    //实验室检查子项
    public String labSubItem;

    //实验室检查项名
    public String labItemName;

    //实验室检查项编码
    public String labItemCode;

    //实验室检查类别id
    public Integer labClassId;

    //HIS影像检查部位编码
    public String hisBodyCode;

    //实验室检查项id
    public Integer labItemId;

    //备注
    private String memo;

    //实验室检查地址
    public String labAddress;

    //实验室检查价格
    public Double labPrice;

    //机构检查类型
    public String organItemType;

    //检查申请类型（申请检查，申请检验）
    public Integer appointType;

    //创建时间/上架时间
    public String createTime;

    /**
     * Unlike createTime, which is a string, lastModify is a java.util.Date held by reference, so a
     * caller that mutates that Date changes this record too.
     */
    public Date lastModify;

    //上架状态
    public Integer status;

    //删除标志
    public Integer logicalDeleted;

    
	/**
	 * 空的构造函数
	 * 
	 */
	public OrganCheckItem() {
	}

    /** minimal constructor */
    public OrganCheckItem(Integer organItemId, Integer checkItemId) {
        // Sets only the organisation item id and the linked check item id; organId, the name, the
        // price and every other field start null.
        this.organItemId = organItemId;
        this.checkItemId = checkItemId;
    }

    /** full constructor */
    public OrganCheckItem(Integer organItemId, Integer organId, Integer checkItemId, Integer checkAppointId, String checkItemName, String organItemCode, Double checkPrice, String checkAddr, String memo) {
        // Covers the core listing fields only. The type, body-part, lab and status fields are not
        // parameters and stay null until they are set directly or through a setter.
        this.organItemId = organItemId;
        this.organId = organId;
        this.checkItemId = checkItemId;
        this.checkAppointId = checkAppointId;
        this.checkItemName = checkItemName;
        this.organItemCode = organItemCode;
        this.checkPrice = checkPrice;
        this.checkAddr = checkAddr;
        this.memo = memo;
    }

    public Integer getOrganItemId() {
        return this.organItemId;
    }

    public void setOrganItemId(Integer organItemId) {
        this.organItemId = organItemId;
    }

    public Integer getOrganId() {
        return this.organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }

    public Integer getCheckItemId() {
        return this.checkItemId;
    }

    public void setCheckItemId(Integer checkItemId) {
        this.checkItemId = checkItemId;
    }

    public Integer getCheckAppointId() {
        return this.checkAppointId;
    }

    public void setCheckAppointId(Integer checkAppointId) {
        this.checkAppointId = checkAppointId;
    }

    public String getCheckItemName() {
        return this.checkItemName;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public String getOrganItemCode() {
        return this.organItemCode;
    }

    public void setOrganItemCode(String organItemCode) {
        this.organItemCode = organItemCode;
    }

    /**
     * checkPrice and the public labPrice are separate fields; nothing chooses between them, and
     * either may be null.
     */
    public Double getCheckPrice() {
        return this.checkPrice;
    }

    public void setCheckPrice(Double checkPrice) {
        this.checkPrice = checkPrice;
    }

    public String getCheckAddr() {
        return this.checkAddr;
    }

    public void setCheckAddr(String checkAddr) {
        this.checkAddr = checkAddr;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getExaminationTypeName() {
        return examinationTypeName;
    }

    public void setExaminationTypeName(String examinationTypeName) {
        this.examinationTypeName = examinationTypeName;
    }

    /**
     * body holds the body-part id and bodyText holds its name. Each has its own setter, so
     * updating one leaves the other stale.
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    /**
     * checkType is the type code and examinationTypeName is its name; like body and bodyText, they
     * are set separately.
     */
    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }
}
