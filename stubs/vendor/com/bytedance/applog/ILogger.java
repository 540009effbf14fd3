/*
 * Stand-in for the ByteDance AppLog SDK's logger callback, which no registry serves: the type the
 * app passes to InitConfig.setLogger. The stand-in never logs through it.
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
