/*
 * Holds a list of package offers; each entry is a SetMealList instance with code, name, face
 * value, reward type and value, stock, status, type and a capped value. All per-offer fields are
 * strings except the cap, which is a float with two setters, one taking a float and one taking an
 * Integer. The outer getter returns the stored list itself, and it is null until set.
 */
package com.seltario.hongbao.entitys;

import java.util.List;

public class GetPackageEntity {

    private List<SetMealList> setMealList;

    public List<SetMealList> getSetMealList() {
        return setMealList;
    }

    public void setSetMealList(List<SetMealList> setMealList) {
        this.setMealList = setMealList;
    }

    /**
     * This is a non-static inner class, so each SetMealList needs an enclosing GetPackageEntity;
     * outside code builds one with outer.new SetMealList().
     */
    public class SetMealList {
        private String channel;
        private String setmealCode;//套餐名称编码
        private String setmealName;//套餐名称
        private String setmealValue;//套餐面值
        private String rebateType;//奖励类型
        private String rebateValue;//奖励面值
        /**
         * Stock is kept as text, so a check such as whether stock is above zero needs the value
         * parsed first.
         */
        private String  stockNum;//库存
        private String status;//套餐状态
        private String setmealType;//套餐类型
        private float setmealMaxValue;//封顶面值

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getSetmealCode() {
            return setmealCode;
        }

        public void setSetmealCode(String setmealCode) {
            this.setmealCode = setmealCode;
        }

        public String getSetmealName() {
            return setmealName;
        }

        public void setSetmealName(String setmealName) {
            this.setmealName = setmealName;
        }

        public String getSetmealValue() {
            return setmealValue;
        }

        public void setSetmealValue(String setmealValue) {
            this.setmealValue = setmealValue;
        }

        public String getRebateType() {
            return rebateType;
        }

        public void setRebateType(String rebateType) {
            this.rebateType = rebateType;
        }

        public String getRebateValue() {
            return rebateValue;
        }

        public void setRebateValue(String rebateValue) {
            this.rebateValue = rebateValue;
        }

        public String getStockNum() {
            return stockNum;
        }

        public void setStockNum(String stockNum) {
            this.stockNum = stockNum;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSetmealType() {
            return setmealType;
        }

        public void setSetmealType(String setmealType) {
            this.setmealType = setmealType;
        }

        public float getSetmealMaxValue() {
            return setmealMaxValue;
        }

        public void setSetmealMaxValue(float setmealMaxValue) {
            this.setmealMaxValue = setmealMaxValue;
        }

        /**
         * The Integer is unboxed and widened to float, so passing null throws a
         * NullPointerException, and integers above 16777216 can lose precision; for example,
         * 16777217 is stored as 16777216.0.
         */
        public void setSetmealMaxValue(Integer setmealMaxValue) {
            this.setmealMaxValue = setmealMaxValue;
        }

    }
}
