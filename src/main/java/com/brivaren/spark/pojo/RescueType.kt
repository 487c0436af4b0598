package com.brivaren.spark.pojo

/**
 * 救援类型 (api/rescueorganization/getservicescope): key is sent, value is shown.
 */
class RescueType {
    var key: String? = null
    var value: String? = null
}
