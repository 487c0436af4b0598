/*
 * Tags a task id with whether it has voice; both are set by the constructor.
 */
package com.brivaren.spark.pojo.msg;

public class VoiceTagMsg {
    public String taskId;
    public boolean isHasVoice;

    public VoiceTagMsg(String taskId, boolean isHasVoice){
        this.taskId=taskId;
        this.isHasVoice=isHasVoice;
    }
}
