/*
 * Holds one doctor's settings for consultation services: on/off statuses, prices, sign-up terms,
 * booking interval and day count, seven start/end time pairs, and a set of public flags and
 * descriptions that callers read and write directly without accessors. Getters for the statuses,
 * prices and sign fields replace a null field with 0, 0.00, false or "" and store that default, so
 * the first read changes the object's state. Getters for the interval, day count, time pairs and
 * recommendation flags return null unchanged. Instances are Serializable under a fixed version id.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.sql.Time;

/**
 * 会诊、转诊、加号设置
 */
public class ConsultSet implements Serializable {
    /**
     * Fixing the version id lets previously serialized instances still deserialize after edits
     * that would change the computed one; changing this number makes such stored instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6430944684834090819L;

    /**
     * The only field set by the one-argument constructor; its getter has no default and returns
     * null when unset.
     */
    private Integer doctorId;//医生编号
    /**
     * This and the next three status fields are read through getters that turn null into 0 and
     * write the 0 back into the field.
     */
    private Integer onLineStatus;//开通在线咨询
    private Integer appointStatus;//开通预约患者
    private Integer transferStatus;//开通转诊患者
    private Integer meetClinicStatus;//开通会诊
    /**
     * Its getter turns null into false and stores it.
     */
    private Boolean signStatus;//开通签约服务
    /**
     * Its getter turns null into 0.00 and stores it.
     */
    private Double signPrice;//签约咨询价格
    /**
     * Kept as a string; its getter turns null into "" and stores it, and nothing here checks its
     * format.
     */
    private String signTime;//签约时间
    /**
     * This and appointDays have no default in their getters, so callers must handle null.
     */
    private Integer intervalTime;//间隔时长
    private Integer appointDays;//预约天数
    /**
     * The fourteen Time fields form seven start/end pairs numbered 1 to 7; their getters return
     * them as stored, null when unset, and this class does not check that a start comes before its
     * end.
     */
    private Time startTime1;//上午开始时间
    private Time endTime1;//上午结束时间
    private Time startTime2;//下午开始时间
    private Time endTime2;//下午结束时间
    private Time startTime3;//晚上开始时间
    private Time endTime3;//晚上结束时间
    private Time startTime4;//上午开始时间
    private Time endTime4;//上午结束时间
    private Time startTime5;//下午开始时间
    private Time endTime5;//下午结束时间
    private Time startTime6;//晚上开始时间
    private Time endTime6;//晚上结束时间
    private Time startTime7;//上午开始时间
    private Time endTime7;//上午结束时间
    /**
     * This price and the appointment, transfer and actual prices below all read as 0.00 through
     * their getters when null, storing that 0.00.
     */
    private Double onLineConsultPrice;//价格
    private Double appointConsultPrice;
    private Integer patientTransferStatus;
    private Double patientTransferPrice;
    /**
     * The recommendation and first-consult flags have no getter default; unboxing a null one in a
     * boolean expression throws NullPointerException.
     */
    private Boolean onLineRecomFlag;
    private Boolean appointRecomFlag;
    private Boolean patientTransferRecomFlag;
    private Boolean firstOnLineConsultFlag;
    /**
     * Stored apart from onLineConsultPrice; this class keeps no link between the listed and actual
     * price.
     */
    private Double onLineConsultActualPrice;
    private Boolean firstAppointConsultFlag;
    private Double appointConsultActualPrice;
    /**
     * Public fields from here on have no accessors and no null handling; primitives start at 0,
     * 0.0 or false and the strings at null.
     */
    public String professorConsultDesc;
    public double professorConsultPrice;
    public int professorConsultStatus;
    public boolean canModifyProfessorConsultPrice;
    public boolean professorConsultShowFlag;

    /**
     * 处方单价格
     */
    public double recipeConsultPrice;

    /**
     * 处方单状态
     */
    public int recipeConsultStatus;

    /**
     * 是否还可以修改开方价格
     */
    public boolean canModifyRecipeConsultPrice;

    /**
     * 是否还可以修改开方状态
     */
    public boolean canModifyRecipeConsultStatus;

    /**
     * These permission flags start false and are not derived from the prices or statuses above.
     */
    public boolean canModifyOnLineConsultPrice;
    public boolean canModifyAppointConsultPrice;

    public boolean canModifyOnLineConsultStatus;
    public boolean canModifyAppointConsultStatus;

    /**
     * 描述
     */
    public String recipeConsultDesc;

    /**
     * 处方单  在线 预约等状态的描述 用于前端显示提示
     */
    public String onLineConsultDesc;
    public String appointConsultDesc;

    /**
     * Starts false; nothing in this class sets it from signStatus or the other sign fields.
     */
    public boolean canSign;
    //已超出签约人数
    public boolean remindInTen;

    /**
     * Leaves every wrapper field null, so the defaulting getters below supply their fallbacks on
     * first read.
     */
    public ConsultSet() {
    }

