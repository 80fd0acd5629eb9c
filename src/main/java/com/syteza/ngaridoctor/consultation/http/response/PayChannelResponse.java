package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

/**
 * One payment channel option; idDefault true marks the default choice.
 */
public class PayChannelResponse implements Serializable{

    public String paymentName;//名称
    public Integer paymentType;//支付渠道
    public String payWay;//支付代码标识
    public boolean idDefault;//是否是默认选项 true false

}
