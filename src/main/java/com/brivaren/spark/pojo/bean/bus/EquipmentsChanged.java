package com.brivaren.spark.pojo.bean.bus;

//更改设备状态
public class EquipmentsChanged {
}
