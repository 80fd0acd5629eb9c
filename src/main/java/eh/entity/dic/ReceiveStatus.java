/*
 * Pickup states as integer codes, starting at -1 for not yet on the cloud. The codes skip 3, so
 * value() results are not contiguous.
 */
package eh.entity.dic;

/**
 * 领取状态
 */
public enum ReceiveStatus {

    /**
     * 未上云
     */
    NON_CLOUD(-1),
    /**
     * 待领取
     */
    WATING_RECEIVE(0),
    /**
     * 已领取
     */
    RECEIVED(1),
    /**
     * 过期
     */
    EXPIRED(2),
    /**
     * 爽约
     */
    BREAK_APPOINT(4);

    private int status;

    ReceiveStatus(int status) {
        this.status = status;
    }

    public int value() {
        return this.status;
    }
}
