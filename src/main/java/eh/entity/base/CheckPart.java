/*
 * Plain serializable record of a body part, its selection flag and the appointment id it belongs
 * to.
 */
package eh.entity.base;

import java.io.Serializable;

public class CheckPart implements Serializable
{
    public boolean ischeck;
    public String bodyCode;
    public String bodyName;
    public int checkAppointId;
}
