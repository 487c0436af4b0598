/*
 * Holds one early-warning record, with its rescue, contact and timing fields, plus an optional
 * activity (TaskDetailInfo). The task start time, end time, name and destination are not read from
 * their own fields: their getters work them out from activity each time they are read, so a value
 * assigned to one of these is never returned.
 */
package com.brivaren.spark.pojo

import com.blankj.utilcode.util.TimeUtils
import com.brivaren.spark.util.CommonUtils
import java.util.Date

class PreWarningInfo {
    var remark //描述
            : String? = null
    var name //姓名
            : String? = null
    var reliefType //类型
            : String? = null
    var earlyWarningState = 0 //状态
    var latitude = 0.0
    var longitude = 0.0
    var userTime //时间
            : String? = null
    var memberId //人员id
            : String? = null
    var id //救援结果id
            : String? = null
    var rescueOrganizationId //救援队伍id
            : String? = null
    var timingAlarm //是否定时报警
            = 0
    var warningStatus //告警状态
            = 0
    var emergencyPhone // 紧急电话
            : String? = null
    var taskId // 任务id
            : String? = null
    var isConfirmRescue // 是否确认救援
            = false
    var taskStartTime // 任务开始时间
            : String? = null
        get() {
            // The getter ignores the backing field and parses activity's start time through
            // CommonUtils.parseDateTime, passing null when there is no activity, then formats the
            // result as minutes, for example "2020-05-01 08:30".
            val date = Date(CommonUtils.parseDateTime(if (null == activity) null else activity!!.startTime))
            return TimeUtils.date2String(date, "yyyy-MM-dd HH:mm")
        }
    var taskEndTime // 任务结束时间
            : String? = null
        get() {
            // This mirrors taskStartTime but uses activity's end time, with the same format.
            val date = Date(CommonUtils.parseDateTime(if (null == activity) null else activity!!.endTime))
            return TimeUtils.date2String(date, "yyyy-MM-dd HH:mm")
        }
    var finishTime // 任务完成时间
            : String? = null
    var taskName // 任务名称
            : String? = null
        get() = if (null == activity) {
            null
        } else {
            activity!!.name
        }
    var destination // 目的地
            : String? = null
        get() = if (activity != null && activity!!.activityPoints != null && activity!!.activityPoints.size > 0) {
            if (null == activity) {
                null
            } else {
                activity!!.activityPoints[0]?.name
            }
        } else {
            ""
        }
    var emergencyContact // 紧急联系人
            : String? = null
    var activity // 任务详情
            : TaskDetailInfo? = null
    var creationTime //创建时间
            : String? = null
    var endTime //预警结束时间
            : String? = null
    var confirmRescueTime //预警终止时间
            : String? = null
}
