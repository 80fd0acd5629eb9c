/*
 * Eleven constants with no stored code, so only name() and ordinal() identify each one.
 */
package eh.entity.dic;

/**
 * 预约单状态
 */
public enum AppointStatus {
	APPOINT_SUCCESS, REGISTER_SUCCESS, CANCELED, BREAK_APPOINTMENT, WAITING_PAY, PAYED, REFUND, 
	REFUND_FAILED, REFUNDING,APPOINTING,INSERVICE;
}
