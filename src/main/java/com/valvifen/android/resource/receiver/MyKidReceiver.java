package com.valvifen.android.resource.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cc.zuv.android.manager.SrvMan;

import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.service.MyKidService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts MyKidService on its own message action, on boot completion, on user unlock and on
 * connectivity changes.
 */
public class MyKidReceiver extends BroadcastReceiver implements MyKidConfig {

    private static final Logger logger = LoggerFactory.getLogger(MyKidReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionname = intent.getAction();
        if ("com.valvifen.android.resource.action.message".equals(actionname)
                || Intent.ACTION_BOOT_COMPLETED.equals(actionname)
                || Intent.ACTION_USER_PRESENT.equals(actionname)
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(actionname)) {
            SrvMan srvman = new SrvMan(context);
            // The running state is only logged. A start is tried every time, and starting a
            // service that is already running delivers the intent to it again rather than creating
            // a second instance.
            boolean is_deamon_run = srvman.isServiceRunning(MyKidService.class.getName());
            logger.info(context.getPackageName() + "/" + actionname + ":" + is_deamon_run);
            // The intent always carries the message action, so the service sees the same action
            // whichever broadcast triggered it.
            try {
                context.startService(new Intent("com.valvifen.android.resource.action.message", null, context, MyKidService.class));
            } catch (IllegalStateException e) {
                // From Android O on, the system refuses to start a service while the app is in
                // the background; the receiver then only logs it.
                logger.error(e.getMessage(), e);
            }
        }
    }
}
