/*
 * Process-wide mutable static fields plus agreement page addresses, which are built on
 * BizConstants.BASE_URL and so follow the same server setting.
 */
package com.seltario.hongbao.common;

import com.seltario.hongbao.biz.BizConstants;

/**
 * 全局常量和状态
 */
public class Constants {

    //token过期跳转登录只执行一次（网络线程中读写）
    public static volatile boolean FIRST_OPEN = false;

    //当前支付的订单号
    public static String PAY_ORDER_ID;

    //百度推送绑定信息
    public static String BD_USER_ID;
    /**
     * These plain static fields have no locking, and their values last only as long as the process
     * does.
     */
    public static String BD_CHANNEL_ID;

    //协议页面
    public static final String LOG_AGREEMENT = BizConstants.BASE_URL + "pages/log_agreement.html";
    public static final String TOPUP_AGREEMENT = BizConstants.BASE_URL + "pages/topup_agreement.html";
    public static final String TOPUPDC_AGREEMENT = BizConstants.BASE_URL + "pages/topupdc_agreement.html";
    public static final String ILL_AGREEMENT = BizConstants.BASE_URL + "pages/ill_agreement.html";
}
