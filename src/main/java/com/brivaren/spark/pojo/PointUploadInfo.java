/*
 * Write-only request bean for one uploaded track segment; each setter stores its string as given,
 * and the times are never parsed or compared, so nothing checks that begin precedes end.
 */
package com.brivaren.spark.pojo;

/**
 * 用户上传的轨迹段：任务、用户及起止时间（服务器时间串）
 */
public class PointUploadInfo {
    private String taskId;
    private String userId;
    private String beginTime;
    private String endTime;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
