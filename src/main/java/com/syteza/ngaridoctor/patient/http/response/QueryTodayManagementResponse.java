/*
 * Holds three lists of CompletedBean entries (pre, visit, manual) along with three count fields.
 * The counts are separate ints that nothing here ties to the sizes of the lists, so they need not
 * match.
 */
package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class QueryTodayManagementResponse implements Serializable {

    public List<CompletedBean> preData;//准备数据
    public List<CompletedBean> visitData;//回访数据
    public List<CompletedBean> manualData;//随访数据

    public int preCount;//准备总数
    public int visitCount;//回访总数
    public int manualCount;//随访总数

    /**
     * Static, so an entry can be created without an enclosing instance. Each entry carries a
     * patient with its FollowSchedule, send time, session id and tag text, plus flags for reply
     * and reminders.
     */
    public static class CompletedBean implements Serializable {

        public boolean hasReply;
        public Patient patient;
        public Date sendTime;
        public boolean remindSign;
        public boolean remindSelf;
        public FollowSchedule followSchedule;
        public int fromType;
        public String sessionId;
        public String tagText;
        public boolean remindPatient;

    }
}
