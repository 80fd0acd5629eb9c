/*
 * Holds a doctor's profile, credentials, ratings and scheduling data as a serializable bean,
 * mostly through public fields that can also be reached through getters and setters. Raw codes
 * such as status, busyFlag, online and gender sit next to matching Text fields that carry display
 * strings, and nothing in this class derives one from the other. Jackson annotations decide which
 * fields reach JSON: some are always skipped, and the list fields are dropped while they are null.
 * Equality and hashing rest on doctorId alone, and getGender, getTeams and getProTitleText replace
 * empty or null values in place when they are read.
 */
package eh.entity.base;

import com.android.sys.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import eh.entity.bus.AppointSchedule;
import eh.entity.bus.AppointSource;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 医生实体类
 */
public class Doctor implements Serializable {
	/**
	 * A fixed serial version keeps serialized doctors readable for as long as this value stays
	 * unchanged.
	 */
	public static final long serialVersionUID = 1317775769558703357L;
	public Integer department; // 当用做会话时为office,其他时候为科室
	public Integer doctorId;
	/**
	 * Primitive, so it reads 0 until set; its setter takes an Integer and unboxes it into this
	 * field.
	 */
	public int busyFlag;
	public Integer status;
	public String name;
	public String gender;
	public String mobile;
	/**
	 * Primitive, so it reads 0 until set; setUserType takes an Integer and unboxes it, so
	 * getUserType always returns a plain int.
	 */
	public int userType;
	/**
	 * Private, so it can only be reached through getUrt and setUrt.
	 */
	private Integer urt;
	public String birthDay;
	public String createDt;
	public String lastModify;
	public String loginId;
	public String idNumber;
	public String weiXin;
	public String email;
	public String introduce;
	/**
	 * Starts as an empty string rather than null, so reading it before any assignment gives "".
	 */
	public String domain = "";
	public String photo;
	/**
	 * The first certificate image is a public field, while the second one below is private and can
	 * only be reached through its accessors.
	 */
	public Integer doctorCertImage;
	private Integer doctorCertImage2;
	public String doctorCertCode;
	public String jobTitle;
	public String proTitle;
	public Integer proTitleImage;
	public Integer organ;
	/**
	 * A nullable Boolean; getTeams turns a null here into false and stores that value back.
	 */
	public Boolean teams;
	public Boolean expert;
	public String specificSign;
	public String education;
	public String honour;
	/**
	 * Kept as a Date, while birthDay, createDt and lastModify are plain strings.
	 */
	public Date starWorkDt;
	public Integer online;
	public Double rating;
	public Integer goodRating;
	public Double serviceLevel;// 服务等级评分
	public Double skillLevel;// 专业技能评分
	public Integer haveAppoint;// 是否接受预约挂号
	public Integer chief;// 是否主任医生
	public Integer orderNum;

	public String profession;

	public Integer relationNum;

	public Boolean isRelation;

	/**
	 * Jackson skips this field in both directions, and it has no accessors here, so only Java code
	 * sets or reads it.
	 */
	@JsonIgnore
	public int bussType;// 业务类型

	/**
	 * Starts as an empty string, matching what getProTitleText returns for empty values.
	 */
	public String proTitleText = "";
	public String statusText;
	public String busyFlagText;
	public String onlineText;
	public String organProfessionText;
	public String educationText;
	public String departmentText;
	public String jobTitleText;
	public String professionText;
	public String organText;
	public String userTypeText;// 用户类型文本
	public String genderText;
	public boolean unDischeckable;
	public String patientName;
	public boolean isOpen;
	public boolean rewardFlag;
	/**
	 * These three private fields can only be reached through their getters and setters, unlike
	 * most fields in this class.
	 */
	private Boolean isSign; // 是否签名
	private String eSignId; // 电子签名id
	private Integer invitationCode;// 邀请码

	/**
	 * Primitive, so it reads 0 until set.
	 */
	public int signImage;

	public int organProfession;
	private Integer relationId;
	/**
	 * Left out of JSON while null, which is its starting value, so the key only appears once a
	 * list is assigned.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<Employment> employments = null;

	public Integer qrCode;
	public String qrUrl;//二维码生成图片路径

	public Boolean virtualDoctor;//虚拟开方医生
	public Integer testPersonnel;
	public Boolean meetCenter;
	public Boolean cloudInVirtual;
	/**
	 * Left out of JSON while null, so a doctor without loaded schedules or sources serializes
	 * without these keys.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<AppointSchedule> appointSchedules;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<AppointSource> appointSources;
	/**
	 * Both fields are ignored by Jackson, so they stay out of JSON and are not filled from it.
	 */
	@JsonIgnore
	public boolean isClinic;

