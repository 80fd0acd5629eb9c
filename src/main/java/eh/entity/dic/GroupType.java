/*
 * Pairs each group type with the integer code value() returns: general group 0, day surgery 1.
 */
package eh.entity.dic;

/**
 * 群组类型
 */
public enum GroupType {
    /**
     * 普通群
     */
    General(0),
    /**
     * 日间手术
     */
    DaySurgery(1);

    private int value;

    GroupType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
