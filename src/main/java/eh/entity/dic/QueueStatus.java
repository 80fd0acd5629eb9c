/*
 * Queue states as integer codes: queuing 0, complete 2, cancelled 9. No constant uses 1, so the
 * codes skip values.
 */
package eh.entity.dic;

/**
 * 排队状态
 */
public enum QueueStatus {

    /**
     * 排队中
     */
    UnderQueue(0),
    /**
     * 完成排队
     */
    Complete(2),
    /**
     * 取消排队
     */
    Cancel(9);

    private int status;

    QueueStatus(int status) {
        this.status = status;
    }

    public int value() {
        return this.status;
    }
}
