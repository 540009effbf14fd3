/*
 * Declares one varargs callback for passing arbitrary results back.
 */
package com.ralvarel.dfh3;

/**
 * 通用回调接口，参数个数和类型由调用方约定。
 */
public interface ICallback
{
    public void callback(Object... params);
};
