/*
 * Holds one referral record as a mutable bean that Java serialization can write and Jackson can
 * read and write. Callers fill it through one of three constructors, then through setters or, for
 * the public fields, by direct assignment. Nothing is checked or computed from other fields. Only
 * two accessors do more than copy a value: getInsuFlag turns a null into 0 and stores that 0, and
 * setLeaveMess turns a null into an empty string. No method needs another to have been called
 * first, so fields can be set in any order.
 */
package eh.entity.bus;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Fields come in two styles: private ones reached through getter and setter pairs, and public ones
 * (triggerId and the block after setRemainTime) that are read and written directly with no
 * accessor. Under Jackson's default visibility both styles become JSON properties, so renaming a
 * public field renames its JSON key just as renaming an accessor would. Java serialization writes
 * all non-static fields of either style, with the fixed serialVersionUID deciding whether a stream
 * written before a change can still be read.
 */
public class Transfer implements Serializable {

    // Fields

    private static final long serialVersionUID = -1141991891262539850L;
    /**
     * A nullable wrapper, so an instance can exist with no id at all. The one-argument constructor
     * sets only this field, and the large constructor takes it as its first argument.
     */
    private Integer transferId;

    // 转诊流程
    public Integer triggerId;

    /**
     * Declared here but taken by the large constructor as its 36th argument, after transferStatus,
     * so the argument order does not follow the field order.
     */
    private Integer sourceLevel;

    /**
     * A primitive boolean, so it starts false and can never be null; a JSON document that lacks
     * the key leaves it false. The getter is getSignFlag rather than isSignFlag, which Jackson
     * still maps to the property signFlag.
     */
    private boolean signFlag;
    // 病人编码
    private String mpiId;
    // 统一生成的病历号码
    private String requestMpi;
    // 转诊类型
    private Integer transferType;
    // 是否急诊
    private Integer emergency;
    // 申请时间字符
    private String requestTimeString;
    // 申请时间
    private String requestTime;
    // 申请机构
    private Integer requestOrgan;
    // 申请科室
    private Integer requestDepart;
    // 申请医生
    private Integer requestDoctor;
    // 目标机构
    private Integer targetOrgan;
    // 目标科室
    private Integer targetDepart;
    // 目标医生
    private Integer targetDoctor;
    /**
     * Paired with diagianName. The large constructor sets both, but they are stored independently,
     * and setting one never changes the other.
     */
    private String diagianCode;
    // 转后诊断
    private String diagianName;
    // 病人情况
    private String patientCondition;
    // 病人留言
    private String leaveMess = "";
    // 联系电话
    private String answerTel;
    // 病人要求
    private String patientRequire;
    // 同意接诊医生
    private Integer agreeDoctor;
    // 接诊时间
    private String agreeTime;
    // 转诊结果
    private Integer transferResult;
    // 转诊结果类型
    private Integer transferResultType;
    /**
     * Display text kept beside the numeric requestOrgan. Nothing here keeps the two in step, so
     * changing the id leaves this text as it was until a caller sets it too.
     */
    private String requestOrganText;
    // 确认机构
    private Integer confirmOrgan;
    /**
     * Same pattern as requestOrganText: text for confirmOrgan, set only through its own setter and
     * never by any constructor.
     */
    private String confirmOrganText;
    // 确认科室
    private Integer confirmDepart;
    /**
     * Text for confirmDepart. It has no default and stays null until setConfirmDepartText runs.
     */
    private String confirmDepartText;
    // 确认医生
    private Integer confirmDoctor;
    /**
     * Text for confirmDoctor, likewise independent of the numeric id.
     */
    private String confirmDoctorText;
    // 确认就诊时间
    private String confirmClinicTime;
    // 确认就诊地点
    private String confirmClinicAddr;
    // 回转原因
    private String returnMess;
    // 拒接接诊原因
    private String refuseCause;
    // 执行(转诊完成)时间
    private String exeTime;
    // 取消机构
    private Integer cancelOrgan;
    // 取消科室
    private Integer cancelDepart;
    // 取消医生
    private Integer cancelDoctor;
    // 取消时间
    private String cancelTime;
    // 取消原因
    private String cancelCause;
    // 状态
    private Integer transferStatus;
    /**
     * Taken by the large constructor as its 40th argument, between appointDepartName and
     * sessionID. Because all three are Strings, a swapped argument there still compiles.
     */
    private String professionCode;
    // 指定科室
    private String appointDepartId;
    // 指定科室名称
    private String appointDepartName;

