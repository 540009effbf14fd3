/*
 * Holds the build switch that createSdk reads to choose the SDK implementation.
 */
package com.ralvarel.dfh3.sdk;

public class SdkCfg {
    public static final int empty = 0; //空
    public static final int main = 1; //正式服

    static public int SD_TYPE =
            SdkCfg.main;
}
