/*
 * Instances come only from ALiPayBuilder, which carries no settings. toALiPay logs the order
 * string, then on the activity's UI thread shows a failure toast and posts PayResultEvent(false)
 * to the default EventBus for its subscribers.
 */
package com.valvifen.android.resource.utility.payment;

import android.app.Activity;
import android.widget.Toast;

import com.valvifen.android.resource.event.PayResultEvent;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付宝支付 : 支付SDK不可用, 订单一律未支付, 以支付结果事件(失败)回报
 */
public class AliPayUtils {

    private static final Logger logger = LoggerFactory.getLogger(AliPayUtils.class);

    private AliPayUtils(ALiPayBuilder builder) {
    }

    /**
     * @param activity  发起支付的界面
     * @param orderInfo 服务器签好的订单串
     */
    public void toALiPay(final Activity activity, String orderInfo) {
        logger.info("alipay order : " + orderInfo);
        // runOnUiThread runs at once when called on the UI thread and posts otherwise, so the
        // event may arrive before or after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new PayResultEvent(false));
            }
        });
    }

    public static class ALiPayBuilder {

        public AliPayUtils build() {
            return new AliPayUtils(this);
        }
    }
}
