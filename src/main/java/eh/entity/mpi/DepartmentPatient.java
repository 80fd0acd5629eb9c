package eh.entity.mpi;

import java.io.Serializable;

/**
 * @Description: 科室就诊人信息入参
 */
public class DepartmentPatient implements Serializable {
    /**就诊人mpiid*/
    public String mpiId;
    /**患者姓名*/
    public String patientName;
    /**证件类型1:身份证 2:护照 3:军官证 4:其他*/
    public String certificateType="1";
    /**
     * 证件
     */
    public String certificate;

    /**
     * 手机号
     */
    public String mobile;
    /**证件号码*/
    public String idCard;
    /**患者性别1:男 2:女*/
    public String patientSex;
    /**0:成人 1:儿童有证件 2:儿童无证件*/
    public int patientUserType;
    /**0:未被关注  1:已被关注*/
    public boolean relationFlag;
    /**就诊人的loginId**/
    public String loginId;
    /**国籍名称**/
	public String countryItem;
	/**出生日期**/
	public String birthday;
	/**年龄**/
	public String age;
	/**入院时间**/
	public String inHospDate;
	/**出院时间**/
	public String endHospDate;
	/**出生地全称**/
	public String fullBirthPlace;
	/**医保类型名称**/
	public String docPayTypeText;
	/**床号**/
	public String bedNumber;
	/**
	 * No-arg constructor for deserializers; certificateType still starts as "1" (identity card),
	 * and relationFlag starts as false despite its 0/1 comment.
	 */
	public DepartmentPatient() {
	  	super();
	}
}
