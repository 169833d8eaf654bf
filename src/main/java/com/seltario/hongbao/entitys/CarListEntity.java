/*
 * Read-only record of one car, with every field, ids included, held as a String and exposed only
 * through getters. It is Serializable, and all its fields are Strings, so a whole car can be put
 * into a Bundle or Intent extra.
 */
package com.seltario.hongbao.entitys;

import java.io.Serializable;

/**
 * 车辆信息
 */
public class CarListEntity implements Serializable {

    private String id;//车辆id
    private String plateNo;//车牌号
    private String brandName;//品牌
    private String modelName;//型号
    private String vehicleTypeId;//车辆类型id
    private String vehicleTypeName;//车辆类型
    private String engineNo;//发动机号
    private String carframeNo;//车架号
    private String ownerName;//车主姓名
    private String ownerPhone;//车主手机号

    public String getId() {
        return id;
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

    public String getVehicleTypeId() {
        return vehicleTypeId;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getCarframeNo() {
        return carframeNo;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }
}
