/*
 * Visit mode flags as integer codes: offline visit 0, appointment referral 1, online video
 * consultation referral 2.
 */
package eh.entity.dic;

public enum TelClinicFlag {
    /**
     * 线下就诊
     */
    Offline(0),
    /**
     * 预约转诊
     */
    Appoint(1),
    /**
     * 线上视频咨询转诊
     */
    Online(2);

    private int status;

    TelClinicFlag(int status) {
        this.status = status;
    }

    public int value() {
        return this.status;
    }
}
