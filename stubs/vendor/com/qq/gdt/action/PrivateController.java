/*
 * Stand-in for the GDT action SDK's privacy switch, which no registry serves: the type the app
 * passes to GDTAction.setPrivateController.
 */
package com.qq.gdt.action;

public interface PrivateController {
    boolean isCanUsePhoneState();
}
