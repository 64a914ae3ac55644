/*
 * Holds the summary of one order as mutable String properties: every value OrderDetail carries
 * except funActivity and hasrefund, plus isRefund. Each property is read and written by a plain
 * getter and setter with no checks or conversion. Fields start as null, and none is derived from
 * another, so callers fill every value they need.
 */
package com.pelvivel.chenming.hupeng.entity;

public class OrderList {
    /**
     * Times stay in whatever text form the setter got, and no parsing happens; ordering by them as
     * strings only works for fixed-width formats.
     */
    private String  activityTime;
    private String  createTime;
    private String  invoiceState;
    private String  orderId;
    private String  number;
    private String  orderState;
    private String  refundFee;
    /**
     * The bean property name is exactly routePicTure, matching its accessors and the OrderDetail
     * field of the same spelling.
     */
    private String  routePicTure;
    private String  routeType;
    /**
     * Kept as text like refundFee, so totals must be parsed before any arithmetic; as strings, "9"
     * sorts after "10".
     */
    private String  totalFee;
    private String  routeTitle;
    /**
     * Named isRefund here, while OrderDetail uses hasrefund; converting between the two classes
     * needs an explicit mapping for this value, because the names do not match.
     */
    private String  isRefund;
    private String  operatingClose;
    private String  inventoryId;
    private String  specificationsId;
    private String  projectId;
    /**
     * Flag text with no default; null means the setter was never called, not any particular
     * answer.
     */
    private String  isDiscuss;
    private String  isActivityBegin;

    public String getIsActivityBegin() {
        return isActivityBegin;
    }

    public void setIsActivityBegin(String isActivityBegin) {
        this.isActivityBegin = isActivityBegin;
    }

    public String getIsDiscuss() {
        return isDiscuss;
    }

    public void setIsDiscuss(String isDiscuss) {
        this.isDiscuss = isDiscuss;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getSpecificationsId() {
        return specificationsId;
    }

    public void setSpecificationsId(String specificationsId) {
        this.specificationsId = specificationsId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(String invoiceState) {
        this.invoiceState = invoiceState;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(String refundFee) {
        this.refundFee = refundFee;
    }

    public String getRoutePicTure() {
        return routePicTure;
    }

    public void setRoutePicTure(String routePicTure) {
        this.routePicTure = routePicTure;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(String isRefund) {
        this.isRefund = isRefund;
    }

    public String getOperatingClose() {
        return operatingClose;
    }

    public void setOperatingClose(String operatingClose) {
        this.operatingClose = operatingClose;
    }
}
