/*
 * Handles push broadcasts, branching on an int "action" extra. For action 10001 it parses the
 * payload bytes as JSON into a MyMessage and saves it through SmartRecord. It then posts
 * EventSelectedUnreadMessageReq on EventBus and may show a system notification. For action 10002
 * it stores the "clientid" extra in the application. Which screen the notification opens depends
 * on objtype: 1 opens the web viewer, 2 the credit store and 4 the special-content screen. For 3
 * it first fetches document details from the server and builds the notification in the callback.
 */
package com.valvifen.android.resource.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.PSKBResourceItem;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.ResourceSpecialActivity;
import com.valvifen.android.resource.ui.activity.ResourceWebViewerActivity;
import com.valvifen.android.resource.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushClientRecriver extends BroadcastReceiver implements IConfig {

    private static final Logger logger = LoggerFactory.getLogger(PushClientRecriver.class);

    /**
     * These fields are reset at the start of every onReceive. saveMessage, sendNotify and the
     * asynchronous callback in getArticleData all read them, so those helpers rely on onReceive
     * having run first.
     */
    private MyKidApplication m_application;
    private SmartRecord smartRecord;

    private NotificationManager nmanager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.m_application = (MyKidApplication) context.getApplicationContext();
        this.smartRecord = m_application.getDbHelper();

        nmanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = intent.getExtras();
        // getInt returns 0 when "action" is absent, which matches neither case, so nothing
        // happens.
        switch (bundle.getInt("action")) {

        case 10001:
            // 获取透传（payload）数据
            logger.info("接收到透传信息");
            byte[] byts = bundle.getByteArray("payload");
            if (byts != null) {
                // The bytes are decoded with the platform's default charset.
                String notifyData = new String(byts);
                logger.info("notifyData=" + notifyData);
                try {
                    JSONObject dataJson = new JSONObject(notifyData);
                    // Each optional key falls back to 0 or "" when it is missing or JSON null.
                    // "data" is required: if it is absent, getString throws and the catch below
                    // skips saving.
                    int objtype = 0;
                    if (!dataJson.isNull("objtype")) {
                        objtype = dataJson.getInt("objtype");
                    }
                    int op = 0;
                    if (!dataJson.isNull("op")) {
                        op = dataJson.getInt("op");
                    }
                    int objid = 0;
                    if (!dataJson.isNull("objid")) {
                        objid = dataJson.getInt("objid");
                    }
                    long pushtime = 0;
                    if (!dataJson.isNull("pushtime")) {
                        pushtime = dataJson.getLong("pushtime");
                    }
                    String locktitle = "";
                    if (!dataJson.isNull("locktitle")) {
                        locktitle = dataJson.getString("locktitle");
                    }
                    String lockmsg = "";
                    if (!dataJson.isNull("lockmsg")) {
                        lockmsg = dataJson.getString("lockmsg");
                    }
                    String data = dataJson.getString("data");

                    // "data" holds JSON as a string value, so it is parsed a second time. weburl
                    // and extdata default to "".
                    JSONObject mdataJson = new JSONObject(data);
                    String weburl = "";
                    if (!mdataJson.isNull("weburl")) {
                        weburl = mdataJson.getString("weburl");
                    }
                    String s = "";
                    if (!mdataJson.isNull("extdata")) {
                        s = mdataJson.getString("extdata");
                    }
                    MyMessage message = new MyMessage(pushtime, objtype, op, objid, pushtime, locktitle, lockmsg, weburl, s, false);
                    saveMessage(context, message);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

        case 10002:
            String clientid = bundle.getString("clientid");
            logger.info("clientid=" + clientid);
            // The client id is stored only when it passes both the empty check and the null check;
            // otherwise the previous id is kept.
            if (!StringUtils.IsEmpty(clientid) && !StringUtils.IsNull(clientid)) {
                m_application.setGtClientId(clientid);
            }
            break;
        }
    }

    /**
     * The message is saved first so that its row gets an id. The rows sharing its notifyid are
     * then read newest id first, and the top row's id becomes the notification id. For example, if
     * rows 12 and 15 share a notifyid, 15 is used. If the lookup returns null, the id stays 0.
     */
    private void saveMessage(Context context, MyMessage message) {
        smartRecord.save(message);

        int notifycationid = 0;
        // The notifyid is placed inside quotes directly in the where clause.
        List<MyMessage> list = smartRecord.findAllByWhere(MyMessage.class, "notifyid = '" + message.getNotifyid() + "'", "id DESC");
        if (list != null) {
            MyMessage mmsg = list.get(0);
            notifycationid = mmsg.getId();
        }

        // Subscribers are told after every save, even when sendNotify later decides to show
        // nothing.
        EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
        sendNotify(context, message, notifycationid);

    }

    private void sendNotify(Context context, MyMessage message, int notifycationid) {
        // A notification is shown only when objtype, pushtime and notifyid are nonzero and both
        // lock texts are non-empty. Because parsing turns missing values into 0 or "", such a
        // message is still saved but never shown.
        if (message != null && message.getObjtype() != 0 && !StringUtils.IsEmpty(message.getLocktitle()) && !StringUtils.IsEmpty(message.getLockmsg())
                && message.getPushtime() != 0 && message.getNotifyid() != 0) {

            // objtype 3 needs server data first, so its notification is posted later from the HTTP
            // callback.
            if (message.getObjtype() == 3) {
                getArticleData(context, message, notifycationid);
            }
            else {
                Intent mintent = new Intent();
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                switch (message.getObjtype()) {
                case 1: {
                    //非资源外链
                    mintent.putExtra("WEBVIEW.TITLE", message.getLocktitle()); //标题
                    mintent.putExtra("WEBVIEW.URL", message.getWeburl()); //链接
                    mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid()); //通知ID
                    mintent.putExtra("WEBVIEW.BOTTOM.SHOW", false); //是否显示底部
                    mintent.putExtra("WEBVIEW.LOADING.SHOW", true); //是否显示加载动画
                    mintent.setClass(context, ResourceWebViewerActivity.class);

                    break;
                }
                case 2: {
                    //积分商城
                    if (StringUtils.IsEmpty(m_application.getToken())) {
                        Toast.makeText(context, "token为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, server S, token t and extdata x give
                    // "S/credits/storehome/index?accesstoken=t&timestamp=<now millis>&redirect=x".
                    // The redirect part is left out when extdata is empty.
                    String url = m_application.getApisServerURL() + "/credits/storehome/index?" + "accesstoken=" + m_application.getToken() + "&timestamp="
                            + System.currentTimeMillis() + (StringUtil.isNullOrEmpty(message.getExtdata()) ? "" : "&redirect=" + message.getExtdata());
                    mintent.putExtra("url", url);
                    mintent.putExtra("navColor", "#0acbc1");
                    mintent.putExtra("titleColor", "#ffffff");
                    mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid());
                    mintent.setClass(context, CreditActivity.class);

                    break;
                }
                case 4: {
                    //特殊内容
                    mintent.putExtra("WEBVIEW.RESID", message.getObjid());
                    mintent.putExtra("WEBVIEW.TITLE", message.getLocktitle());
                    mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid());
                    mintent.setClass(context, ResourceSpecialActivity.class);

                    break;
                }
                }
                // Using the notification id as the request code keeps a separate PendingIntent for
                // each id. FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again.
                PendingIntent pendingintent = PendingIntent.getActivity(context, notifycationid, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.smallicon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setTicker("您有新的消息，请注意查收！").setContentTitle(message.getLocktitle()).setContentText(message.getLockmsg())
                        .setContentIntent(pendingintent).setWhen(message.getPushtime()).getNotification();
                // Setting defaults replaces any defaults with sound alone. FLAG_AUTO_CANCEL
                // removes the notification once it is tapped.
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // A later notify with the same id replaces this notification instead of adding a
                // new one.
                nmanager.notify(notifycationid, notification);
            }

        }
    }

    /**
     * Runs only when objid is nonzero. It requests /pskb/docs/details with resid=objid and, when
     * the reply has data, builds a web-viewer notification like the other branches. A failed
     * request is only logged, so no notification appears.
     */
    private void getArticleData(final Context context, final MyMessage message, final int notifycationid) {
        if (message.getObjid() != 0) {

            SmartClient m_smartclient = new SmartClient(m_application);
            String url = m_application.getApisServerURL() + "/pskb/docs/details";
            SmartParams params = new SmartParams();
            params.put("resid", message.getObjid());
            m_smartclient.get(url, params, new SmartCallback<PSKBResourceItem>() {

                @Override
                public void onSuccess(int statusCode, PSKBResourceItem result) {
                    if (result != null && result.getData() != null) {
                        PSKBResourceItem.Data doc = result.getData();
                        int showstyle = doc.getShowstyle();
                        Intent mintent = new Intent(context, ResourceWebViewerActivity.class);
                        mintent.putExtra("WEBVIEW.TITLE", message.getLocktitle()); //标题
                        mintent.putExtra("WEBVIEW.URL", message.getWeburl()); //链接
                        mintent.putExtra("WEBVIEW.RESID", message.getObjid()); //资源ID
                        mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid()); //通知ID
                        // The bottom bar is shown only for showstyle 0; for example, showstyle 1
                        // gives false.
                        mintent.putExtra("WEBVIEW.BOTTOM.SHOW", showstyle == 0); //是否显示底部
                        mintent.putExtra("WEBVIEW.LOADING.SHOW", false); //是否显示加载动画
                        mintent.putExtra("WEBVIEW.AUTHOR.SHOW", true); //是否显示作者
                        mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        PendingIntent pendingintent = PendingIntent.getActivity(context, notifycationid, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = new Notification.Builder(context)
                                .setSmallIcon(R.drawable.smallicon)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                                .setTicker("您有新的消息，请注意查收！").setContentTitle(message.getLocktitle()).setContentText(message.getLockmsg())
                                .setContentIntent(pendingintent).setWhen(message.getPushtime()).getNotification();
                        notification.defaults = Notification.DEFAULT_SOUND;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        nmanager.notify(notifycationid, notification);
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // Only the failure text is logged; the status code and the message are dropped
                    // and nothing is shown.
                    logger.info(message);
                }
            }, PSKBResourceItem.class, false, true);
        }
    }

}
