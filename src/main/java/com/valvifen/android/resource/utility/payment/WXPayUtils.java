/*
 * Collects seven string parameters through WXPayBuilder. When toWXPayNotSign is called, it logs
 * the app id and prepay id, then on the main thread shows a failure toast and posts
 * PayResultEvent(false) to the default EventBus.
 */
package com.valvifen.android.resource.utility.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valvifen.android.resource.event.PayResultEvent;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信支付 : 支付SDK不可用, 订单一律未支付, 以支付结果事件(失败)回报
 */
public class WXPayUtils {

    private static final Logger logger = LoggerFactory.getLogger(WXPayUtils.class);

    private WXPayBuilder builder;

    private WXPayUtils(WXPayBuilder builder) {
        // Keeps the builder itself rather than a copy, so setter calls made on it after build
        // still change what is logged.
        this.builder = builder;
    }

    /** 以服务器签名的参数发起支付 */
    public void toWXPayNotSign(final Context context) {
        logger.info("wxpay appid=" + builder.appId + ", prepayid=" + builder.prepayId);
        // Always posted to the main looper, even when called from it, so the toast and event come
        // after this method returns; the method can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new PayResultEvent(false));
            }
        });
    }

    /**
     * Each setter returns the builder for chaining; fields left unset stay null and appear as null
     * in the log line.
     */
    public static class WXPayBuilder {

        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public WXPayUtils build() {
            return new WXPayUtils(this);
        }

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }
    }
}
