/*
 * Immutable pair of token and phone number set in the constructor; there are no setters, so
 * changing either value needs a new instance.
 */
package com.seltario.hongbao.common;

/**
 * 用户验证信息（未登录时为null）
 */
public class UserToken {

    private String token;
    private String phone;

    public UserToken(String token, String phone) {
        this.token = token;
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }
}
