/*
 * Stand-in for the older MSA OAID SDK's identifier holder, which no registry serves: the type the
 * result callback receives.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
