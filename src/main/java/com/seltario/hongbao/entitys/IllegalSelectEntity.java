/*
 * One saved query record: a history id, the car's id, plate, brand and model, and the city's id
 * and name. All are Strings read through getters.
 */
package com.seltario.hongbao.entitys;

/**
 * 违章查询记录
 */
public class IllegalSelectEntity {

    private String historyId;//查询记录id
    private String carId;//车辆id
    private String plateNo;//车牌号
    private String brandName;//品牌
    private String modelName;//型号
    private String cityId;//城市id
    private String cityName;//城市

    public String getHistoryId() {
        return historyId;
    }

    public String getCarId() {
        return carId;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
