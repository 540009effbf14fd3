/*
 * Four size units, in ascending order from KB to TB.
 */
package com.quaviro.sdk.inner.bean;

public enum StorageUnit {
  /**
   * Ordinals run 0 to 3 in this order, so moving a constant changes values read through ordinal().
   */
  KB, MB, GB, TB;

}
