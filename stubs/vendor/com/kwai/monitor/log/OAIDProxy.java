/*
 * Stand-in for the Kwai monitor SDK's OAID callback, which no registry serves: the type the app
 * passes to TurboConfigBuilder.setOAIDProxy.
 */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