    // 指定医生价格
    private Double clinicPrice;

    // 指定医生排班
    private String sessionID;

    // 预约开始时间
    private String sessionStartTime;

    // 预约结束时间时间
    private String sessionEndTime;

    // 操作时间
    private String operateDate;

    // 陪诊标记
    private boolean accompanyFlag;

    // 陪诊价格
    private Double accompanyPrice;

    // 医保上传结果
    private Integer insuFlag;

    /**
     * A plain Integer with no default, unlike insuFlag, whose getter replaces null with 0.
     */
    private Integer insuRecord;

    // 支付序列号
    private String tradeNo;

    //支付方式
    private String payWay;

    //支付时间
    private String paymentDate;

    /**
     * A nullable Double amount. No relation to transferPrice or clinicPrice is enforced, and a
     * missing amount stays null rather than 0.
     */
    private Double transferCost;

    /**
     * Also a nullable Double that is independent of transferCost, so callers must handle null
     * before doing any arithmetic.
     */
    private Double transferPrice;

    //支付流水号
    private String outTradeNo;

    /**
     * The first of a run of display-text fields, one for each numeric id or code above. None of
     * them is set by any constructor, and each changes only through its own setter.
     */
    private String agreeDoctorText;

    private String transferResultText;

    private String transferStatusText;

    private String requestDoctorText;

    private String requestDepartText;

    private String targetDoctorText;

    private String targetOrganText;

    private String targetDepartText;

    /**
     * A nullable Integer with no default applied, unlike insuFlag. A caller that unboxes it
     * directly will throw when it has not been set.
     */
    private Integer payflag;

    // 为空时不参与 JSON 序列化
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer refuseFlag;

    // 是否团队转诊
    private boolean teams;
    /**
     * Stored as a string exactly as given. Nothing here computes it from requestTime, agreeTime or
     * the session times.
     */
    private String remainTime;
    /**转诊自增加*/
    private Boolean isAdd;

    /**
     * Lets Jackson and other reflective code create an empty instance. Every field starts at its
     * declared default: leaveMess is an empty string, appointClient is 1, examStatus is -1,
     * primitive booleans are false, primitive ints are 0, and every object field is null.
     */
    public Transfer() {
    }

    /**
     * Sets only the id. All other fields keep the same defaults as the no-argument constructor.
     */
    public Transfer(Integer transferId) {
        this.transferId = transferId;
    }

