package eh.entity.dic;

/**
 * 订单支付状态
 */
public enum PayFlag {
    /**
     * 待支付
     */
    NOTPAY,
    /**
     * 支付成功
     */
    PAYED,
    /**
     * 正在退款
     */
    REFUNDING,
    /**
     * 退款成功
     */
    REFUNDED,
    /**
     *  退款失败
     */
    REFUND_FAILED;
}