    /**
     * Sets only the doctor id; statuses and prices then read as their getter defaults.
     */
    public ConsultSet(Integer doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * Fills the id, the four statuses, the sign terms, the interval, the day count and all seven
     * time pairs; prices, recommendation flags and the public fields stay at their initial values
     * until set.
     */
    public ConsultSet(Integer doctorId, Integer onLineStatus, Integer appointStatus, Integer transferStatus, Integer meetClinicStatus, Boolean signStatus, Double signPrice, String signTime, Integer intervalTime, Integer appointDays, Time startTime1, Time endTime1, Time startTime2, Time endTime2, Time startTime3, Time endTime3, Time startTime4, Time endTime4, Time startTime5, Time endTime5, Time startTime6, Time endTime6, Time startTime7, Time endTime7) {
        this.doctorId = doctorId;
        this.onLineStatus = onLineStatus;
        this.appointStatus = appointStatus;
        this.transferStatus = transferStatus;
        this.meetClinicStatus = meetClinicStatus;
        this.signStatus = signStatus;
        this.signPrice = signPrice;
        this.signTime = signTime;
        this.intervalTime = intervalTime;
        this.appointDays = appointDays;
        this.startTime1 = startTime1;
        this.endTime1 = endTime1;
        this.startTime2 = startTime2;
        this.endTime2 = endTime2;
        this.startTime3 = startTime3;
        this.endTime3 = endTime3;
        this.startTime4 = startTime4;
        this.endTime4 = endTime4;
        this.startTime5 = startTime5;
        this.endTime5 = endTime5;
        this.startTime6 = startTime6;
        this.endTime6 = endTime6;
        this.startTime7 = startTime7;
        this.endTime7 = endTime7;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }


    public Integer getOnLineStatus() {
        // Example: for new ConsultSet(5), the first call finds null, stores 0 and returns 0;
        // setOnLineStatus(null) puts null back and the next read stores 0 again.
        if (onLineStatus == null) {
            onLineStatus = 0;
        }
        return onLineStatus;
    }

    public void setOnLineStatus(Integer onLineStatus) {
        this.onLineStatus = onLineStatus;
    }


    public Integer getAppointStatus() {
        if (appointStatus == null) {
            appointStatus = 0;
        }
        return appointStatus;
    }

    public void setAppointStatus(Integer appointStatus) {
        this.appointStatus = appointStatus;
    }


    public Integer getTransferStatus() {
        if (transferStatus == null) {
            transferStatus = 0;
        }
        return transferStatus;
    }

    public void setTransferStatus(Integer transferStatus) {
        this.transferStatus = transferStatus;
    }


    public Integer getMeetClinicStatus() {
        if (meetClinicStatus == null) {
            meetClinicStatus = 0;
        }
        return meetClinicStatus;
    }

    public void setMeetClinicStatus(Integer meetClinicStatus) {
        this.meetClinicStatus = meetClinicStatus;
    }


    public Boolean getSignStatus() {
        // The same lazy default as the status getters, with false as the stored fallback.
        if (signStatus == null) {
            signStatus = false;
        }
        return signStatus;
    }

    public void setSignStatus(Boolean signStatus) {
        this.signStatus = signStatus;
    }


    public Double getSignPrice() {
        // Stores 0.00 on first read of a null price, so a serialized copy taken afterward carries
        // 0.00, not null.
        if (signPrice == null) {
            signPrice = 0.00;
        }
        return signPrice;
    }

    public void setSignPrice(Double signPrice) {
        this.signPrice = signPrice;
    }


    public String getSignTime() {
        // The empty-string fallback is stored, so later reads of the field see "" rather than
        // null.
        if (signTime == null) {
            signTime = "";
        }
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }


    public Integer getIntervalTime() {
        // No default: returns null when unset, unlike the status getters.
        return intervalTime;
    }

    public void setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
    }


    public Integer getAppointDays() {
        // No default: returns null when unset.
        return appointDays;
    }

    public void setAppointDays(Integer appointDays) {
        this.appointDays = appointDays;
    }


    public Time getStartTime1() {
        // Returns the stored value, null when unset; the other time getters behave the same way.
        return startTime1;
    }

    public void setStartTime1(Time startTime1) {
        this.startTime1 = startTime1;
    }


    public Time getEndTime1() {
        return endTime1;
    }

    public void setEndTime1(Time endTime1) {
        this.endTime1 = endTime1;
    }


    public Time getStartTime2() {
        return startTime2;
    }

    public void setStartTime2(Time startTime2) {
        this.startTime2 = startTime2;
    }


    public Time getEndTime2() {
        return endTime2;
    }

    public void setEndTime2(Time endTime2) {
        this.endTime2 = endTime2;
    }


    public Time getStartTime3() {
        return startTime3;
    }

    public void setStartTime3(Time startTime3) {
        this.startTime3 = startTime3;
    }


    public Time getEndTime3() {
        return endTime3;
    }

    public void setEndTime3(Time endTime3) {
        this.endTime3 = endTime3;
    }


    public Time getStartTime4() {
        return startTime4;
    }

    public void setStartTime4(Time startTime4) {
        this.startTime4 = startTime4;
    }


    public Time getEndTime4() {
        return endTime4;
    }

