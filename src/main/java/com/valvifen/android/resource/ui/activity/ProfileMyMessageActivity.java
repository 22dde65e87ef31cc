/*
 * Shows the messages stored in the local database as a list, newest id first, and opens a matching
 * screen when one is tapped. The base-class hooks find the views, attach the listeners, build the
 * adapter and start the first load. loadData is the one path that reads every MyMessage record and
 * swaps the rows. So each change (marking a message read, clearing all, or an unread-state reply
 * event) ends by calling it again. Tapping a row saves it as read before dispatching on its object
 * type.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.PSKBResourceItem;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的消息
 */
public class ProfileMyMessageActivity extends UBaseActivity implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(ProfileMyMessageActivity.class);

	private ListView lv_message;
	private LinearLayout ll_message;
	private MyKidApplication m_application;
	/**
	 * Holds this activity so the listener objects below can build intents and toasts with it.
	 */
	private Context context;

	private ZuvAdapter<MyMessage> adapter;

	/**
	 * Database helper taken from the application; every read, update and delete of MyMessage
	 * records goes through it.
	 */
	private SmartRecord smartRecord;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		this.init(R.layout.activity_profilemymessage);

		m_application = ((MyKidApplication) getApplication());
		smartRecord = m_application.getDbHelper();
		context = this;
	}

	@Override
	public void find() {
		lv_message = (ListView) this.findViewById(R.id.lv_message);
		ll_message = (LinearLayout) this.findViewById(R.id.ll_message_null);
	}

	@Override
	public void bind() {
		lv_message.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void rend() {
		this.setCenterTitle(R.string.seting_mymessage);
		this.setLeftImage(R.drawable.ic_main_title_back, onClickListener);
		this.setRightTitle(this.getString(R.string.classring_chear), onClickListener);

		List<MyMessage> msgList = new ArrayList<MyMessage>();

		// The adapter starts with an empty list; rows arrive only from loadData, which replaces
		// the whole list each time.
		adapter = new ZuvAdapter<MyMessage>(m_application, msgList, R.layout.item_profilemymessage) {

			@Override
			public void convert(ZuvViewHolder helper, MyMessage item, int position) {
				helper.setText(R.id.tv_message_title, item.getLocktitle());
				helper.setText(R.id.tv_message_content, item.getLockmsg());
				helper.setText(R.id.tv_message_pushtime, DateUtil.formatDateMD(item.getPushtime()));

				// Read and unread messages get different colors, set on all three text views so a
				// whole row changes together once it is marked read.
				int color = getResources().getColor(
						item.isRead() ? R.color.res_comment_list_sep : R.color.res_index_type_text_color000000);
				helper.setTextColor(R.id.tv_message_title, color);
				helper.setTextColor(R.id.tv_message_content, color);
				helper.setTextColor(R.id.tv_message_pushtime, color);
			}
		};
		lv_message.setAdapter(adapter);

		loadData();
	}

	// 加载本地消息数据
	private void loadData() {
		// The new thread only posts the work back to the UI thread, so the query, the adapter
		// update and the visibility changes all run on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ProfileMyMessageActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						List<MyMessage> list = smartRecord.findAll(MyMessage.class, "id DESC");
						adapter.replaceAll(list);
						// A null or empty result shows the empty-state layout and hides the list;
						// any non-empty result does the reverse.
						ll_message.setVisibility(list != null && list.size() > 0 ? View.GONE : View.VISIBLE);
						lv_message.setVisibility(list != null && list.size() > 0 ? View.VISIBLE : View.GONE);
					}
				});
			}
		}).start();
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.main_title_bar_right_txt:
				// Deleting before reloading means the reload finds no rows and switches to the
				// empty-state layout.
				smartRecord.deleteAll(MyMessage.class);
				loadData();

				// 清空数据后，发出通知，重置未读消息状态
				EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is marked read and saved first, so the reload after opening the target
			// screen already shows it in the read color.
			MyMessage mmsg = (MyMessage) parent.getItemAtPosition(position);
			// 点击后标记为已读
			if (!mmsg.isRead()) {
				mmsg.setRead(true);
				smartRecord.update(mmsg);
			}
			if (mmsg != null) {
				Intent intent = null;

				// Object type 3 needs a detail request before anything opens; the other types open
				// a screen at once.
				if (mmsg.getObjtype() == 3) {// 资讯
					getArticleData(mmsg);
				} else {
					switch (mmsg.getObjtype()) {
					case 1: // 1:网页，2:积分商城，3:资讯，4:专题
						// Every branch passes the message's notify id on to the screen it opens.
						intent = new Intent(context, ResourceWebViewerActivity.class);
						intent.putExtra("WEBVIEW.TITLE", mmsg.getLocktitle());
						intent.putExtra("WEBVIEW.URL", mmsg.getWeburl());
						intent.putExtra("WEBVIEW.NOTIFID", mmsg.getNotifyid());
						startActivity(intent);
						break;
					case 2:
						// Without a token the store URL cannot be built, so only the toast is
						// shown and the return also skips the reload at the end of this branch.
						if (StringUtils.IsEmpty(m_application.getToken())) {
							Toast.makeText(context, "token为空", Toast.LENGTH_SHORT).show();
							return;
						}
						// The timestamp is the current time in milliseconds, for example
						// "...&timestamp=1700000000000", so each opening builds a different URL;
						// the redirect part is added only when extdata is non-empty.
						String url = new StringBuilder()
								.append(m_application.getApisServerURL())
								.append("/credits/storehome/index")
								.append("?")
								.append("accesstoken")
								.append("=")
								.append(m_application.getToken())
								.append("&")
								.append("timestamp")
								.append("=")
								.append(System.currentTimeMillis())
								.append(
										StringUtil.isNullOrEmpty(mmsg.getExtdata()) ? ""
												: "&" + "redirect" + "=" + mmsg.getExtdata()).toString();

						Intent w_intent = new Intent(context, CreditActivity.class);
						w_intent.putExtra("url", url);
						w_intent.putExtra("navColor", "#0acbc1");
						w_intent.putExtra("titleColor", "#ffffff");
						w_intent.putExtra("WEBVIEW.NOTIFID", mmsg.getNotifyid());
						startActivity(w_intent);
						break;
					case 4: // 专题
						Intent s_intent = new Intent(context, ResourceSpecialActivity.class);
						s_intent.putExtra("WEBVIEW.RESID", mmsg.getObjid());
						s_intent.putExtra("WEBVIEW.TITLE", mmsg.getLocktitle());
						s_intent.putExtra("WEBVIEW.NOTIFID", mmsg.getNotifyid());
						startActivity(s_intent);
						break;

					}
					// Runs after types 1, 2 and 4 and after any other type, which opens nothing,
					// so the row's read color shows when the user comes back.
					loadData();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Only a result code of 1 triggers a reload; any other code leaves the list as it is.
	 */
	public void onEventMainThread(EventSelectedUnreadMessageRes res) {
		if (res.getResultCode() == 1) {
			loadData();
		}
	}

	private void getArticleData(final MyMessage mmsg) {
		// A message whose object id is 0 sends no request and opens nothing.
		if (mmsg.getObjid() != 0) {// 请求详情地址
			SmartClient m_smartclient = new SmartClient(m_application);
			String url = new StringBuilder().append(m_application.getApisServerURL()).append("/pskb/docs/details")
					.toString();

			SmartParams params = new SmartParams();
			params.put("resid", mmsg.getObjid());
			// The detail response only supplies the show style; the title, URL and ids passed to
			// the viewer come from the stored message.
			m_smartclient.get(url, params, new SmartCallback<PSKBResourceItem>() {

				@Override
				public void onSuccess(int statusCode, PSKBResourceItem result) {
					if (result != null && result.getData() != null) {
						PSKBResourceItem.Data doc = result.getData();
						int showstyle = doc.getShowstyle();
						Intent intent = null;
						intent = new Intent(ProfileMyMessageActivity.this, ResourceWebViewerActivity.class);
						intent.putExtra("WEBVIEW.TITLE", mmsg.getLocktitle());
						intent.putExtra("WEBVIEW.URL", mmsg.getWeburl());
						intent.putExtra("WEBVIEW.RESID", mmsg.getObjid());
						intent.putExtra("WEBVIEW.NOTIFID", mmsg.getNotifyid());
						// A show style of 0 turns the viewer's bottom part on; any other value
						// turns it off.
						intent.putExtra("WEBVIEW.BOTTOM.SHOW", showstyle == 0);
						intent.putExtra("WEBVIEW.LOADING.SHOW", false);
						intent.putExtra("WEBVIEW.AUTHOR.SHOW", true);

						startActivity(intent);
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.info(message);
					// Status 1006 is only logged; every other failure also shows the server
					// message in a toast.
					if (statusCode != 1006) {
						Toast.makeText(ProfileMyMessageActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}

			}, PSKBResourceItem.class);
			// This reload runs right after the request is sent, not when it answers, so the read
			// color updates even if the request fails.
			loadData();
		}
	}
}
