/*
 * Holds one order's full record as mutable properties: identifiers, state codes, times, fees,
 * refund data, route display data and a linked FunActivity object. Every value except funActivity
 * is a String, and each field has a plain getter and setter that read or write it with no checks,
 * parsing or conversion. Fields start as null until set, and nothing ties one field to another, so
 * callers keep state, times and fees consistent themselves.
 */
package com.pelvivel.chenming.hupeng.entity;

public class OrderDetail {
    /**
     * The refund values here, through refundTime, plus refundFee, are independent strings; setting
     * a refund time changes neither hasrefund nor orderState, so callers must update each one they
     * need.
     */
    private String  applyRefundTime;
    private String  cancelTime;
    /**
     * Spelled hasrefund here, while OrderList names its matching value isRefund; code copying
     * between the two classes must map these names explicitly, since a copy by matching name would
     * skip it.
     */
    private String  hasrefund;
    private String  refundCloseTime;
    private String  refundRemark;
    private String  refundTime;
    /**
     * Times are kept as text in whatever form the setter received, and no format is enforced;
     * compared as strings, "9" sorts after "10", so ordering by them only works when every value
     * shares a fixed-width layout.
     */
    private String  activityTime;
    private String  createTime;
    private String  inventoryTime;
    private String  invoiceState;
    private String  isCompanion;
    private String  number;
    /**
     * Identifies the order as text; number, inventoryId, projectId and specificationsId are
     * separate strings, and no link among them is enforced.
     */
    private String  orderId;
    private String  orderState;
    private String  orderType;
    private String  payTime;
    /**
     * Fees are strings too, so any sum or comparison needs the caller to parse them first; as
     * text, "9.00" compares greater than "10.00".
     */
    private String  refundFee;
    /**
     * The property name follows the accessors exactly, routePicTure, so bean-based tools see that
     * spelling; renaming the getter or setter changes the name they expose.
     */
    private String  routePicTure;
    private String  routeTitle;
    private String  routeType;
    /**
     * Set independently of the order's own times; nothing here fills it from a clock, so it stays
     * null until a caller sets it.
     */
    private String  systemTime;
    private String  timeQuantum;
    private String  totalFee;
    private String  inventoryId;
    private String  userCompanion;
    private String  operatingClose;
    private String  projectId;
    private String  specificationsId;
    private String  isDiscuss; //是否评论
    private String  isActivityBegin;
    /**
     * The only non-String field. The setter stores the given reference, not a copy, so later
     * changes to that object show through getFunActivity, and null is accepted.
     */
    private FunActivity funActivity;

    /**
     * Returns the stored text unchanged; no value is checked when it is set, so callers decide
     * which strings they treat as true.
     */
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

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSpecificationsId() {
        return specificationsId;
    }

    public void setSpecificationsId(String specificationsId) {
        this.specificationsId = specificationsId;
    }

    public String getApplyRefundTime() {
        return applyRefundTime;
    }

    public void setApplyRefundTime(String applyRefundTime) {
        this.applyRefundTime = applyRefundTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getHasrefund() {
        return hasrefund;
    }

    public void setHasrefund(String hasrefund) {
        this.hasrefund = hasrefund;
    }

    public String getRefundCloseTime() {
        return refundCloseTime;
    }

    public void setRefundCloseTime(String refundCloseTime) {
        this.refundCloseTime = refundCloseTime;
    }

    public String getRefundRemark() {
        return refundRemark;
    }

    public void setRefundRemark(String refundRemark) {
        this.refundRemark = refundRemark;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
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

    public String getInventoryTime() {
        return inventoryTime;
    }

    public void setInventoryTime(String inventoryTime) {
        this.inventoryTime = inventoryTime;
    }

    public String getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(String invoiceState) {
        this.invoiceState = invoiceState;
    }

    public String getIsCompanion() {
        return isCompanion;
    }

    public void setIsCompanion(String isCompanion) {
        this.isCompanion = isCompanion;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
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

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public String getTimeQuantum() {
        return timeQuantum;
    }

    public void setTimeQuantum(String timeQuantum) {
        this.timeQuantum = timeQuantum;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getUserCompanion() {
        return userCompanion;
    }

    public void setUserCompanion(String userCompanion) {
        this.userCompanion = userCompanion;
    }

    public String getOperatingClose() {
        return operatingClose;
    }

    public void setOperatingClose(String operatingClose) {
        this.operatingClose = operatingClose;
    }

    public FunActivity getFunActivity() {
        return funActivity;
    }

    public void setFunActivity(FunActivity funActivity) {
        this.funActivity = funActivity;
    }
}
