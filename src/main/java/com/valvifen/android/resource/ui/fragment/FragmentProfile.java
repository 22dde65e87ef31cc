/*
 * Builds the profile tab: a ListView with a header holding the avatar, name and edit icon,
 * followed by menu rows that differ depending on whether the user is logged in locally or through
 * a third-party platform. onCreateView registers with EventBus, reads the cached user and builds
 * the views, and showUI fills the list; onActivityCreated then asks for the unread-message flag by
 * posting an event. To change the avatar, a dialog activity is opened with a generated id; the
 * upload result comes back as an event matched against that id and is then posted to the user API.
 * A profile-notify event re-fetches the credit count and share URL. Share outcomes and QR-code
 * download results reach handleMessage through UIHandler, keyed by arg1 codes.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.imagemask.CircleImageView;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChatManager;
import com.valvifen.android.common.EventIdRender;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventUploadFileRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartFileCallback;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.FragmentProfileAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EventNotifyProfile;
import com.valvifen.android.resource.persist.ItemProfile;
import com.valvifen.android.resource.response.ResourcePostersLasest;
import com.valvifen.android.resource.response.UserInfo;
import com.valvifen.android.resource.ui.activity.ChatActivity;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.ProfileChangeLogoDialogActivity;
import com.valvifen.android.resource.ui.activity.ProfileDownloadActivity;
import com.valvifen.android.resource.ui.activity.ProfileEditInfoActivity;
import com.valvifen.android.resource.ui.activity.ProfileMyArticleAcivity;
import com.valvifen.android.resource.ui.activity.ProfileMyIntegralAcivity;
import com.valvifen.android.resource.ui.activity.ProfileMyMessageActivity;
import com.valvifen.android.resource.ui.activity.ProfileMySubscriptionActivity;
import com.valvifen.android.resource.ui.activity.ProfileSettingActivity;
import com.valvifen.android.resource.ui.activity.UserLogonActivity;
import com.valvifen.android.resource.util.ShareUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements PlatformActionListener to receive share outcomes and Handler.Callback so that
 * outcomes and download results posted from callbacks are turned into toasts in handleMessage.
 */
public class FragmentProfile extends UBaseFragment implements PlatformActionListener, Handler.Callback, IConfig {
	private final static Logger logger = LoggerFactory.getLogger(FragmentProfile.class);
	/**
	 * Passed to proc_shareapp: a tap on the share row opens the share panel, while a long press
	 * saves the QR code instead.
	 */
	private final static int OPT_CLICK = 1;
	private final static int OPT_LONG_CLICK = 2;
	/**
	 * Request code for the edit-info activity; onActivityResult reads a nickname only for this
	 * code.
	 */
	private static final int INTERESTED_NICK = 2082;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	/**
	 * Rebuilt by getItemList and handed to the adapter; the event handlers change entries in place
	 * and then call notifyDataSetChanged.
	 */
	private ArrayList<ItemProfile> itemlist;
	private FragmentProfileAdapter adapter;
	private ListView mlv_profile;
	private CircleImageView mci_headportrait;
	private ImageView miv_edit;
	private TextView mtv_profilename;

	private User m_user;
	/**
	 * Set when the avatar is tapped and passed to the change-logo dialog; upload results are
	 * applied as the new logo only when their event id equals it. It stays empty until the first
	 * tap.
	 */
	private String mylogoid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View newsLayout = inflater.inflate(R.layout.fragment_profile, container, false);
		// Paired with the unregister in onDestroy; the onEventMainThread methods below are only
		// called while registered.
		EventBus.getDefault().register(this);
		m_application = (MyKidApplication) getActivity().getApplication();
		m_user = m_application.getUser_2();
		m_smartclient = new SmartClient(m_application);

		// ShareSDK is initialised here, before any share panel can be opened from the list.
		ShareSDK.initSDK(getActivity());

		// The order matters: the header is inflated against mlv_profile, so the list must be found
		// first.
		initView(newsLayout);
		// The header must exist before the listeners are set on its views and before showUI sets
		// the adapter and writes the name text.
		addHeadView(inflater);
		setOnclickListener();

