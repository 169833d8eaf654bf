/*
 * Wraps the user profile. UserData is static and Serializable, so it can be passed in a Bundle by
 * itself, while the wrapper is not Serializable. phoneNo and headPic are read-only; the other five
 * fields have setters for editing in place.
 */
package com.seltario.hongbao.entitys;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoEntity {

    private UserData userData;//用户资料

    public UserData getUserData() {
        return userData;
    }

    /**
     * 用户资料
     */
    public static class UserData implements Serializable {
        private String personName;//姓名
        private String phoneNo;//手机号
        private String nickName;//昵称
        private String sex;//性别：1男 2女
        private String email;//邮箱
        private String addr;//地址
        private String headPic;//头像相对路径

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /**
         * sex is a text code, so compare it as a String, not as an int.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getHeadPic() {
            return headPic;
        }
    }
}
