/*
 * Wraps the card list; the outer class is not Serializable, but GasCardLists is static and
 * Serializable, so a single card can travel in a Bundle. id has no setter, while the other four
 * fields do, so a card can be edited in place and keep its id.
 */
package com.seltario.hongbao.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 加油卡列表
 */
public class OilCardEntity {

    private List<GasCardLists> gasCardLists;//加油卡

    public List<GasCardLists> getGasCardLists() {
        return gasCardLists;
    }

    /**
     * 加油卡
     */
    public static class GasCardLists implements Serializable {
        private String id;//油卡id
        private String cardNo;//卡号
        private String cardholder;//持卡人
        private String notifyPhone;//通知手机号
        private String isDefault;//是否默认：1是 0否

        public String getId() {
            return id;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getCardholder() {
            return cardholder;
        }

        public void setCardholder(String cardholder) {
            this.cardholder = cardholder;
        }

        public String getNotifyPhone() {
            return notifyPhone;
        }

        public void setNotifyPhone(String notifyPhone) {
            this.notifyPhone = notifyPhone;
        }

        /**
         * isDefault is a String flag, so compare it with "1" as text rather than as a boolean.
         */
        public String getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }
    }
}
