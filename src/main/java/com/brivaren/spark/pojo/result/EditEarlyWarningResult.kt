package com.brivaren.spark.pojo.result

import com.brivaren.spark.pojo.TaskDetailInfo

/**
 * Answer of api/earlywarning/registration: the task the warning is linked to.
 */
class EditEarlyWarningResult {
    var activity = TaskDetailInfo()
}
