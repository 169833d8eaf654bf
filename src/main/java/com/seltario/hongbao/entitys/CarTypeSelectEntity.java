/*
 * Type name and id pair; the field itself is named getVehicleTypeName, so its getter is
 * getGetVehicleTypeName.
 */
package com.seltario.hongbao.entitys;

/**
 * 车辆类型
 */
public class CarTypeSelectEntity {

    private String getVehicleTypeName;//车辆类型名称
    private String vehicleTypeId;//车辆类型id

    public String getGetVehicleTypeName() {
        return getVehicleTypeName;
    }

    public String getVehicleTypeId() {
        return vehicleTypeId;
    }
}
