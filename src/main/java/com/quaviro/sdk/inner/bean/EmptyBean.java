package com.quaviro.sdk.inner.bean;

/**
 * 用于占位的bean
 */
public class EmptyBean {
}
