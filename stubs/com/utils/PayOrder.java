// Stand-in for the LianLian pay SDK's com.utils.PayOrder: the order bean, filled by Gson from the server's data (snake_case keys).
package com.utils;

public class PayOrder {
    private String oid_partner;
    private String busi_partner;
    private String no_order;
    private String dt_order;
    private String name_goods;
    private String info_order;
    private String money_order;
    private String notify_url;
    private String valid_order;
    private String user_id;
    private String risk_item;
    private String sign_type;
    private String sign;

    public String getNo_order() {
        return no_order;
    }
}
