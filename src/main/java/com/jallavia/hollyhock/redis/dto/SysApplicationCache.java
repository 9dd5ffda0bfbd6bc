/*
 * Carries one application cache configuration record between the mapper and its callers. The
 * product line, application group and application code identify the record, the cache fields
 * describe whether and how caching is set up, and the rest hold version and audit data. It has no
 * behaviour beyond plain getters and setters, a no-argument constructor and an all-field
 * constructor.
 */
package com.jallavia.hollyhock.redis.dto;

import java.util.Date;

public class SysApplicationCache {
    /**
     * Together with applicationGroup and productLine, these are the three values the mapper's
     * single-row query takes as parameters.
     */
    private String applicationCode;

    private String applicationGroup;

    private String productLine;

    /**
     * A boxed Integer, so it stays null until set, and unboxing it without a check throws
     * NullPointerException.
     */
    private Integer cacheConfigId;

    /**
     * Stored as a String, not a boolean; nothing here checks or parses its value.
     */
    private String cacheEnabledFlag;

    private String cacheType;

    private String cacheConfigPath;

    /**
     * Free text that this class neither parses nor validates.
     */
    private String configInfo;

    /**
     * A boxed Long like the two audit user ids, so each may be null.
     */
    private Long lastUpdateVersion;

    private Date creationDate;

    private Long createdBy;

    private Date lastUpdateDate;

    private Long lastUpdatedBy;

    public SysApplicationCache() {
    }

    /**
     * The parameter order is not the field order: cacheConfigId comes third, before productLine,
     * so match arguments by name. The Date arguments are kept by reference, not copied.
     */
    public SysApplicationCache(String applicationCode, String applicationGroup, Integer cacheConfigId, String productLine, String cacheEnabledFlag, String cacheType, String cacheConfigPath, String configInfo, Long lastUpdateVersion, Date creationDate, Long createdBy, Date lastUpdateDate, Long lastUpdatedBy) {
        this.applicationCode = applicationCode;
        this.applicationGroup = applicationGroup;
        this.cacheConfigId = cacheConfigId;
        this.productLine = productLine;
        this.cacheEnabledFlag = cacheEnabledFlag;
        this.cacheType = cacheType;
        this.cacheConfigPath = cacheConfigPath;
        this.configInfo = configInfo;
        this.lastUpdateVersion = lastUpdateVersion;
        this.creationDate = creationDate;
        this.createdBy = createdBy;
        this.lastUpdateDate = lastUpdateDate;
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getApplicationGroup() {
        return applicationGroup;
    }

    public void setApplicationGroup(String applicationGroup) {
        this.applicationGroup = applicationGroup;
    }

    public String getProductLine() {
        return productLine;
    }

    public void setProductLine(String productLine) {
        this.productLine = productLine;
    }

    public Integer getCacheConfigId() {
        return cacheConfigId;
    }

    public void setCacheConfigId(Integer cacheConfigId) {
        this.cacheConfigId = cacheConfigId;
    }

    public String getCacheEnabledFlag() {
        return cacheEnabledFlag;
    }

    public void setCacheEnabledFlag(String cacheEnabledFlag) {
        this.cacheEnabledFlag = cacheEnabledFlag;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public String getCacheConfigPath() {
        return cacheConfigPath;
    }

    public void setCacheConfigPath(String cacheConfigPath) {
        this.cacheConfigPath = cacheConfigPath;
    }

    public String getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    public Long getLastUpdateVersion() {
        return lastUpdateVersion;
    }

    public void setLastUpdateVersion(Long lastUpdateVersion) {
        this.lastUpdateVersion = lastUpdateVersion;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public Long getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(Long lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    @Override
    public String toString() {
        // Quotes the String fields and prints numbers and dates bare, so a null String shows as
        // 'null' inside quotes while a null number shows as plain null; configInfo is printed
        // whole.
        return "SysApplicationCache{" +
                "applicationCode='" + applicationCode + '\'' +
                ", applicationGroup='" + applicationGroup + '\'' +
                ", productLine='" + productLine + '\'' +
                ", cacheConfigId=" + cacheConfigId +
                ", cacheEnabledFlag='" + cacheEnabledFlag + '\'' +
                ", cacheType='" + cacheType + '\'' +
                ", cacheConfigPath='" + cacheConfigPath + '\'' +
                ", configInfo='" + configInfo + '\'' +
                ", lastUpdateVersion=" + lastUpdateVersion +
                ", creationDate=" + creationDate +
                ", createdBy=" + createdBy +
                ", lastUpdateDate=" + lastUpdateDate +
                ", lastUpdatedBy=" + lastUpdatedBy +
                '}';
    }
}
