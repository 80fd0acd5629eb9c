/*
 * User online states. The code is held in a field named status but read through value(): offline
 * 0, step out 1, online 2.
 */
package eh.entity.dic;

/**
 *  用户在线状态
 */
public enum OnlineStatus {
	/**
	 * 下线
	 */
    Offline(0),
    /**
	 * 离开
	 */
    StepOut(1),
    /**
	 * 上线
	 */
    Online(2);

    private int status;

    OnlineStatus(int status) {
        this.status = status;
    }

    public int value() {
        return this.status;
    }
}
