/*
 * Models one websocket message as a tree of plain beans: the top-level message holds a type code,
 * a few text fields and one reference per payload kind, and the nested classes describe each
 * payload down to the per-kind integration events. Values enter through the setters when a message
 * is built to send, or through field mapping when a frame is parsed. No method here checks that
 * messageType and the filled payload agree, so a reader branches on the code and then null-checks
 * the matching field. Instances share no state and need no call order. Because field names are the
 * JSON keys, renaming any field, including odd ones such as SOS or isRecording, changes the wire
 * format.
 */
package com.brivaren.spark.pojo.bean;

import java.util.List;

/**
 * One websocket message, sent bare and received inside WsRspMsgBean. messageType: 0 text,
 * 1 voice, 2 location, 3 online, 4 offline, 5 integration event, 6, 7 image, 255 heartbeat.
 * Field names are the JSON keys.
 */
public class WsMsgBean {
    /**
     * Kept as text; nothing here generates it, so a message built through the setters has a null
     * id until setId is called.
     */
    private String id;
    /**
     * Primitive int, so a freshly constructed message reads 0, the text code, until setMessageType
     * runs; this value decides which payload field below is meant to be read.
     */
    private int messageType;
    /**
     * Has a getter but no setter, so a message built here leaves it null; a value can only arrive
     * through field mapping.
     */
    private String createDate;
    /**
     * Has a setter but no getter; setActivityIds stores the caller's list reference itself, so
     * later changes to that list show up in this message.
     */
    private List<String> activityIds;
    private String textMessage;
    /**
     * imageUrl has both accessors while imageMessage below has only a getter, so only imageUrl can
     * be filled when building a message through this class.
     */
    private String imageUrl;
    private String imageMessage;
    /**
     * Reference payloads default to null, and each getter returns null whenever the message
     * carries no such part, so check before dereferencing.
     */
    private DeviceLocationBean deviceLocation;
    private VoiceMessageBean voiceMessage;
    /**
     * Event messages need two levels of branching: first messageType, then the wrapper's own
     * integrationEventType, before the single event reference can be read.
     */
    private IntegrationEventBean integrationEvent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setActivityIds(List<String> activityIds) {
        this.activityIds = activityIds;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageMessage() {
        return imageMessage;
    }

    public DeviceLocationBean getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(DeviceLocationBean deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public VoiceMessageBean getVoiceMessage() {
        return voiceMessage;
    }

    public void setVoiceMessage(VoiceMessageBean voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    public IntegrationEventBean getIntegrationEvent() {
        return integrationEvent;
    }

    public void setIntegrationEvent(IntegrationEventBean integrationEvent) {
        this.integrationEvent = integrationEvent;
    }

    /**
     * A user's position with the bound radio's details. time is a UTC string, positionType 0 the
     * phone and 1 the radio; online tells whether a radio is bound.
     */
    public static class DeviceLocationBean {
        /**
         * Null when the key is absent, so getLocation().getLatitude() throws NullPointerException
         * for a message without coordinates.
         */
        private LocationBean location;
        private String time;
        /**
         * Primitive float, so a missing speed reads 0 and cannot be told apart from standing
         * still.
         */
        private float speed;
        /**
         * The field name carries the is prefix, so the accessors become isIsRecording and
         * setIsRecording; renaming the accessors leaves the JSON key alone, but renaming the field
         * changes it.
         */
        private boolean isRecording;
        /**
         * Only a setter exists, so accuracy can be written but not read back through this class.
         */
        private float accuracy;
        /**
         * Upper-case field, so the key is SOS rather than sos; isSOS and setSOS wrap it.
         */
        private boolean SOS;
        /**
         * Defaults to 0, the phone, when never set.
         */
        private int positionType;
        private int groupId;
        /**
         * Primitive boolean defaulting to false, which reads as no radio bound when the key is
         * missing.
         */
        private boolean online;
        /**
         * Setter only, so the task id cannot be read back through this class.
         */
        private String activityId;
        /**
         * These radio details, frequencies, colour code, slot and number included, are kept as
         * text exactly as received; nothing here parses or converts them, so compare them as
         * strings.
         */
        private String name;
        private String macAddress;
        private String transmitFrequency;
        private String receiveFrequency;
        private String colorCode;
        private String slot;
        private String number;

        public LocationBean getLocation() {
            return location;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public boolean isIsRecording() {
            return isRecording;
        }

        public void setIsRecording(boolean isRecording) {
            this.isRecording = isRecording;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public boolean isSOS() {
            return SOS;
        }

        public void setSOS(boolean SOS) {
            this.SOS = SOS;
        }

        public int getPositionType() {
            return positionType;
        }

        public void setPositionType(int positionType) {
            this.positionType = positionType;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getTransmitFrequency() {
            return transmitFrequency;
        }

        public void setTransmitFrequency(String transmitFrequency) {
            this.transmitFrequency = transmitFrequency;
        }

        public String getReceiveFrequency() {
            return receiveFrequency;
        }

        public void setReceiveFrequency(String receiveFrequency) {
            this.receiveFrequency = receiveFrequency;
        }

        public String getColorCode() {
            return colorCode;
        }

        public void setColorCode(String colorCode) {
            this.colorCode = colorCode;
        }

        public String getSlot() {
            return slot;
        }

        public void setSlot(String slot) {
            this.slot = slot;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        /**
         * All three coordinates are doubles that read 0 when a key is absent, so a point at 0, 0
         * cannot be told apart from a missing fix by value alone.
         */
        public static class LocationBean {
            private double latitude;
            private double longitude;
            private double altitude;

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getAltitude() {
                return altitude;
            }

            public void setAltitude(double altitude) {
                this.altitude = altitude;
            }
        }
    }

    /**
     * voice is a base64 wav (a local path once saved), duration in seconds.
     */
    public static class VoiceMessageBean {
        /**
         * One field serves both forms described above and nothing in the type marks which one it
         * holds; encoded audio for a long clip makes this string large.
         */
        private String voice;
        /**
         * Whole seconds as int, so a 2.6 s clip can only be held as 2 or 3.
         */
        private int duration;

        public String getVoice() {
            return voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    /**
     * integrationEventType picks the one event that is set: 1 join, 2 exit, 3 clock-in, 4 task
     * updated, 5, 6 notice, 7 trail, 8 mark, 9 position uploaded, 10 state, 11 set role,
     * 12 invite, 13 member operation, 14 ad-hoc sync, 15 ad-hoc create, 16 early warning, 17.
     */
    public static class IntegrationEventBean {
        /**
         * Primitive int defaulting to 0, which matches no listed event, so a wrapper never given a
         * type selects none of them.
         */
        private int integrationEventType;
        /**
         * One reference per event kind, each null unless that event was received; there is no
         * field for join, exit, 5 or 17, so those types carry no payload in this class.
         */
        private ActivityClockInEventBean activityClockInEvent;
        private ActivityUpdatedEventBean activityUpdatedEvent;
        private ActivityNoticeUpdatedEventBean activityNoticeUpdatedEvent;
        private TrailUpdatedEventBean trailUpdatedEvent;
        private MarkUpdatedEventBean markUpdatedEvent;
        private PositionUploadedEventBean positionUploadedEvent;
        private ActivityStateChangedEventBean activityStateChangedEvent;
        private ActivitySetRoleEventBean activitySetRoleEvent;
        private ActivityInviteEventBean activityInviteEvent;
        private ActivityOperationMemberEventBean activityOperationMemberEvent;
        private ActivityAdHocSynchronization activityAdHocSynchronization;
        private ActivityAdHocCreateEvent activityAdHocCreateEvent;
        private ActivityEarlyWarningEvent activityEarlyWarningEvent;

        public int getIntegrationEventType() {
            return integrationEventType;
        }

        public void setIntegrationEventType(int integrationEventType) {
            this.integrationEventType = integrationEventType;
        }

        public ActivityClockInEventBean getActivityClockInEvent() {
            return activityClockInEvent;
        }

        public void setActivityClockInEvent(ActivityClockInEventBean activityClockInEvent) {
            this.activityClockInEvent = activityClockInEvent;
        }

        public ActivityUpdatedEventBean getActivityUpdatedEvent() {
            return activityUpdatedEvent;
        }

        public ActivityNoticeUpdatedEventBean getActivityNoticeUpdatedEvent() {
            return activityNoticeUpdatedEvent;
        }

        public TrailUpdatedEventBean getTrailUpdatedEvent() {
            return trailUpdatedEvent;
        }

        public void setTrailUpdatedEvent(TrailUpdatedEventBean trailUpdatedEvent) {
            this.trailUpdatedEvent = trailUpdatedEvent;
        }

        public MarkUpdatedEventBean getMarkUpdatedEvent() {
            return markUpdatedEvent;
        }

        public PositionUploadedEventBean getPositionUploadedEvent() {
            return positionUploadedEvent;
        }

        public ActivityStateChangedEventBean getActivityStateChangedEvent() {
            return activityStateChangedEvent;
        }

        public ActivitySetRoleEventBean getActivitySetRoleEvent() {
            return activitySetRoleEvent;
        }

        public ActivityInviteEventBean getActivityInviteEvent() {
            return activityInviteEvent;
        }

        public ActivityOperationMemberEventBean getActivityOperationMemberEvent() {
            return activityOperationMemberEvent;
        }

        public ActivityAdHocSynchronization getActivityAdHocSynchronization() {
            return activityAdHocSynchronization;
        }

        public ActivityAdHocCreateEvent getActivityAdHocCreateEvent() {
            return activityAdHocCreateEvent;
        }

        public ActivityEarlyWarningEvent getActivityEarlyWarningEvent() {
            return activityEarlyWarningEvent;
        }

        /**
         * Who clocked in at which point of which task; activityId has only a setter, so a reader
         * gets the user and point but not the task from this class.
         */
        public static class ActivityClockInEventBean {
            private String userId;
            private String activityId;
            private String activityPointId;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setActivityId(String activityId) {
                this.activityId = activityId;
            }

            public String getActivityPointId() {
                return activityPointId;
            }

            public void setActivityPointId(String activityPointId) {
                this.activityPointId = activityPointId;
            }
        }

        /**
         * Has no setters, so its fields cannot be assigned through this class and stay at their
         * defaults (null text, false, 0) for any key the message leaves out.
         */
        public static class ActivityUpdatedEventBean {
            private String activityId;
            private String name;
            /**
             * Start and end times stay as text; nothing here parses or compares them.
             */
            private String startTime;
            private String endTime;
            /**
             * Field keeps the is prefix, so its getter is isIsAutomaticEnd while the JSON key
             * stays isAutomaticEnd.
             */
            private boolean isAutomaticEnd;
            private int effectiveTargetRange;
            private String explain;
            private String notice;
            private String frequencyBand;

            public String getActivityId() {
                return activityId;
            }

            public String getName() {
                return name;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public boolean isIsAutomaticEnd() {
                return isAutomaticEnd;
            }

            public int getEffectiveTargetRange() {
                return effectiveTargetRange;
            }

            public String getExplain() {
                return explain;
            }

            public String getNotice() {
                return notice;
            }

            public String getFrequencyBand() {
                return frequencyBand;
            }
        }

        /**
         * Carries only the notice text, under the same key name that ActivityUpdatedEventBean uses
         * for its notice.
         */
        public static class ActivityNoticeUpdatedEventBean {
            private String notice;

            public String getNotice() {
                return notice;
            }
        }

        /**
         * totalTime is "HH:MM:SS", totalMileage in m, speeds in m/s.
         */
        public static class TrailUpdatedEventBean {
            /**
             * Setter only, so the task id cannot be read back through this class.
             */
            private String activityId;
            private String userId;
            /**
             * With speeds in m/s, 5 here is 5 × 3.6 = 18 km/h.
             */
            private float fastestSpeed;
            /**
             * A float keeps whole metres exact only up to 16,777,216 m; a total of 12500 is 12.5
             * km.
             */
            private float totalMileage;
            /**
             * Example: "01:05:30" is 1 × 3600 + 5 × 60 + 30 = 3930 seconds.
             */
            private String totalTime;
            private float totalClimb;
            /**
             * Getter only, so current speed can be read but not set through this class.
             */
            private float currentSpeed;

            public void setActivityId(String activityId) {
                this.activityId = activityId;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public float getFastestSpeed() {
                return fastestSpeed;
            }

            public void setFastestSpeed(float fastestSpeed) {
                this.fastestSpeed = fastestSpeed;
            }

            public float getTotalMileage() {
                return totalMileage;
            }

            public void setTotalMileage(float totalMileage) {
                this.totalMileage = totalMileage;
            }

            public String getTotalTime() {
                return totalTime;
            }

            public void setTotalTime(String totalTime) {
                this.totalTime = totalTime;
            }

            public float getTotalClimb() {
                return totalClimb;
            }

            public void setTotalClimb(float totalClimb) {
                this.totalClimb = totalClimb;
            }

            public float getCurrentSpeed() {
                return currentSpeed;
            }
        }

        /**
         * A map mark with its own id, coordinates as doubles and name, plus the image as text in
         * imgData, a date-time string, the creating device's model and name, and the member and
         * task it belongs to; every field is getter-only.
         */
        public static class MarkUpdatedEventBean {
            private String markId;
            private double latitude;
            private double longitude;
            private double altitude;
            private String imgData;
            private String markName;
            private String dateTime;
            private String deviceModel;
            private String deviceName;
            private String memberId;
            private String activityId;

            public String getMarkId() {
                return markId;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public double getAltitude() {
                return altitude;
            }

            public String getImgData() {
                return imgData;
            }

            public String getMarkName() {
                return markName;
            }

            public String getDateTime() {
                return dateTime;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getMemberId() {
                return memberId;
            }

            public String getActivityId() {
                return activityId;
            }
        }

        /**
         * Names a user, a task and a time window given by startTime and endTime as text; nothing
         * here parses or orders the two ends.
         */
        public static class PositionUploadedEventBean {
            private String activityId;
            private String userId;
            private String startTime;
            private String endTime;

            public String getActivityId() {
                return activityId;
            }

            public String getUserId() {
                return userId;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }
        }

        /**
         * Three state flags each paired with a time string, plus isEndTimeReached alone; the
         * fields keep the is prefix, so the JSON keys keep it too. Absent flags read false and
         * absent times read null.
         */
        public static class ActivityStateChangedEventBean {
            private boolean isEndTimeReached;
            private boolean isCompleted;
            private String completedTime;
            private boolean isFinished;
            private String finishedTime;
            private boolean isDissolutioned;
            private String dissolutionedTime;

            public boolean isEndTimeReached() {
                return isEndTimeReached;
            }

            public boolean isCompleted() {
                return isCompleted;
            }

            public String getCompletedTime() {
                return completedTime;
            }

            public boolean isFinished() {
                return isFinished;
            }

            public String getFinishedTime() {
                return finishedTime;
            }

            public boolean isDissolutioned() {
                return isDissolutioned;
            }

            public String getDissolutionedTime() {
                return dissolutionedTime;
            }
        }

        /**
         * A type code plus a list of member ids under the singular key memberId; the field has no
         * initial value, so it stays null unless the message supplies a list.
         */
        public static class ActivitySetRoleEventBean {
            private int type;
            private List<String> memberId;

            public int getType() {
                return type;
            }

            public List<String> getMemberId() {
                return memberId;
            }
        }

        /**
         * Same shape as ActivitySetRoleEventBean, but a separate type, so code written for one
         * does not accept the other.
         */
        public static class ActivityInviteEventBean {
            private int type;
            private List<String> memberId;

            public int getType() {
                return type;
            }

            public List<String> getMemberId() {
                return memberId;
            }
        }

        /**
         * Like the set-role and invite events, but its code is named actionType rather than type.
         */
        public static class ActivityOperationMemberEventBean {
            private int actionType;
            private List<String> memberId;

            public int getActionType() {
                return actionType;
            }

            public List<String> getMemberId() {
                return memberId;
            }
        }

        /**
         * Holds the memberId, adHocRole, dmrId and flag fields of AdhocResult.AdhocMember, without
         * index, plus the task id, so one member's ad-hoc state can be compared field by field
         * with a fetched member list.
         */
        public static class ActivityAdHocSynchronization {
            private String activityId;
            private int adHocRole;
            private int flag;
            /**
             * The DMR id is text here, as in AdhocMember.
             */
            private String dmrId;
            private String memberId;

            public String getActivityId() {
                return activityId;
            }

            public int getAdHocRole() {
                return adHocRole;
            }

            public int getFlag() {
                return flag;
            }

            public String getDmrId() {
                return dmrId;
            }

            public String getMemberId() {
                return memberId;
            }
        }

        /**
         * Pairs a task id with a user id; both are getter-only.
         */
        public static class ActivityAdHocCreateEvent {
            private String activityId;
            private String userId;

            public String getActivityId() {
                return activityId;
            }

            public String getUserId() {
                return userId;
            }
        }

        /**
         * A user id with an int state that reads 0 when the key is absent.
         */
        public static class ActivityEarlyWarningEvent {
            private String userId;
            private int earlyWarningState;

            public String getUserId() {
                return userId;
            }

            public int getEarlyWarningState() {
                return earlyWarningState;
            }
        }
    }
}
