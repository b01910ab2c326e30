package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's {@code com.adjust.sdk.AdjustEvent}: an event token with its revenue
 * and order id.
 */
public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getEventToken() {
        return eventToken;
    }

    /** Null unless revenue was set. */
    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }
}
