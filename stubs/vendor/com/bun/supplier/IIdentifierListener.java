/*
 * Stand-in for the older MSA OAID SDK's result callback, which no registry serves. The stand-in
 * MdidSdkHelper never calls it.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
