package com.quaviro.sdk.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 事件埋点-角色类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RoleEventType {
    // 角色创建
    int ROLE_CREATE = 1;
    // 角色升级
    int ROLE_UPGRADE = 2;
    // 角色登录
    int ROLE_LOGIN = 3;
}
