/*
 * Stand-in for the MSA OAID SDK's identifier holder, which no registry serves: the type the result
 * callback receives.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
