package com.valvifen.android.resource.service;

import com.valvifen.android.common.service.MainerService;

/**
 * 早期版本的后台服务 : 沿用通用服务
 */
public class MyKidService extends MainerService {

}
