package com.quaviro.sdk.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 服务器类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ServerType {
    // 测试服
    int TEST = 1;
    // 正式服
    int PRODUCTION = 3;
}