    public void setEndTime4(Time endTime4) {
        this.endTime4 = endTime4;
    }


    public Time getStartTime5() {
        return startTime5;
    }

    public void setStartTime5(Time startTime5) {
        this.startTime5 = startTime5;
    }


    public Time getEndTime5() {
        return endTime5;
    }

    public void setEndTime5(Time endTime5) {
        this.endTime5 = endTime5;
    }


    public Time getStartTime6() {
        return startTime6;
    }

    public void setStartTime6(Time startTime6) {
        this.startTime6 = startTime6;
    }


    public Time getEndTime6() {
        return endTime6;
    }

    public void setEndTime6(Time endTime6) {
        this.endTime6 = endTime6;
    }


    public Time getStartTime7() {
        return startTime7;
    }

    public void setStartTime7(Time startTime7) {
        this.startTime7 = startTime7;
    }


    public Time getEndTime7() {
        return endTime7;
    }

    public void setEndTime7(Time endTime7) {
        this.endTime7 = endTime7;
    }


    public Double getOnLineConsultPrice() {
        // Turns null into 0.00 and stores it, as the other price getters do.
        if (onLineConsultPrice == null) {
            onLineConsultPrice = 0.00;
        }
        return onLineConsultPrice;
    }

    public void setOnLineConsultPrice(Double onLineConsultPrice) {
        this.onLineConsultPrice = onLineConsultPrice;
    }


    public Double getAppointConsultPrice() {
        if (appointConsultPrice == null) {
            appointConsultPrice = 0.00;
        }
        return appointConsultPrice;
    }

    public void setAppointConsultPrice(Double appointConsultPrice) {
        this.appointConsultPrice = appointConsultPrice;
    }


    public Integer getPatientTransferStatus() {
        // Turns null into 0 and stores it.
        if (patientTransferStatus == null) {
            patientTransferStatus = 0;
        }
        return patientTransferStatus;
    }

    public void setPatientTransferStatus(Integer patientTransferStatus) {
        this.patientTransferStatus = patientTransferStatus;
    }


    public Double getPatientTransferPrice() {
        // Turns null into 0.00 and stores it.
        if (patientTransferPrice == null) {
            patientTransferPrice = 0.00;
        }
        return patientTransferPrice;
    }

    public void setPatientTransferPrice(Double patientTransferPrice) {
        this.patientTransferPrice = patientTransferPrice;
    }

    /**
     * 意思是:每个诊区在线咨询患者是第一次咨询是否显示为推荐医生
     * @return
     */
    public Boolean getOnLineRecomFlag() {
        // Returns null when unset, unlike the price and status getters.
        return onLineRecomFlag;
    }

    public void setOnLineRecomFlag(Boolean onLineRecomFlag) {
        this.onLineRecomFlag = onLineRecomFlag;
    }

    /**
     * 各诊区加号患者是否显示为推荐
     * @return
     */
    public Boolean getAppointRecomFlag() {
        return appointRecomFlag;
    }

    public void setAppointRecomFlag(Boolean appointRecomFlag) {
        this.appointRecomFlag = appointRecomFlag;
    }

    /**
     * 各诊区转诊患者是否显示为推荐
     * @return
     */
    public Boolean getPatientTransferRecomFlag() {
        return patientTransferRecomFlag;
    }

    public void setPatientTransferRecomFlag(Boolean patientTransferRecomFlag) {
        this.patientTransferRecomFlag = patientTransferRecomFlag;
    }

    /**
     * 是否推荐首次在线咨询0显示 1不显示
     * @return
     */
    public Boolean getFirstOnLineConsultFlag() {
        // Returns null when unset.
        return firstOnLineConsultFlag;
    }

    public void setFirstOnLineConsultFlag(Boolean firstOnLineConsultFlag) {
        this.firstOnLineConsultFlag = firstOnLineConsultFlag;
    }


    /**
     * 介绍，每个诊区首诊患者是否显示为推荐 0显示 1不显示
     * @return
     */
    public Boolean getFirstAppointConsultFlag() {
        return firstAppointConsultFlag;
    }

    public void setFirstAppointConsultFlag(Boolean firstAppointConsultFlag) {
        this.firstAppointConsultFlag = firstAppointConsultFlag;
    }

    public Double getOnLineConsultActualPrice() {
        // Turns null into 0.00 and stores it, without reading onLineConsultPrice.
        if (onLineConsultActualPrice == null) {
            onLineConsultActualPrice = 0.00;
        }
        return onLineConsultActualPrice;
    }

    public void setOnLineConsultActualPrice(Double onLineConsultActualPrice) {
        this.onLineConsultActualPrice = onLineConsultActualPrice;
    }

    public Double getAppointConsultActualPrice() {
        // Turns null into 0.00 and stores it, without reading appointConsultPrice.
        if (appointConsultActualPrice == null) {
            appointConsultActualPrice = 0.00;
        }
        return appointConsultActualPrice;
    }

    public void setAppointConsultActualPrice(Double appointConsultActualPrice) {
        this.appointConsultActualPrice = appointConsultActualPrice;
    }
}
