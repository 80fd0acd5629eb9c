/*
 * Describes target doctor settings: team and display flags, title and tip text, an open flag, and
 * a list of trigger entries with a defaultTriggerId and a haveDefaultTrigger flag.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

public class GetTargetDoctorInfoResponse implements Serializable {

    public int isTeam;

    public boolean disPlay;

    public String proTitle;

    public String tipText;

    public boolean isOpen;

    public List<TriggerListEntity> triggerList;

    public int defaultTriggerId;

    public boolean haveDefaultTrigger;


    /**
     * Unlike the outer class, each entry keeps its rule string and id private behind plain
     * accessors.
     */
    public static class TriggerListEntity implements Serializable {

        private String ruleString;
        private int triggerId;

        public void setRuleString(String ruleString) {
            this.ruleString = ruleString;
        }

        public void setTriggerId(int triggerId) {
            this.triggerId = triggerId;
        }

        public String getRuleString() {
            return ruleString;
        }

        public int getTriggerId() {
            return triggerId;
        }
    }

}
