/*
 * Stand-in for the MSA OAID SDK's result callback, which no registry serves. The stand-in
 * MdidSdkHelper never calls it.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
