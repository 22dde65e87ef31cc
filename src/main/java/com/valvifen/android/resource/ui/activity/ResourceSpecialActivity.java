/*
 * Shows one topic resource: a banner image, a brief, an article count and a list of its
 * sub-documents, with bottom buttons to praise, favorite and share it. Setup runs in stages: prev
 * inflates the layout and creates the HTTP client, find and bind look up and wire the views, and
 * rend reads the intent extras, builds the list header and adapter, then calls loadData. The
 * success callback of loadData fills the shared fields data, flowerId and favoriteId. The click
 * handlers later read these fields to choose between adding and removing a favorite or praise, and
 * to build the share payload. The share payload is built on a worker thread, and both it and the
 * ShareSDK result callbacks come back through UIHandler to handleMessage, keyed by msg.arg1.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventShareStatisticsReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceCommPubRsp;
import com.valvifen.android.resource.response.PSKBResourceFavorite;
import com.valvifen.android.resource.response.ResourceSpecial;
import com.valvifen.android.resource.util.ShareUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own PlatformActionListener for share results and as its own Handler.Callback for
 * messages sent through UIHandler.
 */
public class ResourceSpecialActivity extends UBaseActivity implements IConfig, PlatformActionListener, Handler.Callback{
	private static final Logger logger = LoggerFactory.getLogger(ResourceSpecialActivity.class);

	private Context context;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private ListView lv_special;

	private TextView tv_special;
	private TextView tv_count;
	private TextView tv_praise;
	private TextView tv_favorite;
	private TextView tv_share;
	private ImageView img_special;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options_special;
	private DisplayImageOptions options_resource;
	private int image_width;
	private int image_height;
	
	private ResourceAdapter m_adapter;

	/**
	 * Server id of the current user's favorite on this resource; 0 means not favorited, and any
	 * other value is appended to the DELETE URL by proc_unfavorite.
	 */
	private int favoriteId;
	/**
	 * Server id of the user's praise comment; 0 means not praised, otherwise proc_unpraise deletes
	 * the comments entry with this id.
	 */
	private int flowerId;
	/**
	 * Assigned only in the success callback of loadData, so it stays null until a load succeeds,
	 * and proc_share does nothing while it is null.
	 */
	private ResourceSpecial.Data data;
	/**
	 * The same list instance is handed to the adapter in rend and appended to in loadData.
	 */
	private List<ResourceItem> items;
	
	/**
	 * Read by getIntentData; each keeps its default of 0 or null when the intent or the extra is
	 * missing.
	 */
	private int m_resid;
	private String m_title;
	private long m_notifyid;

	/**
	 * Maximum number of title characters used as share content.
	 */
	private final int DEFAULT_SHARE_LENGTH = 30;

	@Override
	public void prev(Bundle savedInstanceState )
	{
		super.prev(savedInstanceState);
		// ShareSDK is initialised here so that proc_share can open the share UI later.
		ShareSDK.initSDK(this);
		init(R.layout.activity_resourcespecial);
		
		context = this;
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void find() {
		lv_special = (ListView) findViewById(R.id.lv_special);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_favorite = (TextView) findViewById(R.id.tv_favorite);
		tv_share = (TextView) findViewById(R.id.tv_share);
	}

	@Override
	public void bind() {
		lv_special.setOnItemClickListener(onItemClickListener);
		tv_praise.setOnClickListener(onClickListener);
		tv_favorite.setOnClickListener(onClickListener);
		tv_share.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		getIntentData();
		
		// A nonzero notification id means the screen was opened from a stored message, which
		// openNotify marks as read.
		if (m_notifyid != 0){
			openNotify();
		}

		imageLoader = ImageLoader.getInstance();
		options_special = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_special_default)
			.showImageForEmptyUri(R.drawable.bg_special_default)
			.showImageOnFail(R.drawable.bg_special_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

		options_resource = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_favorite_null)
			.showImageForEmptyUri(R.drawable.icon_favorite_null)
			.showImageOnFail(R.drawable.icon_favorite_null)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		
		setCenterTitle(m_title);
		setLeftImage(R.drawable.ic_main_title_back, onClickListener);
		// The banner keeps a 2.5:1 ratio; a 200 px height dimension gives a 500 x 200 request,
		// which loadData passes to getFileURL.
		image_height = getResources().getDimensionPixelSize(R.dimen.resource_index_banner_height);
		image_width = (int) (image_height *2.5);

        // Inflating against a throwaway ListView gives the header layout params without attaching
        // it; it is added before setAdapter, as older ListView versions require.
        View headview = getLayoutInflater().inflate(R.layout.headview_special, new ListView(this), false);
        img_special = (ImageView) headview.findViewById(R.id.img_special);
        tv_special = (TextView) headview.findViewById(R.id.tv_special);
        tv_count = (TextView) headview.findViewById(R.id.tv_count);
        lv_special.addHeaderView(headview);
		
		items =  new ArrayList<ResourceItem>();
		// The adapter starts with an empty list, and loadData fills the same list later.
		m_adapter = new ResourceAdapter(context, m_application, options_resource, imageLoader, items, 4, true);
		lv_special.setAdapter(m_adapter);

		loadData();
	}