	@JsonIgnore
	public String isAdd;//添加入口类型
	/**
	 * Its accessors are named isIschecked and setIschecked, so bean tools see a property called
	 * ischecked.
	 */
	public boolean isChecked;//是否勾选
	/**
	 * Primitive, with a setter that takes an int, so it reads 0 until set.
	 */
	public int source;
	public String sourceText;



	public int getSignImage() {
		return signImage;
	}

	public void setSignImage(int signImage) {
		this.signImage = signImage;
	}

	public Integer getTestPersonnel() {
		return testPersonnel;
	}

	public void setTestPersonnel(Integer testPersonnel) {
		this.testPersonnel = testPersonnel;
	}

	public Integer getDepartment() {
		return department;
	}

	public void setDepartment(Integer department) {
		this.department = department;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This getter has a side effect. When StringUtils.isEmpty(gender) holds, the field is
	 * overwritten with "1", so the stored value changes on the first read.
	 */
	public String getGender() {
		if (StringUtils.isEmpty(gender))
			gender = "1";
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * Takes an Integer but stores it in the primitive userType by unboxing.
	 */
	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeiXin() {
		return weiXin;
	}

	public void setWeiXin(String weiXin) {
		this.weiXin = weiXin;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}


	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getHonour() {
		return honour;
	}

	public void setHonour(String honour) {
		this.honour = honour;
	}

	public String getSpecificSign() {
		return specificSign;
	}

	public void setSpecificSign(String specificSign) {
		this.specificSign = specificSign;
	}

	public String getProTitle() {
		return proTitle;
	}

	public void setProTitle(String proTitle) {
		this.proTitle = proTitle;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public Date getStarWorkDt() {
		return starWorkDt;
	}

	public void setStarWorkDt(Date starWorkDt) {
		this.starWorkDt = starWorkDt;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Integer getDoctorCertImage() {
		return doctorCertImage;
	}

	public void setDoctorCertImage(Integer doctorCertImage) {
		this.doctorCertImage = doctorCertImage;
	}

	public Integer getDoctorCertImage2() {
		return doctorCertImage2;
	}

	public void setDoctorCertImage2(Integer doctorCertImage2) {
		this.doctorCertImage2 = doctorCertImage2;
	}

	public String getDoctorCertCode() {
		return doctorCertCode;
	}

	public void setDoctorCertCode(String doctorCertCode) {
		this.doctorCertCode = doctorCertCode;
	}


	public Integer getProTitleImage() {
		return proTitleImage;
	}

	public void setProTitleImage(Integer proTitleImage) {
		this.proTitleImage = proTitleImage;
	}

	public Double getRating() {
		return rating;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public Integer getGoodRating() {
		return goodRating;
	}

	public void setGoodRating(Integer goodRating) {
		this.goodRating = goodRating;
	}

	public Double getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(Double serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public Double getSkillLevel() {
		return skillLevel;
	}

	public void setSkillLevel(Double skillLevel) {
		this.skillLevel = skillLevel;
	}

	public Boolean getTeams() {
		// Writes false into the field itself, so after the first read a null never appears again,
		// even through direct access to the public field.
		if (teams == null) {
			teams = false;
		}
		return teams;
	}

	public void setTeams(Boolean teams) {
		this.teams = teams;
	}

	public Boolean getExpert() {
		return expert;
	}

	public void setExpert(Boolean expert) {
		this.expert = expert;
	}

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	public int getBusyFlag() {
		return busyFlag;
	}

	/**
	 * Takes an Integer but stores it in the primitive busyFlag by unboxing.
	 */
	public void setBusyFlag(Integer busyFlag) {
		this.busyFlag = busyFlag;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCreateDt() {
		return createDt;
	}

	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}

	public String getLastModify() {
		return lastModify;
	}

	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}

	public Integer getOrgan() {
		return organ;
	}

	public void setOrgan(Integer organ) {
		this.organ = organ;
	}

	public Integer getHaveAppoint() {
		return haveAppoint;
	}

	public void setHaveAppoint(Integer haveAppoint) {
		this.haveAppoint = haveAppoint;
	}

	public Integer getChief() {
		return chief;
	}

	public void setChief(Integer chief) {
		this.chief = chief;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Integer getRelationNum() {
		return relationNum;
	}

	public void setRelationNum(Integer relationNum) {
		this.relationNum = relationNum;
	}

	public Boolean getIsRelation() {
		return isRelation;
	}

	public void setIsRelation(Boolean isRelation) {
		this.isRelation = isRelation;
	}

	public List<Employment> getEmployments() {
		return employments;
	}

	public void setEmployments(List<Employment> employments) {
		this.employments = employments;
	}

	public Boolean getVirtualDoctor() {
		return virtualDoctor;
	}

	public void setVirtualDoctor(Boolean virtualDoctor) {
		this.virtualDoctor = virtualDoctor;
	}

	public List<AppointSchedule> getAppointSchedules() {
		return appointSchedules;
	}

	public void setAppointSchedules(List<AppointSchedule> appointSchedules) {
		this.appointSchedules = appointSchedules;
	}

	public List<AppointSource> getAppointSources() {
		return appointSources;
	}

	public void setAppointSources(List<AppointSource> appointSources) {
		this.appointSources = appointSources;
	}

	public Integer getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(Integer invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getESignId() {
		return eSignId;
	}

	public void setESignId(String eSignId) {
		this.eSignId = eSignId;
	}

	public Boolean getIsSign() {
		return isSign;
	}

	public void setIsSign(Boolean isSign) {
		this.isSign = isSign;
	}

	public Integer getRelationId() {
		return relationId;
	}

	public void setRelationId(Integer relationId) {
		this.relationId = relationId;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getBusyFlagText() {
		return busyFlagText;
	}

	public void setBusyFlagText(String busyFlagText) {
		this.busyFlagText = busyFlagText;
	}

	public String getOnlineText() {
		return onlineText;
	}

	public void setOnlineText(String onlineText) {
		this.onlineText = onlineText;
	}

	/**
	 * Stores organProfessionText, but the name has no set prefix, so bean tools that look for
	 * setters do not treat it as one; no getter for this text is declared here.
	 */
	public void organProfessionText(String organProfessionText) {
		this.organProfessionText = organProfessionText;
	}

	public String getEducationText() {
		return educationText;
	}

	public void setEducationText(String educationText) {
		this.educationText = educationText;
	}

	public String getDepartmentText() {
		return departmentText;
	}

	public void setDepartmentText(String departmentText) {
		this.departmentText = departmentText;
	}

	public String getOrganText() {
		return organText;
	}

	public void setOrganText(String organText) {
		this.organText = organText;
	}

	public String getJobTitleText() {
		return jobTitleText;
	}

	public void setJobTitleText(String jobTitleText) {
		this.jobTitleText = jobTitleText;
	}

	/**
	 * When StringUtils.isEmpty holds, the field is overwritten with an empty string, so callers
	 * never get null back.
	 */
	public String getProTitleText() {
		if(StringUtils.isEmpty(proTitleText))
		{
			proTitleText = "";
		}
		return proTitleText;
	}

	public void setProTitleText(String proTitleText) {
		this.proTitleText = proTitleText;
	}

	public String getUserTypeText() {
		return userTypeText;
	}

	public void setUserTypeText(String userTypeText) {
		this.userTypeText = userTypeText;
	}

	public String getGenderText() {
		return genderText;
	}

	public void setGenderText(String genderText) {
		this.genderText = genderText;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public boolean getRewardFlag() {
		return rewardFlag;
	}

	public void setRewardFlag(boolean rewardFlag) {
		this.rewardFlag = rewardFlag;
	}

	/**
	 * The accessor name Ischecked differs from the field name isChecked, so the bean property is
	 * ischecked rather than checked.
	 */
	public boolean isIschecked() {
		return isChecked;
	}

	public void setIschecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public boolean equals(Object obj) {

		// A null or non-Doctor argument makes instanceof false, so the method falls through to
		// false.
		if (obj instanceof Doctor) {
			Doctor doctor = (Doctor) obj;
			// Compares the unboxed int values instead of Integer references, so two separately
			// boxed ids such as 1000 and 1000 still match even though they lie outside the Integer
			// cache. No other field takes part in the comparison.
			if (this.doctorId.intValue() == doctor.doctorId.intValue()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0; otherwise the id itself is the hash, e.g. doctorId 42 gives 42.
		// Doctors that are equal by doctorId therefore share a hash, which keeps hash sets and
		// maps consistent with equals.
		return doctorId == null ? 0 : doctorId.intValue();
	}

	public Integer getUrt() {
		return urt;
	}

	public void setUrt(Integer urt) {
		this.urt = urt;
	}
}