    /**
     * Fills 43 fields by position. Many neighbouring parameters share a type, such as the Integer
     * organ, depart and doctor triples and the run of String times and texts, so swapping two
     * arguments compiles and silently stores values in the wrong fields. Fields it does not take
     * keep their declared defaults. These include requestMpi, requestTimeString, every display
     * text, the payment fields and all public fields.
     */
    public Transfer(Integer transferId, String mpiId, Integer transferType, Integer emergency, String requestTime,
                    Integer requestOrgan, Integer requestDepart, Integer requestDoctor, Integer targetOrgan,
                    Integer targetDepart, Integer targetDoctor, String diagianCode, String diagianName,
                    String patientCondition, String leaveMess, String answerTel, String patientRequire,
                    Integer agreeDoctor, String agreeTime, Integer transferResult, Integer transferResultType,
                    Integer confirmOrgan, Integer confirmDepart, Integer confirmDoctor, String confirmClinicTime,
                    String confirmClinicAddr, String returnMess, String refuseCause, String exeTime,
                    Integer cancelOrgan, Integer cancelDepart, Integer cancelDoctor, String cancelTime,
                    String cancelCause, Integer transferStatus, Integer sourceLevel, Double clinicPrice,
                    String appointDepartId, String appointDepartName, String professionCode, String sessionID,
                    String sessionStartTime, String sessionEndTime) {
        // Each assignment stores the argument as passed, with no trimming, defaulting or null
        // check.
        this.transferId = transferId;
        this.mpiId = mpiId;
        this.transferType = transferType;
        this.emergency = emergency;
        this.requestTime = requestTime;
        this.requestOrgan = requestOrgan;
        this.requestDepart = requestDepart;
        this.requestDoctor = requestDoctor;
        this.targetOrgan = targetOrgan;
        this.targetDepart = targetDepart;
        this.targetDoctor = targetDoctor;
        this.diagianCode = diagianCode;
        this.diagianName = diagianName;
        this.patientCondition = patientCondition;
        // Stores the argument as given, so passing null here leaves leaveMess null, whereas
        // setLeaveMess would store an empty string. The field initializer's empty string is
        // overwritten either way.
        this.leaveMess = leaveMess;
        this.answerTel = answerTel;
        this.patientRequire = patientRequire;
        this.agreeDoctor = agreeDoctor;
        this.agreeTime = agreeTime;
        this.transferResult = transferResult;
        this.transferResultType = transferResultType;
        this.confirmOrgan = confirmOrgan;
        this.confirmDepart = confirmDepart;
        this.confirmDoctor = confirmDoctor;
        this.confirmClinicTime = confirmClinicTime;
        this.confirmClinicAddr = confirmClinicAddr;
        this.returnMess = returnMess;
        this.refuseCause = refuseCause;
        this.exeTime = exeTime;
        this.cancelOrgan = cancelOrgan;
        this.cancelDepart = cancelDepart;
        this.cancelDoctor = cancelDoctor;
        this.cancelTime = cancelTime;
        this.cancelCause = cancelCause;
        this.transferStatus = transferStatus;
        // Follows parameter order: sourceLevel arrives after transferStatus and before
        // clinicPrice, matching the list, not where the field is declared.
        this.sourceLevel = sourceLevel;
        this.clinicPrice = clinicPrice;
        this.appointDepartId = appointDepartId;
        this.appointDepartName = appointDepartName;
        this.professionCode = professionCode;
        this.sessionID = sessionID;
        this.sessionStartTime = sessionStartTime;
        this.sessionEndTime = sessionEndTime;
    }

    // Property accessors

    public String getConfirmOrganText() {
        return confirmOrganText;
    }

    public void setConfirmOrganText(String confirmOrganText) {
        this.confirmOrganText = confirmOrganText;
    }

    public Integer getInsuRecord() {
        return insuRecord;
    }

    public void setInsuRecord(Integer insuRecord) {
        this.insuRecord = insuRecord;
    }

    public String getConfirmDoctorText() {
        return confirmDoctorText;
    }

    public void setConfirmDoctorText(String confirmDoctorText) {
        this.confirmDoctorText = confirmDoctorText;
    }

    public Integer getInsuFlag() {
        // A null is replaced by 0 and written back to the field, so this getter changes state.
        // After the first call insuFlag holds 0 until setInsuFlag runs again. Jackson serializes
        // through this getter, so a never-set value is written as 0, never as null. Calling
        // setInsuFlag(null) makes the next read return 0 again.
        if (insuFlag == null) {
            insuFlag = 0;
        }
        return insuFlag;
    }

