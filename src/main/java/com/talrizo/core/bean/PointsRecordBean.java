/*
 * Describes one points entry: the user, template, reference id, creation time and points, plus
 * three optional detail objects. Each detail shape is a static nested bean extending BaseBean, so
 * it can be built and filled without an outer instance. The outer class keeps one field per shape
 * and does not limit how many are set, so a reader should check each one for null before use.
 */
package com.talrizo.core.bean;

public class PointsRecordBean extends BaseBean {

    private long userId;
    private long templateId;
    private long referenceId;
    private long createTime;
    /**
     * An int, while the ids and createTime around it are longs.
     */
    private int points;
    /**
     * Null until set; nothing in this class ties the chosen detail field to templateId.
     */
    private RecordData requireObj;
    private RecordDataShare requireObjShare;
    private RecordDataProgramDaily requireObjProgramDaily;

    public PointsRecordBean() {
    }

    /**
     * Detail shape carrying a user id and a free-text reason.
     */
    public static class RecordData extends BaseBean {
        private long userId;
        private String reason;

        public RecordData() {
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    /**
     * Detail shape with an int type code and a long id; this class gives no meaning to the type
     * values.
     */
    public static class RecordDataShare extends BaseBean {
        private int type;
        private long id;

        public RecordDataShare() {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    /**
     * Detail shape that links the record to a program and to one of its daily entries by int ids.
     */
    public static class RecordDataProgramDaily extends BaseBean {
        private int programId;
        private int programDailyId;

        public RecordDataProgramDaily() {
        }

        public int getProgramId() {
            return programId;
        }

        public void setProgramId(int programId) {
            this.programId = programId;
        }

        public int getProgramDailyId() {
            return programDailyId;
        }

        public void setProgramDailyId(int programDailyId) {
            this.programDailyId = programDailyId;
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(long referenceId) {
        this.referenceId = referenceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public RecordData getRequireObj() {
        return requireObj;
    }

    public void setRequireObj(RecordData requireObj) {
        this.requireObj = requireObj;
    }

    public RecordDataShare getRequireObjShare() {
        return requireObjShare;
    }

    public void setRequireObjShare(RecordDataShare requireObjShare) {
        this.requireObjShare = requireObjShare;
    }

    public RecordDataProgramDaily getRequireObjProgramDaily() {
        return requireObjProgramDaily;
    }

    public void setRequireObjProgramDaily(RecordDataProgramDaily requireObjProgramDaily) {
        this.requireObjProgramDaily = requireObjProgramDaily;
    }
}
