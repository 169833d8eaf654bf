/*
 * Wraps one string field, packAmt, exposed through a plain getter and setter.
 */
package com.seltario.hongbao.entitys;

public class PassWordRedEnvelopeEntity {

    private String packAmt;

    public String getPackAmt() {
        return packAmt;
    }

    public void setPackAmt(String packAmt) {
        this.packAmt = packAmt;
    }
}
