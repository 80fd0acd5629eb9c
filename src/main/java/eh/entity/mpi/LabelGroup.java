/*
 * Serializable summary of a label group: two int counts plus a list of nested LableInfo entries,
 * each carrying its own usage number and a list of photo ids.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.List;

/**
 * 标签:分组
 */
public class LabelGroup implements Serializable {
    private static final long serialVersionUID = -2341288749819334179L;

    public int                labelCount;//标签个数
    public int                count;//标签使用次数
    public List<LableInfo>    list;//分组下的标签列表

    /**
     * The num field is stored as text, unlike the group's int counts.
     */
    public static class LableInfo implements Serializable {
        public String       labelName;
        public String       num;//标签使用个数
        public int          type;
        public List<Integer> photo;//头像列表
    }
}