    /**
     * Accepts null and stores it. The 0 default comes from the getter, not from here.
     */
    public void setInsuFlag(Integer insuFlag) {
        this.insuFlag = insuFlag;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    public String getAgreeDoctorText() {
        return agreeDoctorText;
    }

    public void setAgreeDoctorText(String agreeDoctorText) {
        this.agreeDoctorText = agreeDoctorText;
    }

    public String getTransferResultText() {
        return transferResultText;
    }

    public void setTransferResultText(String transferResultText) {
        this.transferResultText = transferResultText;
    }

    public String getTransferStatusText() {
        return transferStatusText;
    }

    public void setTransferStatusText(String transferStatusText) {
        this.transferStatusText = transferStatusText;
    }

    public String getRequestDoctorText() {
        return requestDoctorText;
    }

    public void setRequestDoctorText(String requestDoctorText) {
        this.requestDoctorText = requestDoctorText;
    }

    public String getRequestDepartText() {
        return requestDepartText;
    }

    public void setRequestDepartText(String requestDepartText) {
        this.requestDepartText = requestDepartText;
    }

    public String getRequestOrganText() {
        return requestOrganText;
    }

    public void setRequestOrganText(String requestOrganText) {
        this.requestOrganText = requestOrganText;
    }

    public String getTargetDoctorText() {
        return targetDoctorText;
    }

    public void setTargetDoctorText(String targetDoctorText) {
        this.targetDoctorText = targetDoctorText;
    }

    public String getTargetOrganText() {
        return targetOrganText;
    }

    public void setTargetOrganText(String targetOrganText) {
        this.targetOrganText = targetOrganText;
    }

    public String getTargetDepartText() {
        return targetDepartText;
    }

    public void setTargetDepartText(String targetDepartText) {
        this.targetDepartText = targetDepartText;
    }

    public String getAppointDepartName() {
        return appointDepartName;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
    }

    public String getProfessionCode() {
        return professionCode;
    }

    public void setProfessionCode(String professionCode) {
        this.professionCode = professionCode;
    }

    public Integer getTransferId() {
        return transferId;
    }

    public void setTransferId(Integer transferId) {
        this.transferId = transferId;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public Integer getTransferType() {
        return transferType;
    }

    public void setTransferType(Integer transferType) {
        this.transferType = transferType;
    }

    public Integer getEmergency() {
        return emergency;
    }

    public void setEmergency(Integer emergency) {
        this.emergency = emergency;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public Integer getRequestOrgan() {
        return requestOrgan;
    }

    public void setRequestOrgan(Integer requestOrgan) {
        this.requestOrgan = requestOrgan;
    }

    public Integer getRequestDepart() {
        return requestDepart;
    }

    public void setRequestDepart(Integer requestDepart) {
        this.requestDepart = requestDepart;
    }

    public Integer getRequestDoctor() {
        return requestDoctor;
    }

    public void setRequestDoctor(Integer requestDoctor) {
        this.requestDoctor = requestDoctor;
    }

    public Integer getTargetOrgan() {
        return targetOrgan;
    }

    public void setTargetOrgan(Integer targetOrgan) {
        this.targetOrgan = targetOrgan;
    }

    public Integer getTargetDepart() {
        return targetDepart;
    }

    public void setTargetDepart(Integer targetDepart) {
        this.targetDepart = targetDepart;
    }

    public Integer getTargetDoctor() {
        return targetDoctor;
    }

    public void setTargetDoctor(Integer targetDoctor) {
        this.targetDoctor = targetDoctor;
    }

    public String getDiagianCode() {
        return diagianCode;
    }

    public void setDiagianCode(String diagianCode) {
        this.diagianCode = diagianCode;
    }

    public String getDiagianName() {
        return diagianName;
    }

    public void setDiagianName(String diagianName) {
        this.diagianName = diagianName;
    }

    public String getPatientCondition() {
        return patientCondition;
    }

    public void setPatientCondition(String patientCondition) {
        this.patientCondition = patientCondition;
    }

    public String getLeaveMess() {
        return leaveMess;
    }

    public void setLeaveMess(String leaveMess) {
        // A null becomes an empty string, so after this setter getLeaveMess does not return null.
        // For example, setLeaveMess(null) followed by getLeaveMess() yields an empty string, while
        // setLeaveMess("x") yields "x" unchanged.
        if (leaveMess == null) {
            this.leaveMess = "";
        } else {
            this.leaveMess = leaveMess;
        }
    }

    public String getAnswerTel() {
        return answerTel;
    }

    public void setAnswerTel(String answerTel) {
        this.answerTel = answerTel;
    }

    public String getPatientRequire() {
        return patientRequire;
    }

    public void setPatientRequire(String patientRequire) {
        this.patientRequire = patientRequire;
    }

    public Integer getAgreeDoctor() {
        return agreeDoctor;
    }

    public void setAgreeDoctor(Integer agreeDoctor) {
        this.agreeDoctor = agreeDoctor;
    }

    public String getAgreeTime() {
        return agreeTime;
    }

    public void setAgreeTime(String agreeTime) {
        this.agreeTime = agreeTime;
    }

    public Integer getTransferResult() {
        return transferResult;
    }

    public void setTransferResult(Integer transferResult) {
        this.transferResult = transferResult;
    }

    public Integer getTransferResultType() {
        return transferResultType;
    }

    public void setTransferResultType(Integer transferResultType) {
        this.transferResultType = transferResultType;
    }

    public Integer getConfirmDepart() {
        return confirmDepart;
    }

    public void setConfirmDepart(Integer confirmDepart) {
        this.confirmDepart = confirmDepart;
    }

    public Integer getConfirmDoctor() {
        return confirmDoctor;
    }

    public void setConfirmDoctor(Integer confirmDoctor) {
        this.confirmDoctor = confirmDoctor;
    }

    public String getConfirmClinicTime() {
        return confirmClinicTime;
    }

    public void setConfirmClinicTime(String confirmClinicTime) {
        this.confirmClinicTime = confirmClinicTime;
    }

    public String getConfirmClinicAddr() {
        return confirmClinicAddr;
    }

    public void setConfirmClinicAddr(String confirmClinicAddr) {
        this.confirmClinicAddr = confirmClinicAddr;
    }

    public String getReturnMess() {
        return returnMess;
    }

    public void setReturnMess(String returnMess) {
        this.returnMess = returnMess;
    }

    public String getRefuseCause() {
        return refuseCause;
    }

    public void setRefuseCause(String refuseCause) {
        this.refuseCause = refuseCause;
    }

    public String getExeTime() {
        return exeTime;
    }

    public void setExeTime(String exeTime) {
        this.exeTime = exeTime;
    }

    public Integer getCancelOrgan() {
        return cancelOrgan;
    }

    public void setCancelOrgan(Integer cancelOrgan) {
        this.cancelOrgan = cancelOrgan;
    }

    public Integer getCancelDepart() {
        return cancelDepart;
    }

    public void setCancelDepart(Integer cancelDepart) {
        this.cancelDepart = cancelDepart;
    }

    public Integer getCancelDoctor() {
        return cancelDoctor;
    }

    public void setCancelDoctor(Integer cancelDoctor) {
        this.cancelDoctor = cancelDoctor;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCancelCause() {
        return cancelCause;
    }

    public void setCancelCause(String cancelCause) {
        this.cancelCause = cancelCause;
    }

    public Integer getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(Integer transferStatus) {
        this.transferStatus = transferStatus;
    }

    public Integer getConfirmOrgan() {
        return confirmOrgan;
    }

    public void setConfirmOrgan(Integer confirmOrgan) {
        this.confirmOrgan = confirmOrgan;
    }

    public Integer getSourceLevel() {
        return sourceLevel;
    }

    public void setSourceLevel(Integer sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    public Double getClinicPrice() {
        return clinicPrice;
    }

    public void setClinicPrice(Double clinicPrice) {
        this.clinicPrice = clinicPrice;
    }

    public String getAppointDepartId() {
        return appointDepartId;
    }

    public void setAppointDepartId(String appointDepartId) {
        this.appointDepartId = appointDepartId;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getSessionEndTime() {
        return sessionEndTime;
    }

    public void setSessionEndTime(String sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    /**
     * Named get rather than is, yet it is still a bean getter for the boolean property
     * accompanyFlag. Since the field is primitive, an unset flag reads as false, never null.
     */
    public boolean getAccompanyFlag() {
        return accompanyFlag;
    }

    public void setAccompanyFlag(boolean accompanyFlag) {
        this.accompanyFlag = accompanyFlag;
    }

    /**
     * Nullable and independent of accompanyFlag. A true flag with a null price, or the reverse, is
     * not rejected here.
     */
    public Double getAccompanyPrice() {
        return accompanyPrice;
    }

    public void setAccompanyPrice(Double accompanyPrice) {
        this.accompanyPrice = accompanyPrice;
    }

    public String getRequestMpi() {
        return requestMpi;
    }

    public void setRequestMpi(String requestMpi) {
        this.requestMpi = requestMpi;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public Double getTransferCost() {
        return transferCost;
    }

    public void setTransferCost(Double transferCost) {
        this.transferCost = transferCost;
    }

    public Double getTransferPrice() {
        return transferPrice;
    }

    public void setTransferPrice(Double transferPrice) {
        this.transferPrice = transferPrice;
    }

    public Integer getPayflag() {
        return payflag;
    }

    public void setPayflag(Integer payflag) {
        this.payflag = payflag;
    }

    public boolean getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(boolean signFlag) {
        this.signFlag = signFlag;
    }

    /**
     * Same get-named boolean getter pattern as getSignFlag. It returns false when teams has never
     * been set.
     */
    public boolean getTeams() {
        return teams;
    }

    public void setTeams(boolean teams) {
        this.teams = teams;
    }

    /**
     * Independent of requestTime. Both are Strings, and neither is derived from the other here, so
     * callers must set each one they need.
     */
    public String getRequestTimeString() {
        return requestTimeString;
    }

    public void setRequestTimeString(String requestTimeString) {
        this.requestTimeString = requestTimeString;
    }

    /**
     * The NON_NULL setting sits on the field, but Jackson merges field and getter annotations for
     * the same property. So when this getter returns null, the refuseFlag key is omitted from the
     * output.
     */
    public Integer getRefuseFlag() {
        return refuseFlag;
    }

    public void setRefuseFlag(Integer refuseFlag) {
        this.refuseFlag = refuseFlag;
    }

    public String getConfirmDepartText() {
        return confirmDepartText;
    }

    public void setConfirmDepartText(String confirmDepartText) {
        this.confirmDepartText = confirmDepartText;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    //预约途径
    public int appointPath;
    //面板显示
    public Integer showStatus;
    //预约客户端
    public int appointClient = 1;
    //申请方式
    public int requestMode;
    //审核状态
    public int examStatus = -1;
    //是否显示就诊按钮
    public boolean showClinicButton;
    //是否显示底部时间地址信息
    public boolean showConfirmInfo;
    //显示状态文字
    public String showStatusText;
    /**
     * Text kept beside examStatus, which starts at -1. Nothing here derives one from the other.
     */
    public String examStatusText;
    //挂号转诊原单id
    public Integer fromTransferId;
    //是否需要自动创建复诊患者随访任务
    public boolean ifCreateFollowPlan;
    /**
     * A public field paired with followModuleId. Both stay null unless a caller assigns them,
     * while the neighbouring ifCreateFollowPlan defaults to false.
     */
    public String followModuleTitle;
    public Integer followModuleId;
    //预计转入时间类型
    public String expectClinicPeriodTypeText;
    //确认转入时间类型
    public String confirmClinicTimeType;

    /**
     * Static, so Jackson's bean introspection skips it and it adds no JSON property. It only
     * exposes the fixed value that Java serialization compares when reading a stream back.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Returns the Boolean wrapper, so null (never set) stays distinct from false. A caller that
     * unboxes it with a plain if will throw a NullPointerException when it was never set. Jackson
     * derives the property name isAdd from this getter.
     */
    public Boolean getIsAdd() {
        return isAdd;
    }

    /**
     * Stores the value as given, including null. No constructor sets this field, so it stays null
     * until this setter runs.
     */
    public void setIsAdd(Boolean isAdd) {
        this.isAdd = isAdd;
    }

}
