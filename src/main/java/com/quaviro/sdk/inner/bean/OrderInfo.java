/*
 * Holds one order record: an order number, name and channel as strings plus an int amount and an
 * int number. Its setters return nothing, so unlike the chaining beans each field is set in a
 * separate statement.
 */
package com.quaviro.sdk.inner.bean;

public class OrderInfo {
    private String orderNumber;
    private String name;
    private String channel;
    /**
     * Kept as an int, so only whole units can be stored.
     */
    private int amount;
    private int number;

    public int getAmount() {
        return amount;
    }

    public String getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null' and stays
        // distinct from an empty value, which prints as ''.
        return "OrderInfo{" +
                "orderNumber='" + orderNumber + '\'' +
                ", name='" + name + '\'' +
                ", channel='" + channel + '\'' +
                ", amount=" + amount +
                ", number=" + number +
                '}';
    }
}
