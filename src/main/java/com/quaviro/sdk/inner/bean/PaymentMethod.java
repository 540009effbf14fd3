/*
 * Holds a cut-pay status and a pay URL, and answers isPlatformPay only when the status equals 1.
 */
package com.quaviro.sdk.inner.bean;

public class PaymentMethod {
  private int cutPayStatus;
  private String payUrl;


  public String getPayUrl() {
    return payUrl;
  }

  /**
   * Gives true only for exactly 1, so the default 0 and any other value count as false.
   */
  public boolean isPlatformPay() {
    return cutPayStatus == 1;
  }

  public PaymentMethod setCutPayStatus(int cutPayStatus) {
    this.cutPayStatus = cutPayStatus;
    return this;
  }

  public PaymentMethod setPayUrl(String payUrl) {
    this.payUrl = payUrl;
    return this;
  }

  @Override
  public String toString() {
    return "PaymentMethod{" +
        "cutPayStatus=" + cutPayStatus +
        ", payUrl='" + payUrl + '\'' +
        '}';
  }
}
