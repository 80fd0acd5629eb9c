/*
 * Serializable holder of seven public fields with no behaviour; callers read and write them
 * directly.
 */
package eh.entity.base;

import java.io.Serializable;

public class SourceList implements Serializable{

    public String date;
    public int dayOfWeek;
    public String workDate;
    public int workType;
    public int totalNum;
    public int restNum;
    public int usedNum;
}
