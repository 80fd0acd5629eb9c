/*
 * Four constants coded 0, 1, 2 and 9; value() returns 9 for AuditCancleed, not 3.
 */
package eh.entity.dic;

public enum ExamStatus {
	PendingAudit(0), AuditAgreed(1), AuditRefused(2),AuditCancleed(9);
	private int value;

	private ExamStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
