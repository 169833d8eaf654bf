/*
 * Order result holding the order number, the payment type and a set of signed payment parameters
 * (app id, partner id, prepay id, nonce, timestamp, signature). All are Strings exposed through
 * getters only.
 */
package com.seltario.hongbao.entitys;

/**
 * 下单返回（订单号和微信支付参数）
 */
public class GetOrderEntity {

    private String orderNo;//订单号
    private String payType;//支付方式
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayType() {
        return payType;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
