/*
 * Holds request parameter names and values, iterating in the order they were put.
 */
package com.valvifen.android.common.smarthttp;

import java.util.LinkedHashMap;

/**
 * 请求参数 : 按放入顺序保存参数名与参数值
 */
public class SmartParams extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
