/*
 * Holds one work order as a flat record of 49 fields, with an empty constructor, an all-fields
 * constructor and a getter and setter per field. No method computes, checks or converts anything.
 * A caller fills it either through the setters after new WorkOrder() or in one call through the
 * long constructor, and reads it back through the getters. keyId is a boxed Long and five
 * number-like fields are boxed Integer, so any of them can be null. Every other field is a String,
 * ids and times included.
 */
package com.dz.module_database.work_order;

/**
 * A locally kept copy of a reported work order, used as the client history of the report screen
 * (rows are looked up by userId and clientName). Not the server bean
 * com.dz.module_work_order.bean.WorkOrder.
 */
public class WorkOrder {
    /**
     * Public as well as reachable through getKeyId and setKeyId, so it can be read or set either
     * way; being a Long rather than a long, it can be null, which is what new WorkOrder() leaves.
     */
    public Long keyId;
    /**
     * One of the two lookup fields. It is a String like every id here, so a numeric user id must
     * be turned into text first, and "12" and "012" count as different values.
     */
    private String userId;
    /**
     * The order's own id, a String kept apart from keyId; nothing in this class ties the two
     * together or keeps either unique.
     */
    private String id;
    private String title;
    /**
     * level, source, sourceType, way and status are the only Integer fields. Unboxing a null one
     * into an int, as in int l = getLevel(), throws NullPointerException.
     */
    private Integer level;
    private Integer source;
    private String address;
    /**
     * The location is kept as four id levels (build, region, floor, space), with the names in
     * buildName, buildRegionName, buildFloorName and buildSpaceName further down. Setting an id
     * never changes its name, so callers must set both halves of a pair to keep them in step.
     */
    private String buildId;
    private String buildRegionId;
    private String buildFloorId;
    private String buildSpaceId;
    private Integer sourceType;
    private String clientId;
    private String clientPhone;
    /**
     * The second lookup field next to userId; it is compared as the exact text stored, so a name
     * that differs only in case or spacing does not match.
     */
    private String clientName;
    private Integer way;
    /**
     * Handler and handler department ids and names are also separate pairs that the class never
     * syncs.
     */
    private String handlerId;
    private String handlerName;
    private String handlerDeptId;
    private String handlerDeptName;
    /**
     * projectId and tenantId are Strings here, while Project.id and MenuBean.tenantId are Integer,
     * so copying needs a conversion. For example, String.valueOf(project.getId()) gives "7" for 7
     * but the text "null" for a null id.
     */
    private String projectId;
    private String addressType;
    private Integer status;
    private String submitterId;
    private String submitterName;
    private String submitDeptId;
    private String submitTime;
    private String orderTypeId;
    private String repairTypeId;
    private String repairTypeName;
    private String repairTypeSubId;
    private String repairTypeSubName;
    /**
     * returnVisitFlag and payFlag are Strings, not Boolean, so callers test their text; the class
     * accepts any value, null included.
     */
    private String returnVisitFlag;
    private String payFlag;
    /**
     * The five time fields (these four and submitTime above) are Strings kept exactly as set, and
     * nothing parses them. compareTo orders them as text, which matches time order only when both
     * use the same zero-padded format.
     */
    private String latestVisitTime;
    private String finishTime;
    private String appointTime;
    private String createTime;
    private String relWorkOrderId;
    private String tenantId;
    private String info;
    private String buildName;
    /**
     * The four media fields each hold one String as given; the class neither splits, joins nor
     * checks them.
     */
    private String thumbImgUrl;
    private String imgUrl;
    private String audioUrl;
    private String videoUrl;
    private String buildFloorName;
    private String buildRegionName;
    private String buildSpaceName;

    /**
     * Leaves every field null, the Integer ones included (not 0), so an order filled only partly
     * keeps null in whatever was not set.
     */
    public WorkOrder() {
    }

