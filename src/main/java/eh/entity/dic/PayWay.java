/*
 * Recharge channels, each tied to a two-digit code that value() returns. The code is kept as a
 * String so that leading zeros survive.
 */
package eh.entity.dic;

/**
 * 充值渠道
 */
public enum PayWay {
    /**
     * 支付宝-手机网站
     */
    ALIPAY_WAP("07"),
    /**
     * 支付宝-电脑网站
     */
    ALIPAY_WEB("08"),
    /**
     * 支付宝-代扣
     */
    ALIPAY_WITHHOLD("31"),

    /**
     * 支付宝-扫码
     */
    ALIPAY_SCAN("32"),

    /**
     * 支付宝条码
     */
    ALIPAY_BARCODE("33"),

    /**
     * 支付宝-app
     */
    ALIPAY_APP("34"),
    /**
     * 微信-手机网站
     */
    WECHAT_WAP("40"),
    /**
     * 微信-app
     */
    WECHAT_APP("41"),
    /**
     * 微信扫码
     */
    WECHAT_SCAN("43"),
    /**
     * 虚拟账户
     */
    VIRTUAL_ACCOUNT("97"),
    /**
     * 市民卡
     */
    CITIZEN_CARD("98"),
    /**
     * Pos机
     */
    POS("99");

    /**
     * Held as text rather than an int, because codes such as 07 and 08 would lose their leading
     * zero as numbers.
     */
    private String way;
    PayWay(String way){
        this.way = way;
    }

    public String value(){
        return this.way;
    }
}
