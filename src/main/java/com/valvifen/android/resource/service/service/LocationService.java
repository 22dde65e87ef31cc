/*
 * Wraps one Baidu LocationClient, built in the constructor with a cached default option, and
 * passes listener registration, option changes and start/stop through to it. Start and stop check
 * isStarted first, so repeated calls do nothing extra, and both hold objLock as the constructor
 * does.
 */
package com.valvifen.android.resource.service.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务 : 包装百度定位客户端
 */
public class LocationService {

    private LocationClient client;
    private LocationClientOption mOption;
    private final Object objLock = new Object();

    public LocationService(Context context) {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(context);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * Returns false for a null listener and registers nothing.
     */
    public boolean registerListener(BDLocationListener listener) {
        boolean isSuccess = false;
        if (listener != null) {
            client.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * Stops a running client before installing the new option, so the caller has to call start
     * again to locate with it; a null option leaves the client untouched and returns false.
     */
    public boolean setLocationOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            if (client.isStarted())
                client.stop();
            client.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    /** 默认定位参数 : 百度经纬度坐标, 单次定位, 使用GPS */
    public LocationClientOption getDefaultLocationClientOption() {
        // Builds the option only on first use and then returns the same object, so changes made to
        // the returned option are shared by every later caller.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setCoorType(Utils.CoorType_BD09LL);
            mOption.setScanSpan(0);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    public void start() {
        synchronized (objLock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
