/*
 * Holds two lists of red packets, used and unused; each entry is a Packs instance with activity
 * id, packet id, amount, giver name, expiry, receive time and status as strings. Packs also
 * carries a Boolean isCheck that defaults to false and is read null-safely. A caller can set that
 * flag without touching the other fields.
 */
package com.seltario.hongbao.entitys;

import java.util.List;

public class UseRedEnvelopeEntity {

    /**
     * Both lists are returned as the stored references, not copies, and stay null until their
     * setters run, so check for null before iterating.
     */
    private List<Packs> usedPacks;
    private List<Packs> unUsedPacks;

    public List<Packs> getUsedPacks() {
        return usedPacks;
    }

    public void setUsedPacks(List<Packs> usedPacks) {
        this.usedPacks = usedPacks;
    }

    public List<Packs> getUnUsedPacks() {
        return unUsedPacks;
    }

    public void setUnUsedPacks(List<Packs> unUsedPacks) {
        this.unUsedPacks = unUsedPacks;
    }

    public class Packs {
        private String redpackActId;// 红包活动ID
        private String redpackId;// 红包ID
        private String redpacketAmt;// 面值
        private String memberName;// 赠与人姓名
        private String invalidTime;// 失效时间
        private String receiveTime;// 领取时间
        private String status;// 状态
        private Boolean isCheck = false;

        /**
         * Turns a null flag into false and stores it, so after setIsCheck(null) this returns false
         * and the field itself is reset. The result is therefore never null.
         */
        public Boolean getIsCheck() {
            if (isCheck==null){
                isCheck = false;
            }
            return isCheck;
        }

        /**
         * Accepts null; the getter maps it back to false on the next read.
         */
        public void setIsCheck(Boolean isCheck) {
            this.isCheck = isCheck;
        }

        public String getRedpackActId() {
            return redpackActId;
        }

        public void setRedpackActId(String redpackActId) {
            this.redpackActId = redpackActId;
        }

        public String getRedpackId() {
            return redpackId;
        }

        public void setRedpackId(String redpackId) {
            this.redpackId = redpackId;
        }

        public String getRedpacketAmt() {
            return redpacketAmt;
        }

        public void setRedpacketAmt(String redpacketAmt) {
            this.redpacketAmt = redpacketAmt;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getInvalidTime() {
            return invalidTime;
        }

        public void setInvalidTime(String invalidTime) {
            this.invalidTime = invalidTime;
        }

        public String getReceiveTime() {
            return receiveTime;
        }

        public void setReceiveTime(String receiveTime) {
            this.receiveTime = receiveTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
