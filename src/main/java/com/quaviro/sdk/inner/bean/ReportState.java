/*
 * Pairs an int event code with an OrderInfo, and its toString shows whether that code equals 1.
 */
package com.quaviro.sdk.inner.bean;

public class ReportState {
    private int reportEvent;
    /**
     * May be null; toString then prints orderInfo=null instead of nested fields.
     */
    private OrderInfo orderInfo;

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public int getReportEvent() {
        return reportEvent;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setReportEvent(int reportEvent) {
        this.reportEvent = reportEvent;
    }

    @Override
    public String toString() {
        return "ReportState{" +
                "reportEvent=" + reportEvent + "(" + (reportEvent == 1) +"), " +
                "orderInfo=" + orderInfo +
                '}';
    }
}