    /**
     * Arguments are positional and follow the field order above. 43 of the 49 are String, so
     * swapping two neighbours such as buildRegionId and buildFloorId still compiles and stores
     * each value under the other's field.
     */
    public WorkOrder(Long keyId, String userId, String id, String title, Integer level, Integer source, String address, String buildId, String buildRegionId, String buildFloorId, String buildSpaceId, Integer sourceType, String clientId, String clientPhone, String clientName, Integer way, String handlerId, String handlerName, String handlerDeptId, String handlerDeptName, String projectId, String addressType, Integer status, String submitterId, String submitterName, String submitDeptId, String submitTime, String orderTypeId, String repairTypeId, String repairTypeName, String repairTypeSubId, String repairTypeSubName, String returnVisitFlag, String payFlag, String latestVisitTime, String finishTime, String appointTime, String createTime, String relWorkOrderId, String tenantId, String info, String buildName, String thumbImgUrl, String imgUrl, String audioUrl, String videoUrl, String buildFloorName, String buildRegionName, String buildSpaceName) {
        this.keyId = keyId;
        this.userId = userId;
        this.id = id;
        this.title = title;
        this.level = level;
        this.source = source;
        this.address = address;
        this.buildId = buildId;
        this.buildRegionId = buildRegionId;
        this.buildFloorId = buildFloorId;
        this.buildSpaceId = buildSpaceId;
        this.sourceType = sourceType;
        this.clientId = clientId;
        this.clientPhone = clientPhone;
        this.clientName = clientName;
        this.way = way;
        this.handlerId = handlerId;
        this.handlerName = handlerName;
        this.handlerDeptId = handlerDeptId;
        this.handlerDeptName = handlerDeptName;
        this.projectId = projectId;
        this.addressType = addressType;
        this.status = status;
        this.submitterId = submitterId;
        this.submitterName = submitterName;
        this.submitDeptId = submitDeptId;
        this.submitTime = submitTime;
        this.orderTypeId = orderTypeId;
        this.repairTypeId = repairTypeId;
        this.repairTypeName = repairTypeName;
        this.repairTypeSubId = repairTypeSubId;
        this.repairTypeSubName = repairTypeSubName;
        this.returnVisitFlag = returnVisitFlag;
        this.payFlag = payFlag;
        this.latestVisitTime = latestVisitTime;
        this.finishTime = finishTime;
        this.appointTime = appointTime;
        this.createTime = createTime;
        this.relWorkOrderId = relWorkOrderId;
        this.tenantId = tenantId;
        this.info = info;
        this.buildName = buildName;
        this.thumbImgUrl = thumbImgUrl;
        this.imgUrl = imgUrl;
        this.audioUrl = audioUrl;
        this.videoUrl = videoUrl;
        this.buildFloorName = buildFloorName;
        this.buildRegionName = buildRegionName;
        this.buildSpaceName = buildSpaceName;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getBuildRegionId() {
        return buildRegionId;
    }

    public void setBuildRegionId(String buildRegionId) {
        this.buildRegionId = buildRegionId;
    }

    public String getBuildFloorId() {
        return buildFloorId;
    }

    public void setBuildFloorId(String buildFloorId) {
        this.buildFloorId = buildFloorId;
    }

    public String getBuildSpaceId() {
        return buildSpaceId;
    }

    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public Integer getWay() {
        return way;
    }

    public void setWay(Integer way) {
        this.way = way;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(String handlerId) {
        this.handlerId = handlerId;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getHandlerDeptId() {
        return handlerDeptId;
    }

    public void setHandlerDeptId(String handlerDeptId) {
        this.handlerDeptId = handlerDeptId;
    }

    public String getHandlerDeptName() {
        return handlerDeptName;
    }

    public void setHandlerDeptName(String handlerDeptName) {
        this.handlerDeptName = handlerDeptName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    /**
     * Returns the boxed value. Compare it with equals rather than ==, because two equal Integer
     * objects outside -128 to 127 need not be the same object.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSubmitterId() {
        return submitterId;
    }

    public void setSubmitterId(String submitterId) {
        this.submitterId = submitterId;
    }

    public String getSubmitterName() {
        return submitterName;
    }

    public void setSubmitterName(String submitterName) {
        this.submitterName = submitterName;
    }

    public String getSubmitDeptId() {
        return submitDeptId;
    }

    public void setSubmitDeptId(String submitDeptId) {
        this.submitDeptId = submitDeptId;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(String orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public String getRepairTypeId() {
        return repairTypeId;
    }

    public void setRepairTypeId(String repairTypeId) {
        this.repairTypeId = repairTypeId;
    }

    public String getRepairTypeName() {
        return repairTypeName;
    }

    public void setRepairTypeName(String repairTypeName) {
        this.repairTypeName = repairTypeName;
    }

    public String getRepairTypeSubId() {
        return repairTypeSubId;
    }

    public void setRepairTypeSubId(String repairTypeSubId) {
        this.repairTypeSubId = repairTypeSubId;
    }

    public String getRepairTypeSubName() {
        return repairTypeSubName;
    }

    public void setRepairTypeSubName(String repairTypeSubName) {
        this.repairTypeSubName = repairTypeSubName;
    }

    public String getReturnVisitFlag() {
        return returnVisitFlag;
    }

    public void setReturnVisitFlag(String returnVisitFlag) {
        this.returnVisitFlag = returnVisitFlag;
    }

    public String getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(String payFlag) {
        this.payFlag = payFlag;
    }

    public String getLatestVisitTime() {
        return latestVisitTime;
    }

    public void setLatestVisitTime(String latestVisitTime) {
        this.latestVisitTime = latestVisitTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRelWorkOrderId() {
        return relWorkOrderId;
    }

    public void setRelWorkOrderId(String relWorkOrderId) {
        this.relWorkOrderId = relWorkOrderId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getBuildFloorName() {
        return buildFloorName;
    }

    public void setBuildFloorName(String buildFloorName) {
        this.buildFloorName = buildFloorName;
    }

    public String getBuildRegionName() {
        return buildRegionName;
    }

    public void setBuildRegionName(String buildRegionName) {
        this.buildRegionName = buildRegionName;
    }

    public String getBuildSpaceName() {
        return buildSpaceName;
    }

    /**
     * Like every setter here, it assigns without checks, so passing null clears the name while
     * buildSpaceId keeps its value.
     */
    public void setBuildSpaceName(String buildSpaceName) {
        this.buildSpaceName = buildSpaceName;
    }
}
