/*
 * Holds only the order number returned when a top-up order is placed.
 */
package com.seltario.hongbao.entitys;

/**
 * 充值下单返回
 */
public class TopUpResultEntity {

    private String orderNo;//订单号

    public String getOrderNo() {
        return orderNo;
    }
}
