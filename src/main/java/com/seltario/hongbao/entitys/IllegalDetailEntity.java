/*
 * Describes one traffic violation record for a vehicle: fine, description, place, code, agent fee,
 * points and time, plus an id and a penalty number. Every field is a String with a plain getter
 * and setter and no checks. Amounts and points therefore arrive as text and read back null until
 * set.
 */
package com.seltario.hongbao.entitys;

public class IllegalDetailEntity {

    private String id;


    /**
     * AutocarId车主车辆ID
     */
    private String autocarId;

    /**
     * IllegalFine罚款金额
     */
    private String illegalFine;

    /**
     * IllegalInfo违章信息
     */
    private String illegalInfo;

    /**
     * IllegalArea违章地点
     */
    private String illegalArea;


    /**
     * IllegalCode违章代码
     */
    private String illegalCode;


    /**
     * illegalAgentFee代办费
     */
    private String illegalAgentFee;


    /**
     * illegalPoints违章扣分
     */
    private String illegalPoints;


    private String penaltyNumber;

    /**
     * IllegalTime违章时间
     */
    private String illegalTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAutocarId() {
        return autocarId;
    }

    public void setAutocarId(String autocarId) {
        this.autocarId = autocarId;
    }

    public String getIllegalFine() {
        return illegalFine;
    }

    public void setIllegalFine(String illegalFine) {
        this.illegalFine = illegalFine;
    }

    public String getIllegalInfo() {
        return illegalInfo;
    }

    public void setIllegalInfo(String illegalInfo) {
        this.illegalInfo = illegalInfo;
    }

    public String getIllegalArea() {
        return illegalArea;
    }

    public void setIllegalArea(String illegalArea) {
        this.illegalArea = illegalArea;
    }

    public String getIllegalCode() {
        return illegalCode;
    }

    public void setIllegalCode(String illegalCode) {
        this.illegalCode = illegalCode;
    }

    /**
     * Both this fee and the fine are strings, so adding them directly concatenates: "200" + "50"
     * gives "20050", not 250. Parse each one before summing.
     */
    public String getIllegalAgentFee() {
        return illegalAgentFee;
    }

    public void setIllegalAgentFee(String illegalAgentFee) {
        this.illegalAgentFee = illegalAgentFee;
    }

    /**
     * Points are text too, so compare them numerically only after parsing, since as strings "12"
     * sorts before "3".
     */
    public String getIllegalPoints() {
        return illegalPoints;
    }

    public void setIllegalPoints(String illegalPoints) {
        this.illegalPoints = illegalPoints;
    }

    public String getPenaltyNumber() {
        return penaltyNumber;
    }

    public void setPenaltyNumber(String penaltyNumber) {
        this.penaltyNumber = penaltyNumber;
    }

    /**
     * The time stays in whatever text form the setter received; nothing here parses or validates
     * it as a date.
     */
    public String getIllegalTime() {
        return illegalTime;
    }

    public void setIllegalTime(String illegalTime) {
        this.illegalTime = illegalTime;
    }
}
