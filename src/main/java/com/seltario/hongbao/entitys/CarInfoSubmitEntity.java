package com.seltario.hongbao.entitys;

/**
 * 添加/修改车辆信息的返回（不读取内容）
 */
public class CarInfoSubmitEntity {
}
