/*
 * Holds a list of a user's coupons; each entry is a CouponList instance carrying ids, name, face
 * value, expiry, use condition and number as strings. The outer class only stores the list
 * reference it is given, and the getter hands back that same list, so changes made through it
 * affect this object. The list stays null until setCouponList is called.
 */
package com.seltario.hongbao.entitys;

import java.util.List;

public class CouponEntity {

    private List<CouponList> couponList;

    public List<CouponList> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<CouponList> couponList) {
        this.couponList = couponList;
    }

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing CouponEntity, and
     * code outside must write outer.new CouponList() to build one by hand.
     */
    public class CouponList {
        private String userCouponId;// 用户优惠券id
        private String couponName;// 优惠券名称
        private String couponBatchId;//批次ID
        private String couponValue;//面值
        private String invalidTime;//失效时间
        private String useCondition;
        private String couponNo;//优惠券编号
        private String merchandId;//商户ID

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public String getMerchandId() {
            return merchandId;
        }

        public void setMerchandId(String merchandId) {
            this.merchandId = merchandId;
        }

        public String getUserCouponId() {
            return userCouponId;
        }

        public void setUserCouponId(String userCouponId) {
            this.userCouponId = userCouponId;
        }

        public String getCouponBatchId() {
            return couponBatchId;
        }

        public void setCouponBatchId(String couponBatchId) {
            this.couponBatchId = couponBatchId;
        }

        /**
         * The face value is a String; parse it before any arithmetic, since "5" + "10"
         * concatenates to "510" instead of 15.
         */
        public String getCouponValue() {
            return couponValue;
        }

        public void setCouponValue(String couponValue) {
            this.couponValue = couponValue;
        }

        public String getInvalidTime() {
            return invalidTime;
        }

        public void setInvalidTime(String invalidTime) {
            this.invalidTime = invalidTime;
        }

        public String getUseCondition() {
            return useCondition;
        }

        public void setUseCondition(String useCondition) {
            this.useCondition = useCondition;
        }

        public String getCouponNo() {
            return couponNo;
        }

        public void setCouponNo(String couponNo) {
            this.couponNo = couponNo;
        }
    }
}