		showUI();

		return newsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		setCenterTitle(R.string.profile);
		// The reply arrives as EventSelectedUnreadMessageRes and marks the My Message row.
		EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
	}

	private void initView(View newsLayout) {
		mlv_profile = (ListView) newsLayout.findViewById(R.id.lv_profile);
	}

	private void addHeadView(LayoutInflater inflater) {
		// Passing the ListView as parent with attach false gives the header ListView layout params
		// without attaching it; addHeaderView attaches it instead.
		View view = inflater.inflate(R.layout.head_profilefragment, mlv_profile, false);
		mci_headportrait = (CircleImageView) view.findViewById(R.id.ci_profile_headportrait);
		mtv_profilename = (TextView) view.findViewById(R.id.tv_profile_name);
		miv_edit = (ImageView) view.findViewById(R.id.iv_edit);
		mlv_profile.addHeaderView(view);
	}

	private void setOnclickListener() {
		mci_headportrait.setOnClickListener(onClickListener);
		mtv_profilename.setOnClickListener(onClickListener);
		miv_edit.setOnClickListener(onClickListener);
		mlv_profile.setOnItemClickListener(onItemClickListener);
		mlv_profile.setOnItemLongClickListener(onItemLongClickListener);
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private void showUI() {

		imageLoader = ImageLoader.getInstance();
		// The same placeholder drawable is shown while loading, for an empty URI and on failure;
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_logon_usernull) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.ic_logon_usernull) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.ic_logon_usernull) // 加载失败时的图片
				.cacheInMemory(true) // 启用内存缓存
				.cacheOnDisk(true).build();

		// A local login and a third-party login both count as logged in. itemlist must be built
		// before the adapter wraps it.
		getItemList(m_application.isUserLogined() || m_application.isThirdLogined());
		adapter = new FragmentProfileAdapter(getActivity(), itemlist);
		mlv_profile.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause so analytics records
		// time spent on this tab.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Fills the itemlist field and returns it. The logged-in menu has 19 entries and the
	 * logged-out menu has 13. Rows of type line and empty carry no icon or target and are skipped
	 * by the click handler; the other ShowType values go to the adapter as they stand.
	 */
	private ArrayList<ItemProfile> getItemList(boolean logined) {
		itemlist = new ArrayList<ItemProfile>();
		if (logined) {

			itemlist.add(new ItemProfile(R.drawable.icon_profile_mymessage, getString(R.string.seting_mymessage), false,
					0, ProfileMyMessageActivity.class, ItemProfile.ShowType.top));
			itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_download, getString(R.string.seting_mydownload),
					false, 0, ProfileDownloadActivity.class, ItemProfile.ShowType.buttom));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_myarticle, getString(R.string.profile_myarticle),
					false, 0, ProfileMyArticleAcivity.class, ItemProfile.ShowType.top));
			itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_mysubs, getString(R.string.profile_mysubscription),
					false, 0, ProfileMySubscriptionActivity.class, ItemProfile.ShowType.buttom));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			// The score comes from the cached user, or 0 if there is none; proc_load_user_info
			// later overwrites it with the server value.
			itemlist.add(new ItemProfile(R.drawable.icon_profile_myscore, getString(R.string.profile_myintegral), false,
					m_user != null ? m_user.getCreditcnt() : 0, ProfileMyIntegralAcivity.class,
					ItemProfile.ShowType.top));
			itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_store, getString(R.string.profile_integralshop),
					false, 0, CreditActivity.class, ItemProfile.ShowType.middle));
			itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
			// This row holds CreditActivity as its class, but the click handler matches its name
			// and calls proc_start_hotactive instead.
			itemlist.add(new ItemProfile(R.drawable.icon_profile_hot, getString(R.string.profile_hotactivity), false, 0,
					CreditActivity.class, ItemProfile.ShowType.buttom));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_feedback, getString(R.string.seting_feedback), false, 0,
					ChatActivity.class, ItemProfile.ShowType.top));
			itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
			// The share row has no start class; a click is routed by its name and a long press by
			// its icon, so it never reaches startActivity.
			itemlist.add(new ItemProfile(R.drawable.icon_profile_share, getString(R.string.seting_myshareapp), false,
					0, null, ItemProfile.ShowType.buttom));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_setting, getString(R.string.setting), false, 0,
					ProfileSettingActivity.class, ItemProfile.ShowType.all));
			// Only the logged-in branch draws the avatar and name; the logged-out branch instead
			// sets the placeholder text meaning "tap to log in".
			showHeadPortrait();
		} else {
			itemlist.add(new ItemProfile(R.drawable.icon_profile_mymessage, getString(R.string.seting_mymessage), false,
					0, ProfileMyMessageActivity.class, ItemProfile.ShowType.all));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_store, getString(R.string.profile_integralshop),
					false, 0, CreditActivity.class, ItemProfile.ShowType.top));
			itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_hot, getString(R.string.profile_hotactivity), false, 0,
					CreditActivity.class, ItemProfile.ShowType.buttom));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_mysubs, getString(R.string.profile_mysubscription),
					false, 0, ProfileMySubscriptionActivity.class, ItemProfile.ShowType.all));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_feedback, getString(R.string.seting_feedback), false, 0,
					ChatActivity.class, ItemProfile.ShowType.top));
			itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_share, getString(R.string.seting_myshareapp), false,
					0, null, ItemProfile.ShowType.buttom));

			itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
			itemlist.add(new ItemProfile(R.drawable.icon_profile_setting, getString(R.string.setting), false, 0,
					ProfileSettingActivity.class, ItemProfile.ShowType.all));
			mtv_profilename.setText("点击登录");
		}
		return itemlist;
	}

	/**
	 * 设置头像, 图像的处理
	 */
	private void showHeadPortrait() {
		// The header's diameter in pixels is used for both the width and the height when building
		// the logo file URL.
		int user_logo_width_height = getActivity().getResources().getDimensionPixelSize(R.dimen.headportrait_diameter);
		// The user is re-read from the application so that a copy saved by sendHeadPortrait is
		// what gets drawn.
		m_user = m_application.getUser_2();

		if (m_user != null) {

			// A drawable URI is the fallback when the user has no logo URL; otherwise the URL
			// comes from getFileURL.
			String mylogo = "drawable://2130837719";
			if (StringUtils.NotEmpty(m_user.getUserLogoURL())) {
				mylogo = m_application.getFileURL(m_user.getUserLogoURL(), 1, user_logo_width_height,
						user_logo_width_height);
			}

			imageLoader.displayImage(mylogo, mci_headportrait, options);

			if(m_user!=null ) {
				// Shows the nickname when it is non-empty and falls back to the account name
				// otherwise.
				mtv_profilename.setText(!TextUtils.isEmpty(m_user.getUserNickName()) ? m_user.getUserNickName():m_user.getUserAccount());
				miv_edit.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Triggered whenever profile data should be refreshed; it re-fetches the credit count and
	 * share URL from the server.
	 */
	public void onEventMainThread(EventNotifyProfile res) {
		logger.info("更新用户信息");
		proc_load_user_info();
	};
	/**
	 * On result code 1, the handler keeps the value of the last map entry iterated, so a one-entry
	 * map such as {logo=a.jpg} yields "a.jpg". That value is sent as the new logo only if the
	 * event id matches mylogoid and a user is cached.
	 */
	public void onEventMainThread(EventUploadFileRes res) {
		if (res.getResultCode() == 1) {
			if (m_user != null && res.getEventId().equals(mylogoid)) {
				Map<String, String> map = res.getFileMap();
				String userLogoURL = "";
				for (Map.Entry<String, String> entry : map.entrySet()) {
					userLogoURL = entry.getValue();
				}
				sendHeadPortrait(userLogoURL);
			}
		} else if (res.getResultCode() == 0 || res.getEventId().equals(mylogoid)) {
			Toast.makeText(getActivity(), "头像发送失败:" + res.getResultMsg(), Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * Matches the My Message row by its localised name and copies the unread flag into it, only
	 * when the result code is 1.
	 */
	public void onEventMainThread(EventSelectedUnreadMessageRes res) {
		int code = res.getResultCode();
		boolean unread = res.isUnreadmessage();
		if (code == 1) {
			for (ItemProfile itemProfile : itemlist) {
				if (!StringUtil.isNullOrEmpty(itemProfile.getItemName())) {
					if (getString(R.string.seting_mymessage).equals(itemProfile.getItemName())) {
						itemProfile.setUnRead(unread);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Posts to the user's endpoint with an empty nickname and the uploaded file reference as
	 * iconfile. On success it updates the cached user, saves it in the application and redraws the
	 * header. The caller guarantees that m_user is non-null.
	 */
	private void sendHeadPortrait(final String userLogoURL) {
		String url = m_application.getApisServerURL() + "/um/users/" + m_user.getUserId();
		SmartParams params = new SmartParams();
		params.put("nickname", "");
		params.put("iconfile", userLogoURL);

		m_smartclient.post(url, params, new SmartCallback<Result>() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				logger.error("sendHeadPortrait failure : " + errorNo + "," + strMsg);

				// Error 1006 shows no toast, and no toast is shown once the fragment has no
				// activity.
				if (errorNo != 1006 && getActivity() != null) {
					Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.error("sendHeadPortrait onSuccess : " + statusCode + "," + result);
				// The URL is written to the cached user and saved before showHeadPortrait runs,
				// because that method re-reads the user from the application.
				m_user.setUserLogoURL(userLogoURL);
				m_application.setUser(m_user);
				Toast.makeText(getActivity(), "头像修改成功", Toast.LENGTH_SHORT).show();
				showHeadPortrait();
			}

		}, Result.class);
	}

	/**
	 * ListView的点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header was added without data, so position 0 yields null and the null check
			// ignores it.
			Object obj = parent.getItemAtPosition(position);
			if (obj != null) {

				ItemProfile items = (ItemProfile) obj;
				 if(items!=null&&items.getType()!=ItemProfile.ShowType.empty&&items.getType()!=ItemProfile.ShowType.line) {
					  // Rows are routed by comparing their names with the localised strings, so
					  // these names act as keys. Store and hot activity open web pages carrying
					  // the token instead of launching the row's class.
					  if (getString(R.string.profile_integralshop).equals(items.getItemName())) {
						  proc_start_store();
					  } else if (getString(R.string.profile_hotactivity).equals(items.getItemName())) {
						  proc_start_hotactive();
					} else if (getString(R.string.seting_myshareapp).equals(items.getItemName())) {
						proc_shareapp(OPT_CLICK);
					} else if (getString(R.string.seting_feedback).equals(items.getItemName())) {
						// The chat screen opens only while the chat connection is up, and the chat
						// id from the application is passed as "userId"; otherwise a toast asks
						// the user to check the network and log in again.
						if (EMChatManager.getInstance().isConnected()) {
							startActivity(new Intent(getActivity(), items.getStartclass()).putExtra("userId",
									m_application.getHuanxin_config()));
						} else {
				Toast.makeText(getActivity(), "请检查网络设置并重新登录", Toast.LENGTH_SHORT) .show();
			}

			} else {
				// Every remaining row starts the activity class it was built with.
				startActivity(new Intent(getActivity(), items.getStartclass()));
			}
				 }
			}
		}
	};
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = parent.getItemAtPosition(position);
			if (obj != null) {

				ItemProfile item_share = (ItemProfile) obj;
				// The share row is recognised by its icon resource rather than its name. Returning
				// true for every row consumes the long press, so no click follows it.
				if (item_share.getIamegResid() == R.drawable.icon_profile_share) {
					proc_shareapp(OPT_LONG_CLICK);
				}

			}
			return true;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ci_profile_headportrait:
				// Header taps from a user who is not logged in go to the login screen instead.
				if (!m_application.isUserLogined()&&!m_application.isThirdLogined()) {
					startActivity(new Intent(getActivity(), UserLogonActivity.class));
				} else {
					Intent intent_headportrait = new Intent();
					// A fresh id is generated for each tap, so later upload results are matched
					// against the most recent dialog only.
					mylogoid = String.valueOf(EventIdRender.render());
					intent_headportrait.putExtra("mylogoid", mylogoid);
					intent_headportrait.setClass(getActivity(), ProfileChangeLogoDialogActivity.class);
					startActivity(intent_headportrait);
				}
				break;
			case R.id.tv_profile_name:
			case R.id.iv_edit:
				if (!m_application.isUserLogined()&&!m_application.isThirdLogined()) {
					startActivity(new Intent(getActivity(), UserLogonActivity.class));
				} else {
					Intent nickintent = new Intent(getActivity(), ProfileEditInfoActivity.class);
					// Started for a result; a RESULT_OK reply carries a "nickname" extra that
					// onActivityResult writes into the header.
					startActivityForResult(nickintent, INTERESTED_NICK);
				}
				break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case INTERESTED_NICK:
			if (resultCode == Activity.RESULT_OK) {
				String nickname = data.getStringExtra("nickname");
				// Only the header text changes here; the cached user object is not updated.
				mtv_profilename.setText(nickname);
			}
			break;
		}

	}

	/**
	 * 处理分享事件
	 */
	private void proc_shareapp(int opt) {
		String share_title = "一款风靡幼师圈的手机应用";
		String share_content = "还不知道其他幼师都改用什么神器来快速提升能力？赶快下载看看吧，不然你就out了！";
		String share_img = "http://www.app-site.example/img/logo.png";
		// The share URL comes from the cached user, which proc_load_user_info refreshes; m_user
		// must be non-null when this runs.
		String share_url = m_user.getAppshareurl();
		logger.info("share url=" + share_url);
		if (opt == OPT_CLICK) {
			// The fragment itself is passed in, matching its role as the PlatformActionListener
			// whose callbacks post the share outcome codes.
			ShareUtil.showShare(this, getActivity(), share_title, share_url, share_content, share_img, share_url, "", "幼师宝典",
					"http://www.app-site.example");
		} else if (opt == OPT_LONG_CLICK) {
			proc_downloadQcode();
		}
	}

	/**
	 * Saves the user's QR-code file under DCIM/Camera on external storage, using its server file
	 * name. It does nothing when there is no user or no file name. The download runs on a new
	 * thread, and the result is posted as arg1 1123 or 1124 to handleMessage.
	 */
	private void proc_downloadQcode() {
		User user = m_application.getUser_2();
		if (user != null && !StringUtil.isNullOrEmpty(user.getQrcodefile())) {
			logger.info("二维码下载:");
			final String fileName = user.getQrcodefile();
			final String fileUrl = m_application.getFileURL(fileName);
			// The file keeps the server's file name, so a repeat download targets the same path.
			final String filePath = Environment.getExternalStorageDirectory() + File.separator + "DCIM/Camera" + File.separator + fileName;

			logger.info("fileUrl=" + fileUrl);
			logger.info("filePath=" + filePath);

			new Thread(new Runnable() {
				@Override
				public void run() {
					m_smartclient.file(fileUrl, new File(filePath), new SmartFileCallback() {
						@Override
						public void onSuccess(File result) {
							logger.info("下载成功");

							Message msg = new Message();
							msg.arg1 = 1123;
							UIHandler.sendMessage(msg, FragmentProfile.this);
						}

						@Override
						public void onProgress(long size) {}

						@Override
						public void onLength(long total) {}

						@Override
						public void onFailure(String message) {
							logger.info("下载失败:" + message);

							Message msg = new Message();
							msg.arg1 = 1124;
							UIHandler.sendMessage(msg, FragmentProfile.this);
						}
					}, false);
				}
			}).start();
		}
	}



	private void proc_start_store() {

		// The URL carries the access token and the current time in milliseconds, and it is opened
		// in CreditActivity with fixed navigation and title colours.
		String url = m_application.getApisServerURL() + "/credits/storehome/index" + "?accesstoken="
				+ m_application.getToken() + "&timestamp=" + System.currentTimeMillis();

		Intent intent = new Intent();
		intent.setClass(getActivity(), CreditActivity.class);
		intent.putExtra("navColor", "#0acbc1");
		intent.putExtra("titleColor", "#ffffff");
		intent.putExtra("url", url);
		startActivity(intent);
	}
	 private void proc_start_hotactive() {
		 
			// Builds the same kind of URL for activities and wraps it in a banner item with link
			// type 1, so the shared banner click handler decides how to open it.
			String url = m_application.getApisServerURL() + "/opact/activitys/home" + "?accesstoken=" + m_application.getToken()
					+ "&timestamp=" + System.currentTimeMillis();
			
			ResourcePostersLasest.Item item=new ResourcePostersLasest.Item();
			item.setLinktype(1);
			item.setTitle(getString(R.string.profile_hotactivity));
			item.setWeburl(url);
			ResourceClickHandler
			.proc_banner_click(getActivity(), item);
	 }
	 
	/**
	 * 更新用户信息
	 */
	private void proc_load_user_info() {
		// Issues a GET on the user endpoint with no parameters. On success it copies the share URL
		// and credit count into the cached user, saves it and updates the score row; nothing is
		// requested when no user is cached.
		m_user = m_application.getUser_2();
		if (m_user != null) {
			String url = m_application.getApisServerURL() + "/um/users/" + m_user.getUserId();
			SmartParams params = new SmartParams();
			m_smartclient.get(url, params, new SmartCallback<UserInfo>() {
				@Override
				public void onSuccess(int statusCode, UserInfo result) {
					if (result != null && result.getData() != null) {

						m_user.setAppshareurl(result.getData().getAppshareurl());
						m_user.setCreditcnt(result.getData().getCreditcnt());
						m_application.setUser(m_user);

						// Only the logged-in menu contains the integral row, so the list is
						// refreshed only in that state.
						if (m_application.isUserLogined() || m_application.isThirdLogined()) {
							if (itemlist != null && !itemlist.isEmpty()) {
								for (ItemProfile item : itemlist) {
									if (item != null && !StringUtil.isNullOrEmpty(item.getItemName())) {
										if (getString(R.string.profile_myintegral).equals(item.getItemName())) {
											item.setScoreCount(m_user.getCreditcnt());
											// The loop stops at the first row whose name matches,
											// since the integral row appears at most once.
											break;
										}
									}
								}
							}

							adapter.notifyDataSetChanged();
						}

					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					logger.info("获取用户信息失败：" + errorNo + "," + strMsg);
					// As in sendHeadPortrait, error 1006 shows no toast, and no toast is shown
					// once the fragment is detached.
					if (errorNo != 1006 && getActivity() != null) {
						Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
					}
				}
			}, UserInfo.class);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// The cases are selected only by arg1; arg2 and obj, filled in by the share callbacks, are
		// not read here.
		switch (msg.arg1) {
		case 1111: { // 失败
			Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT) .show();
		}
			break;
		case 1112: { // 取消
			Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT) .show();
		}
			break;
		case 1123: { // 下载成功
			Toast.makeText(getActivity(), "已保存分享二维码到本地相册", Toast.LENGTH_SHORT) .show();

			
			// Sends a media-scan broadcast for the Camera folder URI after a successful save.
			getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + File.separator
					+ "DCIM/Camera/")));
		}
			break;
		case 1124: { // 下载失败
			Toast.makeText(getActivity(), "保存二维码失败", Toast.LENGTH_SHORT) .show();
		}
			break;
		}
		// Returning false reports the message as not consumed.
		return false;
	}

	@Override
	public void onCancel(Platform palt, int action) {
		// 分享取消的话，需要在这里处理
		Message msg = new Message();
		// The cancel code is posted instead of handled here, so the toast is shown by
		// handleMessage rather than from the share callback.
		msg.arg1 = 1112;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// 回调信息，可以在这里获取详细的分享过程信息
		Message msg = new Message();
		// Completion is posted with code 1110, which handleMessage has no case for.
		msg.arg1 = 1110;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		// 失败的回调，arg:平台对象，arg2:动作类型（Platform.ACTION_*）
		// arg:error对象
		logger.error(t.getMessage(),t);
		// 错误后处理
		Message msg = new Message();
		// The throwable is logged above before the error code is posted for the failure toast.
		msg.arg1 = 1111;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);

	}

}
