/*
 * Exposes one string value through a getter only; no setter exists here.
 */
package com.seltario.hongbao.entitys;

public class IsCanUseCoupon {
    /*
     * 是否可用
     * */
    private String value;

    public String getValue() {
        return value;
    }
}
