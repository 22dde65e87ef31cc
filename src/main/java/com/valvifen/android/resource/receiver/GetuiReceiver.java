/*
 * Receives broadcasts from the push SDK and re-broadcasts their contents inside the app. The
 * integer extra "action" picks the case. 10001 carries a pushed message, which is acknowledged to
 * the SDK and, if its payload is non-empty, forwarded as GETUI_ACTION_GETMSG. 10002 carries a
 * client id, forwarded as GETUI_ACTION_GETCID when non-empty. Other actions are only logged.
 */
package com.valvifen.android.resource.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.zuv.lang.StringUtils;

import com.igexin.sdk.PushManager;
import com.valvifen.android.resource.MainerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetuiReceiver extends BroadcastReceiver implements MainerConfig {
	private static final Logger logger = LoggerFactory.getLogger(GetuiReceiver.class);

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String actionname = intent.getAction();
		final String datastring = intent.getDataString();
		logger.info("Action : {}, Data : {}", actionname, datastring);
		Bundle bundle = intent.getExtras();
		int getuiaction = bundle.getInt("action");
		switch (getuiaction) {
		case 10001:
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String msgid = bundle.getString("messageid");
			byte[] payload = bundle.getByteArray("payload");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, msgid, 90001);
			// Decodes with the platform default charset; a missing payload becomes an empty
			// string, which skips the rebroadcast.
			String data = (payload != null) ? new String(payload) : "";
			logger.info("Getui MsgData : appid=" + appid + ",data=" + data + " (" + result + ")");
			if (StringUtils.NotEmpty(data)) {
				Intent intent_msg = new Intent("GETUI_ACTION_GETMSG");
				intent_msg.putExtra("_appid_", appid);
				intent_msg.putExtra("_data_", data);
				// Limits delivery of the forwarded intent to this app's own package.
				intent_msg.setPackage(context.getPackageName());
				context.sendBroadcast(intent_msg);
			}
			break;
		case 10002:
			String clientid = bundle.getString("clientid");
			logger.info("Getui ClientId : clientid=" + clientid);
			if (StringUtils.NotEmpty(clientid)) {
				Intent intent_cid = new Intent("GETUI_ACTION_GETCID");
				intent_cid.putExtra("_cid_", clientid);
				intent_cid.setPackage(context.getPackageName());
				context.sendBroadcast(intent_cid);
			}
			break;
		default:
			logger.info("Getui Receive : action=" + getuiaction);
			break;
		}
	}
}
