/*
 * One work date with a checked flag and a day-of-week number.
 */
package eh.entity.base;

import java.io.Serializable;

public class OrganDateList implements Serializable{
    public String workDate;
    public boolean isChecked;
    public int dayOfWeek;
}
