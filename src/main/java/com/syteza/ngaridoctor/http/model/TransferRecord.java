package com.syteza.ngaridoctor.http.model;

public class TransferRecord {
    /**
     * Most ids are boxed Integers that stay null when unset, so unboxing them unchecked throws
     * NullPointerException. appointRoad and sourceType are ints and read 0 instead.
     */
    public Integer transferId;	//主键Id
    public String mpiid;	//患者ID
    public String patientName;	//患者名字
    public Integer organId;	//机构ID
    public String organIdText;	//机构名字
    public Integer doctorId;	//医生id
    public String doctorIdtext;	//医生名字
    public String certId;	//证件号码
    public String registerUser;	//当前登记人
    public String registerName;	//当前登记人姓名
    /**
     * Dates and times are stored as strings; nothing here parses or validates them.
     */
    public String registerDate;	//登记时间
    public String appointUser;	//确认人
    public String appointName;	//确认人姓名
    public String appointDate;	//确认时间
    public String appointFail;	//二次预约失败原因
    public String appointFailUser;
    public String appointOragn;
    public Integer appointStatus;
    public String cancelUser;	//作废人
    public String cancelName;	//作废人姓名
    public String cancelDate;	//作废时间
    public String cancelResean;	//作废原因
    public Integer payFlag;	//支付标志
    public String clinicStatusText;	//就诊状态
    public Integer clinicStatus;	//就诊状态
    public String linkTel;	//患者电话
    public String telClinicId;	//扩展信息
    public String appointDepartId;	//预约科室编码
    public String appointDepartName;	//预约科室名字
    public String requestDate;	//请求日期
    public int appointRoad;	//患者属性
    public String appointRoadText;	//患者属性
    /**
     * clinicPrice is a double, so amounts like 0.1 are inexact; round before display or
     * comparison.
     */
    public double clinicPrice;	//诊查费
    public Integer clinicObject;	//就诊对象
    public String clinicObjectText;	//就诊对象
    public Integer oppType;	//对方手段
    public Integer oppdoctor;	//对方医生Id
    public String oppdepart;	//对方科室
    public String confirmClinicAddr;	//确认地址
    public String factStartTime;	//实际起始时间
    public String factEndTime;	//实际截至时间
    public String oppdepartName;	//对方科室名字
    public Integer orderNum;	//序号
    public Integer sourceLevel;	//级别
    public Integer workType;	//工作类型
    public String oppTypeText;
    public Integer telClinicFlag;
    public String telClinicFlagText;
    public Integer appointRecordId;
    public int sourceType;
    public String sourceTypeText;
    public String organAppointId;
    public String organSchedulingId;
    public Integer appointSourceId;
    public Integer oppOrgan;
    public String workDate;
    public String startTime;
    public String endTime;
}
