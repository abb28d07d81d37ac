/*
 * Holds one advertisement row as a plain entity with getters and setters. Unlike the task classes,
 * it is not Serializable and has no relations or DAO session.
 */
package com.dz.module_database.home;

/**
 * A banner or guide-page advertisement. Filled by Gson from the advertisement list response and
 * cached in the default database for the splash guide pages.
 */
public class Advertisement {
    /**
     * keyId is separate from the id field; this class does not read either one.
     */
    public Long keyId;
    private Integer id;
    private String adCode;
    private String adName;
    private String adTitle;
    private String adImgUrl;
    private String adImgLink;
    /**
     * Start and end times are stored as Strings; no parsing or range check is done here, so
     * callers must interpret them.
     */
    private String adStartTime;
    private String adEndTime;
    /**
     * isEnabled is a String, not a boolean, so callers compare its text; null and unexpected
     * values pass through unchanged.
     */
    private String isEnabled;
    private String adImgTitle;

    public Advertisement() {
    }

    /**
     * Assigns every field in declared order with no validation; null arguments are stored as null.
     */
    public Advertisement(Long keyId, Integer id, String adCode, String adName, String adTitle, String adImgUrl, String adImgLink, String adStartTime, String adEndTime, String isEnabled, String adImgTitle) {
        this.keyId = keyId;
        this.id = id;
        this.adCode = adCode;
        this.adName = adName;
        this.adTitle = adTitle;
        this.adImgUrl = adImgUrl;
        this.adImgLink = adImgLink;
        this.adStartTime = adStartTime;
        this.adEndTime = adEndTime;
        this.isEnabled = isEnabled;
        this.adImgTitle = adImgTitle;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public String getAdImgLink() {
        return adImgLink;
    }

    public void setAdImgLink(String adImgLink) {
        this.adImgLink = adImgLink;
    }

    public String getAdStartTime() {
        return adStartTime;
    }

    public void setAdStartTime(String adStartTime) {
        this.adStartTime = adStartTime;
    }

    public String getAdEndTime() {
        return adEndTime;
    }

    public void setAdEndTime(String adEndTime) {
        this.adEndTime = adEndTime;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getAdImgTitle() {
        return adImgTitle;
    }

    public void setAdImgTitle(String adImgTitle) {
        this.adImgTitle = adImgTitle;
    }
}
