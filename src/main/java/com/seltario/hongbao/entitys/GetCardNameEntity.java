/*
 * Holds a single card-holder name, read through its only getter.
 */
package com.seltario.hongbao.entitys;

/**
 * 油卡持卡人
 */
public class GetCardNameEntity {

    private String holderName;//持卡人姓名

    public String getHolderName() {
        return holderName;
    }
}
