/*
 * Wraps the message list. MessageData holds the fields for both message kinds in one class, and
 * type tells them apart. MessageData is static, so it can be created without an enclosing
 * MessageCenterEntity.
 */
package com.seltario.hongbao.entitys;

import java.util.List;

/**
 * 消息列表
 */
public class MessageCenterEntity {

    private List<MessageData> msgs;//消息

    public List<MessageData> getMsgs() {
        return msgs;
    }

    /**
     * 消息（type为"0"是活动消息，其他为红包消息）
     */
    public static class MessageData {
        private String msgId;//消息id
        private String type;//消息类型
        private String url;//消息网址
        private String createTime;//创建时间
        private String actContent;//活动内容
        private String receiveTime;//领取时间
        private String memberName;//领取人
        private String redpacketAmt;//红包金额

        public String getMsgId() {
            return msgId;
        }

        /**
         * type is a String, so compare it with "0" as text, not as a number.
         */
        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * The only setter in MessageData, letting callers replace the time text on an existing
         * item.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getActContent() {
            return actContent;
        }

        public String getReceiveTime() {
            return receiveTime;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getRedpacketAmt() {
            return redpacketAmt;
        }
    }
}
