/*
 * Holds the updated balance as an unparsed String, in the same shape as GetBalanceEntity.
 */
package com.seltario.hongbao.entitys;

/**
 * 红包存入余额后的余额
 */
public class SavingEntity {

    private String balance;//余额

    public String getBalance() {
        return balance;
    }
}
