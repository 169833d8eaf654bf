/*
 * Holds the balance as an unparsed String; callers convert it if they need a number.
 */
package com.seltario.hongbao.entitys;

/**
 * 账户余额
 */
public class GetBalanceEntity {

    private String balance;//余额

    public String getBalance() {
        return balance;
    }
}
