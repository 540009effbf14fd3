/*
 * Holds the outcome of one payment: a record number, an order id, an int status, an extra string
 * and a discount amount. getCallBackString builds a small JSON text from just the record number
 * and the extra string, passing the extra string through StringUtil.filterNull first. The other
 * fields are read through getters only.
 */
package com.quaviro.sdk.inner.bean;

import com.quaviro.sdk.components.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
  private String payRecordNumber;
  private String cpOrderId;
  private int status;
  private String ext;
  private int discountAmount;

  /**
   * A new JSONObject is built on every call, so the result always reflects the current field
   * values.
   */
  public String getCallBackString() {
    JSONObject json = new JSONObject();
    try {
      // In org.json, putting a null value removes the key, so an unset record number is simply
      // absent from the output.
      json.put("payRecordNumber", payRecordNumber);
      json.put("ext", StringUtil.filterNull(ext));
    } catch (JSONException ignored) {

    }
    return json.toString();
  }

  public String getCpOrderId() {
    return cpOrderId;
  }

  public int getDiscountAmount() {
    return discountAmount;
  }

  public String getExt() {
    return ext;
  }

  public String getPayRecordNumber() {
    return payRecordNumber;
  }

  public int getStatus() {
    return status;
  }

  public PayResult setCpOrderId(String cpOrderId) {
    this.cpOrderId = cpOrderId;
    return this;
  }

  /**
   * Returns void, unlike the other setters, so it cannot be part of a chain.
   */
  public void setDiscountAmount(int discountAmount) {
    this.discountAmount = discountAmount;
  }

  public PayResult setExt(String ext) {
    this.ext = ext;
    return this;
  }

  public PayResult setPayRecordNumber(String payRecordNumber) {
    this.payRecordNumber = payRecordNumber;
    return this;
  }

  public PayResult setStatus(int status) {
    this.status = status;
    return this;
  }

  @Override
  public String toString() {
    return "PayResult{" +
        "payRecordNumber='" + payRecordNumber + '\'' +
        ", status=" + status +
        ", ext='" + ext + '\'' +
        ", cpOrderId='" + cpOrderId + '\'' +
        '}';
  }
}
