/*
 * Records one patient's evaluation of a doctor's service and any reply to it: who wrote it, which
 * service it concerns, when, the text, three ratings, a like flag, and the reply with its time and
 * author. The fields marked as not stored carry display values returned to the app alongside the
 * stored ones. State changes only through the two constructors and the setters, which keep values
 * unchanged.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.Date;

/**
 * 患者反馈
 */
public class PatientFeedback implements Serializable {

	/**
	 * Fixed serialization id; changing it stops feedback serialized earlier from deserializing.
	 */
	private static final long serialVersionUID = -271175221786372872L;

	// Fields

	/**
	 * 反馈ID
	 */
	private Integer feedbackId;

	/**
	 * 医生ID
	 */
	private Integer doctorId;

	/**
	 * 用户ID
	 */
	private String mpiid;

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 服务ID
     */
    private String serviceId;

	/**
	 * 评价时间
	 */
	private Date evaDate;

	/**
	 * 评价内容
	 */
	private String evaText;

	/**
	 * 总体评分
	 */
	private Double evaValue;

	/**
	 * 服务次数
	 */
	private Double service;

	/**
	 * 技术水平
	 */
	private Double tech;

	/**
	 * 是否被赞
	 */
	private Integer good;

	/**
	 * 回复
	 */
	private String reply;

	/**
	 * 回复时间
	 */
	private Date replyDate;

	/**
	 * 回复人ID
	 */
	private Integer userId;

	/**
	 * 回复人类型
	 */
	private String userType;

    /**回复状态，不用于数据库**/
    private String title;
	/**
	 * 头像,用于App端返回，不用于数据库
	 */
	private Integer photo;

	/**
	 * 评价时间，用于App端返回，不用于数据库
	 */
	private String time;

	/**
	 * 姓名，用于App端返回，不用于数据库
	 */
	private String requestName;

	/**
	 * 详细内容,用于App端返回，不用于数据库
	 */
	private String feedName;

	/**
	 * 空的构造方法
	 * 
	 */
	public PatientFeedback() {
	}

	/**
	 * 基础构造方法
	 */
	public PatientFeedback(String mpiid,String serviceId,Integer userId,String userType) {
		// Sets only mpiid, serviceId, userId and userType; doctorId, feedbackId, the ratings, the
		// text and both dates stay null.
		this.mpiid = mpiid;
		this.serviceId = serviceId;
		this.userId = userId;
		this.userType = userType;
	}

	// Constructors

	public PatientFeedback(Integer doctorId, String mpiid,
			String serviceType, String serviceId, Date evaDate, String evaText, Double evaValue,
                           Double service, Double tech, Integer good, String reply, Date replyDate,
                           Integer userId, String userType) {
		// feedbackId is not a parameter, so it stays null here, as do the display-only fields;
		// only setFeedbackId fills it.
		this.doctorId = doctorId;
		this.mpiid = mpiid;
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		this.evaDate = evaDate;
		this.evaText = evaText;
		this.evaValue = evaValue;
		this.service = service;
		this.tech = tech;
		this.good = good;
		this.reply = reply;
		this.replyDate = replyDate;
		this.userId = userId;
		this.userType = userType;
	}

	public Integer getFeedbackId() {
		return feedbackId;
	}

	public void setFeedbackId(Integer feedbackId) {
		this.feedbackId = feedbackId;
	}

	public Integer getDoctorId() {
		return this.doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public String getMpiid() {
		return this.mpiid;
	}

	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * serviceId is a String, unlike the Integer feedbackId and doctorId, so service ids compare as
     * text.
     */
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

	/**
	 * Returns the stored Date object itself, not a copy, so changing it through the result changes
	 * this feedback; setEvaDate likewise keeps the caller's object.
	 */
	public Date getEvaDate() {
		return evaDate;
	}

	public void setEvaDate(Date evaDate) {
		this.evaDate = evaDate;
	}

	public String getEvaText() {
		return this.evaText;
	}

	public void setEvaText(String evaText) {
		this.evaText = evaText;
	}

	/**
	 * evaValue, service and tech are Doubles that may be null. A rating that was never given reads
	 * as null, and unboxing it into a double throws NullPointerException.
	 */
	public Double getEvaValue() {
		return this.evaValue;
	}

	public void setEvaValue(Double evaValue) {
		this.evaValue = evaValue;
	}

	public Double getService() {
		return this.service;
	}

	public void setService(Double service) {
		this.service = service;
	}

	public Double getTech() {
		return this.tech;
	}

	public void setTech(Double tech) {
		this.tech = tech;
	}

	/**
	 * good is an Integer, not a Boolean, so it can hold null or any number; nothing here limits it
	 * to two values.
	 */
	public Integer getGood() {
		return this.good;
	}

	public void setGood(Integer good) {
		this.good = good;
	}

	public String getReply() {
		return this.reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public Date getReplyDate() {
		return this.replyDate;
	}

	public void setReplyDate(Date replyDate) {
		this.replyDate = replyDate;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return this.userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getPhoto() {
		return photo;
	}

	public void setPhoto(Integer photo) {
		this.photo = photo;
	}

	/**
	 * time is a separate string for the app and is not derived from evaDate; if the two should
	 * agree, both must be set.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public String getFeedName() {
		return feedName;
	}

	public void setFeedName(String feedName) {
		this.feedName = feedName;
	}
	
}
