/*
 * Carries one payment order: amounts, a discount, an order number, a pay URL and two report flags.
 * The raw cutPayStatus is never returned directly; isPlatformPay turns it into a yes/no answer.
 * Some setters return this and some return void, so a chain can include only the chaining ones,
 * and the void setters must be called as separate statements.
 */
package com.quaviro.sdk.inner.bean;

public class PayOrder {
  private int amount;
  private int saleAmount;
  /**
   * No getter exists for this value; outside code sees it only through isPlatformPay and toString.
   */
  private int cutPayStatus;
  private String orderNumber;
  private String payUrl;
  private boolean needOrderReport;
  private boolean needPayReport;
  /**
   * A double, while the amount fields next to it are ints, so the two kinds of field are not
   * interchangeable.
   */
  private double discount;
  private int discountAmount;


  public int getAmount() {
    return amount;
  }

  public double getDiscount() {
    return discount;
  }

  public int getDiscountAmount() {
    return discountAmount;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public String getPayUrl() {
    return payUrl;
  }

  public int getSaleAmount() {
    return saleAmount;
  }

  public boolean isNeedOrderReport() {
    return needOrderReport;
  }

  public boolean isNeedPayReport() {
    return needPayReport;
  }

  /**
   * Only the exact value 1 gives true: after setCutPayStatus(1) this is true, after 0 or 2 it is
   * false, and a fresh object with the default 0 also gives false.
   */
  public boolean isPlatformPay() {
    return cutPayStatus == 1;
  }

  public PayOrder setAmount(int amount) {
    this.amount = amount;
    return this;
  }

  public PayOrder setCutPayStatus(int cutPayStatus) {
    this.cutPayStatus = cutPayStatus;
    return this;
  }

  /**
   * Returns void, so it cannot sit inside a chain that starts from setAmount or setOrderNumber.
   */
  public void setDiscount(double discount) {
    this.discount = discount;
  }

  public void setDiscountAmount(int discountAmount) {
    this.discountAmount = discountAmount;
  }

  public void setNeedOrderReport(boolean needOrderReport) {
    this.needOrderReport = needOrderReport;
  }

  public void setNeedPayReport(boolean needPayReport) {
    this.needPayReport = needPayReport;
  }

  public PayOrder setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
    return this;
  }

  public PayOrder setPayUrl(String payUrl) {
    this.payUrl = payUrl;
    return this;
  }

  public void setSaleAmount(int saleAmount) {
    this.saleAmount = saleAmount;
  }

  @Override
  public String toString() {
    // Each value, the numbers and booleans included, is wrapped in single quotes, so amount 500
    // prints as amount='500'.
    return "PayOrder{" +
        "orderNumber='" + orderNumber + '\'' +
        ", amount='" + amount + '\'' +
        ", saleAmount='" + saleAmount + '\'' +
        ", payUrl='" + payUrl + '\'' +
        ", cutPayStatus='" + cutPayStatus + '\'' +
        ", needOrderReport='" + needOrderReport + '\'' +
        ", needPayReport='" + needPayReport + '\'' +
        ", discount='" + discount + '\'' +
        ", discountAmount='" + discountAmount + '\'' +
        '}';
  }
}
