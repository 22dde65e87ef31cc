package com.valvifen.android.resource.event;

/**
 * 通知刷新数据
 *
 */
public class EnventSubScribeRefresh {

}
