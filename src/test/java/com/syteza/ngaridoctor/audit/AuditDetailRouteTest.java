/*
 * Checks that the audit detail screen opens both from a home to-do task and from a system message.
 * In both cases it asks ts.transfer for the record whose id is the task's bussId or the message's
 * last argument, here 101.
 */
package com.syteza.ngaridoctor.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** /audit/auditdetail opens the audit detail from a home to-do task and from a system message. */
public class AuditDetailRouteTest extends AppTestCase {

    @Test
    public void auditTaskOpensAuditDetail() {
        // One to-do task with bussId 101; its info field is itself a JSON string whose desc must
        // appear on the detail screen.
        server.setAnswer("eh.pendingTaskService", "findPendingTask", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"id\":9101,\"pageBussType\":14,\"pageBussTypeText\":\"转诊审核\",\"bussType\":1,\"bussId\":101,"
                + "\"status\":0,\"teamFlag\":0,\"mpiId\":\"mpi-zhang\",\"patientName\":\"张三\",\"patientSex\":\"男\","
                + "\"patientBirthday\":\"1960-01-01\",\"requestTime\":\"2026-12-16 09:30:00\",\"showDate\":\"12-16 09:30\","
                + "\"info\":\"{\\\"desc\\\":\\\"反复头晕三月\\\"}\"}]}");
        // The finally clears the answer so later tests get none of this task.
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.pendingTaskService", "findPendingTask");
            tapText(home, "张三");
            Activity detail = driver.settle(2000);
            assertEquals(AuditDetailActivity.class, detail.getClass());
            awaitCall("ts.transfer", "getTransferAndAppointByIdNew");
            // The task's bussId, 101, is sent as the first argument.
            assertEquals(101, server.requests("ts.transfer", "getTransferAndAppointByIdNew").get(0).args.get(0).asInt());
            assertTrue(driver.texts().toString(), driver.texts().contains("反复头晕三月"));
        } finally {
            server.setAnswer("eh.pendingTaskService", "findPendingTask", null);
        }
    }

    @Test
    public void auditMessageOpensAuditDetail() {
        // The message's last argument, 101, must come back as the detail request's id.
        assertEquals(AuditDetailActivity.class, openSystemMessage(37, "审核", "转诊待审核", "张三的转诊申请待您审核", 101).getClass());
        awaitCall("ts.transfer", "getTransferAndAppointByIdNew");
        assertEquals(101, server.requests("ts.transfer", "getTransferAndAppointByIdNew").get(0).args.get(0).asInt());
    }
}
