/*
 * Wraps a list of early-warning records returned as one result.
 */
package com.brivaren.spark.pojo.result

import com.brivaren.spark.pojo.PreWarningInfo

class PreWarningListResult {
    var items //预警信息集合
            : List<PreWarningInfo>? = null
}
