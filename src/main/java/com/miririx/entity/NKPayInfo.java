package com.miririx.entity;

/**
 * An order as the game builds it; amount is a whole number.
 */
public class NKPayInfo {
    private final String orderID;
    private final int amount;
    private final String extra;

    public NKPayInfo(String orderID, int amount, String extra) {
        this.orderID = orderID;
        this.amount = amount;
        this.extra = extra;
    }

    public String getOrderID() {
        return orderID;
    }

    public int getAmount() {
        return amount;
    }

    public String getExtra() {
        return extra;
    }
}
