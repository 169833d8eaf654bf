/*
 * Holds two counts as strings, which the field comments describe as claimable red packets and
 * system messages; callers parse them before comparing.
 */
package com.seltario.hongbao.entitys;

public class HomeMessageEntity {

    private String packageNum; // 可领取红包数
    private String msgNum; // 系统消息数量

    public String getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(String packageNum) {
        this.packageNum = packageNum;
    }

    public String getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }
}
