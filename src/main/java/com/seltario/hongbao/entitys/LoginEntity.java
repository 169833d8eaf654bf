/*
 * Login result holding the token and a head-picture path, both read-only Strings.
 */
package com.seltario.hongbao.entitys;

/**
 * 登录返回
 */
public class LoginEntity {

    private String token;//用户token
    private String headPic;//头像相对路径

    public String getToken() {
        return token;
    }

    public String getHeadPic() {
        return headPic;
    }
}
