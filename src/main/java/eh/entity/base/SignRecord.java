/*
 * Public-field record of a signing request: the requesting user, the doctor's id and name, price,
 * status with its text, request and sign times, patient labels, and start and end display dates.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.List;

public class SignRecord implements Serializable {
    private static final long serialVersionUID = 5532007130915718660L;

    /**
     * id
     */
    public int signRecordId;


    /**
     * 申请服务的用户(目前只有APP用户有申请服务的权利)
     */
    public String requestMpiId;

    /**
     * 签约价格
     */
    public double signPrice;

    /**
     * 医生id
     */
    public int doctor;

    /**
     * 医生名称
     */
    public String doctorText;

    /**
     * 签约状态
     */
    public int recordStatus;

    /**
     * Set separately from recordStatus; nothing here derives this text from the status number.
     */
    public String recordStatusText;

    /**
     * 创建时间
     */
    public String requestDate;

    public List<String> patientLabel;

    public String signTime;

    public String signTimeText;

    public String startDateText;

    public String endDateText;
}
