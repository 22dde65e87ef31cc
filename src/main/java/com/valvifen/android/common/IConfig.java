package com.valvifen.android.common;

/**
 * 应用常量接口 (早期版本)
 */
public interface IConfig {

}