	@Override
	public void post() {
	}
	
	@Override
	public void destroy() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// The header was added without a data object, so tapping the banner yields null
				// and does nothing.
				if (obj != null) {
					// The header occupies list position 0, so position - 1 is the row's index in
					// the adapter's own list.
					ResourceClickHandler.setReadedColor(ResourceSpecialActivity.this, view, m_adapter, position - 1);
					ResourceItem res = (ResourceItem) obj;
					ResourceClickHandler.proc_resource_click(ResourceSpecialActivity.this, res);
				}
			}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.main_title_bar_left_txt:
					finish();
					break;
				// Both favorite and praise need either a normal or a third-party login; without
				// one, the login screen opens and no request is sent.
				case R.id.tv_favorite:
					//收藏
					if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
						startActivity(new Intent(context, UserLogonActivity.class));
					} else {
						// favoriteId, set by loadData or by an earlier toggle, decides whether
						// this click adds or removes the favorite.
						if(favoriteId == 0){
							proc_favorite();
						}else{
							proc_unfavorite();
						}
					}
					break;
				case R.id.tv_share:
					proc_share();
					break;
				case R.id.tv_praise:
					if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
						startActivity(new Intent(ResourceSpecialActivity.this, UserLogonActivity.class));
					} else {
						//点赞
						if(flowerId == 0){
							proc_praise();
						}else{
							proc_unpraise();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	private void getIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			m_resid = intent.getIntExtra("WEBVIEW.RESID", 0);
			m_title = intent.getStringExtra("WEBVIEW.TITLE");
			m_notifyid = intent.getLongExtra("WEBVIEW.NOTIFID", 0);
		}
	}
	
	private void loadData(){ 
		// In debug mode no request is made, so the header and list stay empty.
		if (m_application.isDebugMode()) {
			logger.info("debug");
		} else {
			String url = new StringBuilder()
					.append(m_application.getApisServerURL())
					.append("/pskb/docs/details")
					.toString();
			SmartParams params = new SmartParams();
			params.put("resid", m_resid);

			m_smartclient.get(url,params, new SmartCallback<ResourceSpecial>(){

				@Override
				public void onSuccess(int statusCode, ResourceSpecial result) {
					logger.info("success：" +result);
					// When result.getData() is null, nothing on screen changes.
					data = result.getData();

					if (data!=null){
						String title = data.getTitle();
						String iconfile = data.getIconfile();
						String brief = data.getBrief();
						
						// An icon path becomes a URL sized to the banner; with no icon, the
						// default background is set and no image is loaded.
						if (StringUtils.NotEmpty(iconfile) == true) {
							String filepath = m_application.getFileURL(iconfile, 1, image_width, image_height);
							imageLoader.displayImage(filepath, img_special, options_special);
						} else{
							img_special.setBackgroundResource(R.drawable.icon_default_hp);
						}
						
						if(!StringUtil.isNullOrEmpty(title)){
							setCenterTitle(title);
						}
						tv_special.setText(brief);

						//点赞
						flowerId = data.getMyflowerid();
						// A nonzero id switches the icon to its clicked state, while zero leaves
						// the icon as it is.
						if(flowerId != 0){
							setBottomIcon(tv_praise, R.drawable.icon_res_praise_click);
						}

						//收藏
						favoriteId = data.getMyfavorid();
						if(favoriteId != 0){
							setFavoriteIcon(R.drawable.icon_res_favorite_click);
						}
						

						// Each sub-document becomes one list row, and the count text is set only
						// when there is at least one; for example, 3 sub-documents put 3 into the
						// text.
						List<ResourceSpecial.Data> s_list = data.getSubdocs();
						if((s_list != null) && (s_list.size() > 0)){
							tv_count.setText("本专题共有"+s_list.size()+"篇文章");
							for(ResourceSpecial.Data m_data :s_list){
								List<String> allcats = m_data.getAllcats();
								// A row shows only the first category of a sub-document, or an
								// empty string when it has none.
								String cat = "";
								if(allcats != null && !allcats.isEmpty()){
									cat = allcats.get(0);
								}
								// The favorite flag comes from myfavorid, so any nonzero favorite
								// id marks the row as favorited.
								ResourceItem item = new ResourceItem(m_data.getResid(), cat, "", m_data.getIconfile(), m_data.getTitle(),  m_data.getUpdatetime(), m_data.getReadcnt(), m_data.getFavorcnt(), m_data.getMyfavorid() == 0 ? false : true, m_data.getWeburl(), m_data.getFormat(), m_data.getMyfavorid(), m_data.getMyflowerid(), m_data.getContent(), m_data.getShareurl(),
										m_data.getPictures(), m_data.getShowstyle(), m_data.getDoctype(), m_data.getType(),m_data.getRedirect(),
										m_data.getAuthoruserid(),m_data.getAuthorname(),m_data.getAuthordescription(),m_data.getAuthoriconfile(), m_data.isIssubscribed(), m_data.getAuthorschool());
								items.add(item);
							}
						}
						// setResources receives the list object the adapter already holds, and
						// then the list view is refreshed.
						m_adapter.setResources(items);
						m_adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.error("failure : " + statusCode + "," + message);
					// As in the other request callbacks here, status 1006 is only logged, while
					// any other failure shows the server message in a toast.
					if(statusCode != 1006){
						Toast.makeText(ResourceSpecialActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}, ResourceSpecial.class, false, true);
		}
	}

	/**
	 * 收藏资源
	 */
	private void proc_favorite() {
		String url = new StringBuilder()
				.append(m_application.getApisServerURL())
				.append("/pskb/users/favors")
				.toString();

		SmartParams params = new SmartParams();
		params.put("resid", m_resid);

		m_smartclient.post(url, params, new SmartCallback<PSKBResourceFavorite>() {
			@Override
			public void onSuccess(int statusCode, PSKBResourceFavorite result) {
				// The returned favorite id is kept so that the next click on the favorite button
				// deletes it.
				favoriteId = result.getData().getFavorid();
				logger.info("success:"+favoriteId);
				setFavoriteIcon(R.drawable.icon_res_favorite_click);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if(statusCode != 1006){
					Toast.makeText(ResourceSpecialActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, PSKBResourceFavorite.class);
	}

	/**
	 * 取消收藏
	 */
	private void proc_unfavorite(){
		// The favorite is identified by its id alone; for example, favoriteId 57 yields the favors
		// path ending in /57.
		String url = new StringBuilder()
				.append(m_application.getApisServerURL())
				.append("/pskb/users/favors")
				.append("/")
				.append(favoriteId)
				.toString();
		
		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");
				// Resetting to 0 makes the next click add the favorite again.
				favoriteId = 0;
				setFavoriteIcon(R.drawable.icon_res_favorite_normal);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if(statusCode != 1006){
					Toast.makeText(ResourceSpecialActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, Result.class);
	}

	/**
	 * 分享
	 */
	private void proc_share() {
		// Sharing is ignored until loadData has succeeded.
		if (data == null) {
			return;
		}
		// The payload is built on a worker thread, which also runs the client's headc call on
		// share_img; the finished values return to handleMessage as message 1109.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String share_title;
				// data is only set once loadData succeeds; proc_share returns before starting this
				// thread while it is still null.
				if (StringUtil.isNullOrEmpty(data.getTitle())) {
					share_title = "我的分享";
				} else {
					share_title = data.getTitle();
				}
				String share_content;
				if(StringUtil.isNullOrEmpty(share_title)){
					share_content = "";
				} else {
					// Content is the title cut to DEFAULT_SHARE_LENGTH characters: a 45-character
					// title yields its first 30, and a 12-character title is used whole.
					share_content = share_title.substring(0, DEFAULT_SHARE_LENGTH > share_title.length() ? share_title.length() : DEFAULT_SHARE_LENGTH);
				}
				String imgUrl = data.getIconfile();
				String share_img;
				if(StringUtil.isNullOrEmpty(imgUrl)){
					// A fixed logo image is used when the resource has no icon.
					share_img = "http://www.vendor.example/img/logo.png";
				} else {
					share_img = m_application.getFileURL(imgUrl);
				}

				String nextimgurl = null;
				if (StringUtils.NotEmpty(imgUrl)) {
					// headc is called only when the resource has an icon, and a non-null return
					// replaces share_img.
					nextimgurl = m_smartclient.headc(share_img,null);
				}
				if (nextimgurl != null) {
					share_img = nextimgurl;
				}
				String s;
				// A missing share URL falls back to the vendor home page.
				if (StringUtil.isNullOrEmpty(data.getShareurl())) {
					s = "http://www.vendor.example";
				} else {
					s = data.getShareurl();
				}
				String share_url = s;
				Bundle bundle = new Bundle();
				bundle.putString("share_title", share_title);
				bundle.putString("share_url", share_url);
				bundle.putString("share_content", share_content);
				bundle.putString("share_img", share_img);
				Message message = new Message();
				// 1109 tells handleMessage to open the share UI with the bundled values.
				message.arg1 = 1109;
				message.setData(bundle);
				UIHandler.sendMessage(message, ResourceSpecialActivity.this);

			}
		}).start();
	}

	private void setFavoriteIcon(int imgId){
		// Bounds must be set explicitly, because setCompoundDrawables, unlike its
		// WithIntrinsicBounds variant, draws nothing without them.
		Drawable drawable = getResources().getDrawable(imgId);
		drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tv_favorite.setCompoundDrawables(null, drawable,null,null);
	}

	/**
	 * 点赞
	 */
	private void proc_praise(){
		logger.info("点赞");
		String url = new StringBuilder()
				.append(m_application.getApisServerURL())
				.append("/pskb/docs/comments")
				.toString();

		SmartParams params = new SmartParams();
		params.put("resid", m_resid);
		// A praise is posted as an empty comment flagged isflower, and the id of that comment
		// serves as the praise id.
		params.put("content", "");
		params.put("isflower", true);

		m_smartclient.post(url, params, new SmartCallback<PSKBResourceCommPubRsp>() {
			@Override
			public void onSuccess(int statusCode, PSKBResourceCommPubRsp result) {
				// Stored so that the next click deletes this comment through proc_unpraise.
				flowerId = result.getData().getComid();
				setBottomIcon(tv_praise, R.drawable.icon_res_praise_click);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				if (statusCode != 1006) {
					Toast.makeText(ResourceSpecialActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, PSKBResourceCommPubRsp.class);
	}

	/**
	 * 取消点赞
	 */
	private void proc_unpraise(){
		String url = new StringBuilder()
				.append(m_application.getApisServerURL())
				.append("/pskb/docs/comments")
				.append("/")
				.append(flowerId)
				.toString();

		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");
				// Resetting to 0 makes the next click post a new praise.
				flowerId = 0;
				setBottomIcon(tv_praise, R.drawable.icon_res_praise_normal);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if(statusCode != 1006){
					Toast.makeText(ResourceSpecialActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, Result.class);
	}

	/**
	 * Works like setFavoriteIcon but for any given bottom TextView, and is used here for the
	 * praise button.
	 */
	private void setBottomIcon(TextView tv_bottom, int imgId){
		Drawable drawable = getResources().getDrawable(imgId);
		drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tv_bottom.setCompoundDrawables(null, drawable,null,null);
	}
	

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// ShareSDK outcomes are forwarded through UIHandler, with arg1 as the outcome code (1110
		// complete, 1111 error, 1112 cancel) and arg2 as the action, so the UI work happens in
		// handleMessage.
		Message msg = new Message();
		msg.arg1 = 1110;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform palt, int action) {
		Message msg = new Message();
		msg.arg1 = 1112;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		logger.error(t.getMessage(),t);
		Message msg = new Message();
		msg.arg1 = 1111;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches on arg1: 1109 opens the share UI from the bundle, 1110 posts a share
		// statistics event, and 1111 and 1112 show failure and cancel toasts, while other codes
		// are ignored.
		switch (msg.arg1) {
			case 1109: {
				Bundle bundle = msg.getData();
				String share_title = (String) bundle.get("share_title");
				String share_url = (String) bundle.get("share_url");
				String share_content = (String) bundle.get("share_content");
				String share_img = (String) bundle.get("share_img");
				ShareUtil.showShare(this, this, share_title, share_url, share_content, share_img, share_url, "", "幼师宝典", "http://www.vendor.example");
			}
			break;
			case 1110: {
			    // The statistics event is skipped when no resource id came in the intent.
			    if(m_resid != 0 ){
			        EventBus.getDefault().post(new EventShareStatisticsReq(2,m_resid));
			    }
			}
			break;
			case 1111: {
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			}
			break;
			case 1112: {
				Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
			}
			break;

		}
		// Returns false for every code.
		return false;
	}
	
	private void openNotify() {
		SmartRecord smartRecord = m_application.getDbHelper();

		// Looks up the stored message by its notification id, and nothing happens when none is
		// found.
		List<MyMessage> list = smartRecord.findAllByWhere(MyMessage.class, "notifyid = '" + m_notifyid + "'");
		if (list == null || list.isEmpty()) {
		} else {
			MyMessage mmsg = list.get(0);
			if (mmsg != null) {
				// The row is written back only when it was unread, but the unread-message event is
				// posted whenever a message was found.
				if (!mmsg.isRead()) {
					mmsg.setRead(true);
					smartRecord.update(mmsg);
				}
				EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
			}
		}
	}
}
