/*
 * Holds one meter-reading item as a plain data object. It has a no-argument constructor, a full
 * constructor that takes all eleven fields in declaration order, and a getter and setter for each
 * field. Every field is a boxed type or a string, so any of them may be null, and implementing
 * Serializable lets whole instances be written out and read back.
 */
package com.dz.module_database.equipment;

import java.io.Serializable;

/**
 * One meter-reading item of a {@link Device}. Rows are found by taskId, buildSpaceId and deviceId
 * together (see Device#getTaskSpaceDeviceItemList). itemValue is the reading typed by the user and
 * is compared against startRange and endRange.
 */
public class DeviceMeter implements Serializable {
    /**
     * Fixed so that a serialized DeviceMeter stays readable after the class is recompiled, as long
     * as its fields stay compatible; changing the value breaks reading of older serialized data.
     */
    static final long serialVersionUID = 2917624733914452380L;
    /**
     * Unlike the other fields, keyId is public, so code can set it directly as well as through
     * setKeyId.
     */
    public Long keyId;
    private Long taskId;
    private String buildSpaceId;
    private Long deviceId;
    private Long meterId;
    private String meterName;
    private String itemName;
    /**
     * Kept as text, so comparing it with startRange and endRange requires parsing it to a number
     * first; an empty or non-numeric string will not parse.
     */
    private String itemValue;
    private Double startRange;
    private Double endRange;
    private String unitName;

    public DeviceMeter() {
    }

    /**
     * Arguments are assigned in field order; swapping startRange and endRange, which are both
     * Double, would still compile without error.
     */
    public DeviceMeter(Long keyId, Long taskId, String buildSpaceId, Long deviceId, Long meterId, String meterName, String itemName, String itemValue, Double startRange, Double endRange, String unitName) {
        this.keyId = keyId;
        this.taskId = taskId;
        this.buildSpaceId = buildSpaceId;
        this.deviceId = deviceId;
        this.meterId = meterId;
        this.meterName = meterName;
        this.itemName = itemName;
        this.itemValue = itemValue;
        this.startRange = startRange;
        this.endRange = endRange;
        this.unitName = unitName;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getBuildSpaceId() {
        return buildSpaceId;
    }

    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getMeterId() {
        return meterId;
    }

    public void setMeterId(Long meterId) {
        this.meterId = meterId;
    }

    public String getMeterName() {
        return meterName;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public Double getStartRange() {
        return startRange;
    }

    public void setStartRange(Double startRange) {
        this.startRange = startRange;
    }

    public Double getEndRange() {
        return endRange;
    }

    public void setEndRange(Double endRange) {
        this.endRange = endRange;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
