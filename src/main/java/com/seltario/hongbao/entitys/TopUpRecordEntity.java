/*
 * Describes one fuel card top-up order as twenty string fields covering ids, card and holder,
 * phone, recharge, coupon, balance, amounts, pay type, time, status and order number. It
 * implements Parcelable so it can be passed inside an Android Intent or Bundle. writeToParcel
 * writes every field in a fixed order, and the private constructor, called by CREATOR, reads them
 * back in that same order. Any field that is added or moved must be changed in both lists
 * together.
 */
package com.seltario.hongbao.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class TopUpRecordEntity implements Parcelable {

    /**
     *  detailId:账户明细id
     *  fuelcardNo:油卡卡号
     *  rechargeAmt:充值金额
     *  createTime:充值时间
     *  orderNo:订单号
     * */

    private String detailId;
    /**
     * These fields sit alongside the five listed above. All of them are strings, so amounts such
     * as rechargeAmt, useAmt and orderAmt must be parsed before arithmetic.
     */
    private String orderId;
    private String fuelcardNo;
    private String fuelcardHolder;
    private String notifyPhoneNo;
    private String isRecharge;
    private String rechargeCardNo;
    private String rechargeAmt;
    private String isCoupon;
    private String couponId;
    private String couponCode;
    private String isBalance;
    private String useAmt;
    private String accountDetailId;
    private String orderAmt;
    private String payType;
    private String couponValue;
    private String createTime;
    private String orderStatus;
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Returns the same static CREATOR object that the platform finds by its field name, so callers
     * rebuilding an object from a Parcel can use either one.
     */
    public static Creator<TopUpRecordEntity> getCreator() {
        return CREATOR;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFuelcardNo() {
        return fuelcardNo;
    }

    public void setFuelcardNo(String fuelcardNo) {
        this.fuelcardNo = fuelcardNo;
    }

    public String getFuelcardHolder() {
        return fuelcardHolder;
    }

    public void setFuelcardHolder(String fuelcardHolder) {
        this.fuelcardHolder = fuelcardHolder;
    }

    public String getNotifyPhoneNo() {
        return notifyPhoneNo;
    }

    public void setNotifyPhoneNo(String notifyPhoneNo) {
        this.notifyPhoneNo = notifyPhoneNo;
    }

    public String getIsRecharge() {
        return isRecharge;
    }

    public void setIsRecharge(String isRecharge) {
        this.isRecharge = isRecharge;
    }

    public String getRechargeCardNo() {
        return rechargeCardNo;
    }

    public void setRechargeCardNo(String rechargeCardNo) {
        this.rechargeCardNo = rechargeCardNo;
    }

    public String getRechargeAmt() {
        return rechargeAmt;
    }

    public void setRechargeAmt(String rechargeAmt) {
        this.rechargeAmt = rechargeAmt;
    }

    public String getIsCoupon() {
        return isCoupon;
    }

    public void setIsCoupon(String isCoupon) {
        this.isCoupon = isCoupon;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getIsBalance() {
        return isBalance;
    }

    public void setIsBalance(String isBalance) {
        this.isBalance = isBalance;
    }

    public String getUseAmt() {
        return useAmt;
    }

    public void setUseAmt(String useAmt) {
        this.useAmt = useAmt;
    }

    public String getAccountDetailId() {
        return accountDetailId;
    }

    public void setAccountDetailId(String accountDetailId) {
        this.accountDetailId = accountDetailId;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public int describeContents() {
        // Zero tells the platform that the parcel holds no file descriptors, which holds here
        // because only strings are written.
        return 0;
    }

    /**
     * This is the only constructor and it is private, so code outside the class cannot call new on
     * it; instances come from CREATOR. Each readString pulls the next value in sequence, so this
     * order must mirror writeToParcel exactly. Suppose writeToParcel gained a field between useAmt
     * and accountDetailId: accountDetailId would receive that new value, every later field would
     * take the value meant for the field before it, and orderNo's written value would be left
     * unread.
     */
    private TopUpRecordEntity(Parcel in) {
        this.detailId = in.readString();
        this.orderId = in.readString();
        this.fuelcardNo = in.readString();
        this.fuelcardHolder = in.readString();
        this.notifyPhoneNo = in.readString();
        this.isRecharge = in.readString();
        this.rechargeCardNo = in.readString();
        this.rechargeAmt = in.readString();
        this.isCoupon = in.readString();
        this.couponId = in.readString();
        this.couponCode = in.readString();
        this.isBalance = in.readString();
        this.useAmt = in.readString();
        this.accountDetailId = in.readString();
        this.orderAmt = in.readString();
        this.payType = in.readString();
        this.couponValue = in.readString();
        this.createTime = in.readString();
        this.orderStatus = in.readString();
        this.orderNo = in.readString();
    }
    /**
     * Writes the twenty fields in declaration order. Parcel.writeString accepts null and
     * readString returns it as null, so unset fields round-trip unchanged. The flags argument i is
     * not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.detailId);
        parcel.writeString(this.orderId);
        parcel.writeString(this.fuelcardNo);
        parcel.writeString(this.fuelcardHolder);
        parcel.writeString(this.notifyPhoneNo);
        parcel.writeString(this.isRecharge);
        parcel.writeString(this.rechargeCardNo);
        parcel.writeString(this.rechargeAmt);
        parcel.writeString(this.isCoupon);
        parcel.writeString(this.couponId);
        parcel.writeString(this.couponCode);
        parcel.writeString(this.isBalance);
        parcel.writeString(this.useAmt);
        parcel.writeString(this.accountDetailId);
        parcel.writeString(this.orderAmt);
        parcel.writeString(this.payType);
        parcel.writeString(this.couponValue);
        parcel.writeString(this.createTime);
        parcel.writeString(this.orderStatus);
        parcel.writeString(this.orderNo);

    }

    /**
     * The platform uses this static field to rebuild objects. createFromParcel delegates to the
     * private constructor, so the Parcel must be positioned at the start of data written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<TopUpRecordEntity> CREATOR = new Parcelable.Creator<TopUpRecordEntity>() {
        @Override
        public TopUpRecordEntity createFromParcel(Parcel in) {
            return new TopUpRecordEntity(in);
        }

        @Override
        public TopUpRecordEntity[] newArray(int size) {
            return new TopUpRecordEntity[size];
        }
    };
}
