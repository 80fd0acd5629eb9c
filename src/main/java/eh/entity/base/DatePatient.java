/*
 * Serializable row describing a patient's plan progress for a doctor, with plan, session and
 * module ids, stage strings and display flags. showTopView starts true, while the other booleans
 * start false.
 */
package eh.entity.base;

import java.io.Serializable;

public class DatePatient implements Serializable{

    public String joinTime;
    public int progressStatus;
    public boolean replyFlag;
    public String statusText;
    public String name;
    public String mpiId;
    public String planId;
    public String teamPlanId;
    public String sessionId;
    public Integer moduleId;
    public String moduleName;
    public String allStage;
    public String nowStage;
    public String moduleCount;
    public boolean crisisFlag;
    public boolean showTopView = true;
    public boolean planEditable;
    public String doctorId;
    public String content;
    public String date;
}
