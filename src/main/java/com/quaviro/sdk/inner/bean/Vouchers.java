/*
 * Holds one voucher: an int send amount, two double values for discount and use amount, and a long
 * expiry timestamp. All fields are plain values with getters and void setters.
 */
package com.quaviro.sdk.inner.bean;

public class Vouchers {
    private int sendAmount;
    private double discount;
    private double useAmount;
    /**
     * A long, so the value is not narrowed on storage; its unit is set by whoever fills it in.
     */
    private long expireTimestamp;

    public double getDiscount() {
        return discount;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public int getSendAmount() {
        return sendAmount;
    }

    public double getUseAmount() {
        return useAmount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public void setSendAmount(int sendAmount) {
        this.sendAmount = sendAmount;
    }

    public void setUseAmount(double useAmount) {
        this.useAmount = useAmount;
    }

    @Override
    public String toString() {
        // Numbers print unquoted; a double such as 0.8 shows as discount=0.8.
        return "Vouchers{" +
                "sendAmount=" + sendAmount +
                ", discount=" + discount +
                ", useAmount=" + useAmount +
                ", expireTimestamp=" + expireTimestamp +
                '}';
    }
}
