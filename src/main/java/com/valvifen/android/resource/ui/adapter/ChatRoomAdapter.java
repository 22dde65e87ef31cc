/*
 * Binds forum chat messages to ListView rows and handles the actions users take on those rows. Two
 * parallel mappings pick a row layout and a view type from the message type, and from whether the
 * sender id equals the application's current user id. convert fills each row and wires its
 * controls: copy and reply dialogs, the image gallery, voice playback, resending, and profile
 * pages. Most of these controls post EventBus events or start activities. A long press on another
 * member's avatar starts a chain of requests through ProviderConnector: first the member's status
 * is loaded, then a management dialog is shown, then a forbid-speak, kick or unkick request is
 * sent. The message list given to the constructor is also read for timestamps and for building the
 * gallery.
 */
package com.valvifen.android.resource.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvMultiAdapter;
import cc.zuv.android.ui.adapter.ZuvMultiAdapterSupport;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.event.OpenResEvent;
import com.valvifen.android.resource.event.PlayVoiceNewEvent;
import com.valvifen.android.resource.event.ReSendMessEvent;
import com.valvifen.android.resource.event.ReplyMsgEvent;
import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.activity.CImgsViewerActivity;
import com.valvifen.android.resource.ui.activity.CUserHomePageActivity;
import com.valvifen.android.resource.ui.persist.ForumMemberStatusData;
import com.valvifen.android.resource.ui.result.ForumMemberStatusResult;
import com.valvifen.android.resource.utility.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multi-layout adapter over ForumMsg items. It also implements MainerConfig, and its sender roles
 * come from the speaker id and from the manager and guest id lists held by the application.
 */
public class ChatRoomAdapter extends ZuvMultiAdapter<ForumMsg> implements MainerConfig {

	private static final Logger logger = LoggerFactory.getLogger(ChatRoomAdapter.class);
	
	/**
	 * View-type ids returned by getItemViewType. getViewTypeCount reports 16, so every id here has
	 * to stay within 0 to 15, and each received/sent pair must stay distinct.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;

	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	private static final int MESSAGE_TYPE_RECV_VOICE = 3;

	private static final int MESSAGE_TYPE_SENT_VOICE = 2;

	private static final int MESSAGE_TYPE_RECV_IMG = 4;

	private static final int MESSAGE_TYPE_SENT_IMG = 5;

	private static final int MESSAGE_TYPE_RECV_ARTICLE_TXT = 6;

	private static final int MESSAGE_TYPE_SENT_ARTICLE_TXT = 7;

	private static final int MESSAGE_TYPE_RECV_FACE = 8;

	private static final int MESSAGE_TYPE_SENT_FACE = 9;

	private static final int MESSAGE_TYPE_RECV_REPLY_TXT = 10;

	private static final int MESSAGE_TYPE_SENT_REPLY_TXT = 11;

	private static final int MESSAGE_TYPE_RECV_FLOWER = 12;

	private static final int MESSAGE_TYPE_SENT_FLOWER = 13;
	
	private static final int MESSAGE_TYPE_RECV_ADMIRE_PAY = 14;
	
	private static final int MESSAGE_TYPE_SENT_ADMIRE_PAY = 15;
	
	/**
	 * Longest nickname shown in a reply header. A 35-character nickname is cut to its first 30
	 * characters followed by "...".
	 */
	private static final int NICKNAME_MAX_LENGTH = 30;
	
	/**
	 * Notified from every request's render when isTokenInvalid reports the result; may be null,
	 * and each call site checks for that.
	 */
	private CheckTokenListener _token_listener;
	
	private Context _context_;
	/**	依赖的Activity. */
	private Activity _activity_;
	
	private MainerApplication _mapp_;
	
	private ListView _listview_;
	
	/**
	 * The same list handed to the superclass. convert indexes it by holder position to find the
	 * previous message's time, and proc_get_imgs scans all of it for images.
	 */
	private List<ForumMsg> _itemdata_;
	
	/**
	 * Forum used by the avatar long-press request and by the switchtalk URL. Both read it when
	 * they run, so set_forumid_ takes effect without rebinding rows.
	 */
	private long _forumid_;
	
	/**
	 * Messages from this sender get the speaker tag, and a current user with this id may manage
	 * other members.
	 */
	private long _speakerid_;
	
	/**
	 * The reply option is offered only when this is 2 (and the forum status is not 3). The value
	 * is also passed along with resend events.
	 */
	private int _posfilter_;
	
	/**
	 * Stays 0 until set_forumstatus_ is called; it is read when a long press happens, not when the
	 * row is bound.
	 */
	private int _forumstatus_;

	/**
	 * Fixed side padding of a voice bubble. The three paddingright values below are chosen by clip
	 * length in setVoiceLength.
	 */
	private int padding;
	
	private int paddingright1;
	
	private int paddingright2;
	
	private int paddingright3;
	
	/**
	 * Pixel bounds passed to Glide override for image and face rows, so decoded bitmaps are scaled
	 * to fit this box.
	 */
	private int _img_width_;
	
	private int _img_height;
	
	/**
	 * Receives the text of the copy action from every long-press dialog.
	 */
	private ClipboardManager _clipboardanager_;
	
	/**
	 * Changes which options later long presses offer; rows that are already bound pick it up
	 * because the listener reads the field at press time.
	 */
	public void set_forumstatus_(int _forumstatus_) {
		this._forumstatus_ = _forumstatus_;
	}

	/**
	 * Only the switchtalk URL and the avatar long-press listener read this field, so later
	 * requests use the new forum.
	 */
	public void set_forumid_(long _forumid_) {
		this._forumid_ = _forumid_;
	}

	@SuppressWarnings("deprecation")
	public ChatRoomAdapter(Context context, Activity activity, MainerApplication mapp, CheckTokenListener listener, ListView listview, List<ForumMsg> itemdata, long forumid, long speakerid, int posfilter) {
		// getLayoutId and getItemViewType must classify messages the same way. If a layout is
		// added to one, the matching view type has to be added to the other, or recycled rows get
		// the wrong layout.
		super(context, itemdata, new ZuvMultiAdapterSupport<ForumMsg>() {

			@Override
			public int getLayoutId(int position, ForumMsg item) {
				// Stays -1 when the message type matches no case.
				int i = -1;
				
				long senduserid = item.getSnduserid();
				
				// 回复消息
				if (item.getMsgtype() == 1 
						&& item.getReply2msg() != null) {
					// Any sender other than getUserId_2 counts as received. For example, with
					// current user 42, a message from 42 uses the sent layout and one from 7 uses
					// the received layout.
					i = senduserid != mapp.getUserId_2() ? R.layout.row_received_reply_txt_message
							: R.layout.row_sent_reply_txt_message;
				} 
				else {
					switch (item.getMsgtype()) {
					case 1:
						i = senduserid != mapp.getUserId_2() ? R.layout.row_received_message
								: R.layout.row_sent_message;
						break;
					case 2:
						i = senduserid != mapp.getUserId_2() ? R.layout.row_received_img
								: R.layout.row_sent_img;
						break;
					case 3:
						i = senduserid != mapp.getUserId_2() ? R.layout.row_received_voice
								: R.layout.row_sent_voice;
						break;
					case 6:
						i = senduserid != mapp.getUserId_2() ? R.layout.row_received_article_message
								: R.layout.row_sent_article_message;
						break;
					case 8:
						i = senduserid != mapp.getUserId_2() ? R.layout.row_received_face
								: R.layout.row_sent_face;
						break;
					case 9:
						i = senduserid != mapp.getUserId_2() ? R.layout.row_received_flower
								: R.layout.row_sent_flower;
						break;
					// Type 1001 is the admire-pay message. It is the only value here outside the
					// small message-type range.
					case 1001:
						i = senduserid != mapp.getUserId_2() ? R.layout.row_received_admire_pay
								: R.layout.row_sent_admire_pay;
						break;
					}
				}
				return i;
			}

			@Override
			public int getViewTypeCount() {

				return 16;
			}

			@Override
			public int getItemViewType(int postion, ForumMsg item) {
				// The starting value is replaced in every branch below, including the default
				// branch.
				int i = MESSAGE_TYPE_SENT_TXT;
				
				long senduserid = item.getSnduserid();
				// 回复消息
				if (item.getMsgtype() == 1
						&& item.getReply2msg() != null) {
					i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_REPLY_TXT
							: MESSAGE_TYPE_SENT_REPLY_TXT;
				}
				else {
					switch (item.getMsgtype()) {
					case 1:
						i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_TXT
								: MESSAGE_TYPE_SENT_TXT;
						break;
					case 2:
						i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_IMG
								: MESSAGE_TYPE_SENT_IMG;
						break;
					case 3:
						i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_VOICE
								: MESSAGE_TYPE_SENT_VOICE;
						break;
					case 4:
						i = -1;
						break;
					case 6:
						i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_ARTICLE_TXT
								: MESSAGE_TYPE_SENT_ARTICLE_TXT;
						break;
					case 8:
						i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_FACE
								: MESSAGE_TYPE_SENT_FACE;
						break;
					case 9:
						i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_FLOWER
								: MESSAGE_TYPE_SENT_FLOWER;
						break;
					case 1001:
						i = senduserid != mapp.getUserId_2() ? MESSAGE_TYPE_RECV_ADMIRE_PAY
								: MESSAGE_TYPE_SENT_ADMIRE_PAY;
						break;
					default:
						i = -1;
						break;
					}
				}
				
				return i;
			}
		});
		this._token_listener = listener;
		this._context_ = context;
		this._activity_ = activity;
		this._mapp_ = mapp;
		this._listview_ = listview;
		this._itemdata_ = itemdata;
		
		this._forumid_ = forumid;
		this._speakerid_ = speakerid;
		this._posfilter_ = posfilter;

		// Dimension resources are resolved to pixels once per adapter rather than once per row.
		this.padding = context.getResources().getDimensionPixelSize(R.dimen.discover_class_chatroom_voice_padding);
		this.paddingright1 = context.getResources().getDimensionPixelSize(R.dimen.discover_class_chatroom_voice_speaker_length1);
		this.paddingright2 = context.getResources().getDimensionPixelSize(R.dimen.discover_class_chatroom_voice_speaker_length2);
		this.paddingright3 = context.getResources().getDimensionPixelSize(R.dimen.discover_class_chatroom_voice_speaker_length3);
		
		this._img_width_ = context.getResources().getDimensionPixelSize(R.dimen.discover_class_chatroom_img_width);
		this._img_height = context.getResources().getDimensionPixelSize(R.dimen.discover_class_chatroom_img_height);
		
		// The clipboard comes from the activity's system services and is shared by all copy
		// dialogs.
		this._clipboardanager_ = (ClipboardManager) this._activity_.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public void convert(final ZuvViewHolder holder, final ForumMsg item) {
		try {
			String userlogo = "";
			
			String usernick = "";
			String nickname_prefix = "";
			
			final int colorid;
			
			boolean ismanager = false;
			
			// Roles are checked in order: speaker, then guest, then manager. A speaker who is also
			// in the manager list therefore gets the speaker tag. A sender with no role gets an
			// empty tag but still has a colour, because colorid is final and must be assigned on
			// every path.
			ismanager = isManager(item.getSnduserid());
//			判断发送者身份
			if (item.getSnduserid() == this._speakerid_) {
				nickname_prefix = "【主讲人】";
				colorid = R.color.discover_class_txt_color5;
			}
			else if (isGuest(item.getSnduserid())) {
				nickname_prefix = "【嘉宾】";
				colorid = R.color.discover_class_txt_color6;
			}
			else if (ismanager) {
				nickname_prefix = "【管理员】";
				colorid = R.color.discover_class_txt_color5;
			}
			else {
				colorid = R.color.discover_class_txt_color5;
			}
			
			// For one's own messages, the avatar and name come from the application's current
			// user, and the nickname falls back to the username. If getUser_2 returns null, both
			// stay empty, and the per-layout fallbacks below fill the name.
			if (!isMsgReceived(item)) {
				User _user = this._mapp_.getUser_2();
				if (_user != null) {
					userlogo = _user.getHeadFile();
					usernick = StringUtils.NotEmpty(_user.getNickName()) ? _user.getNickName() : _user.getUserName();
				}
			}
			else {
				userlogo = item.getSndheadfile();
				usernick = item.getSndnickname();
			}
			
			holder.setImageResource(this._activity_, R.id.iv_user_logo, this._mapp_.getImageURL(userlogo, 1), R.mipmap.icon_logo_user_default, R.mipmap.icon_logo_user_default);
			
			// Position captured for the voice and resend callbacks, so the events carry the row
			// index as it was at bind time.
			final int current_pos = holder.getPosition();
			
			// A zero create time hides the timestamp. The first row always shows its time. Any
			// later row shows it only when DateUtil.isCloseEnough says it is far from the previous
			// item's time, so a run of messages close together shares one header.
			if (item.getCreatetime() != 0) {
				if (current_pos == 0) {
					holder.setVisible(R.id.timestamp, true);
					holder.setText(R.id.timestamp, DateUtil.formateDate(item.getCreatetime(), "MM月dd日 HH:mm"));
				}
				else {
					// Reads the previous item from _itemdata_ by holder position, so the holder
					// position must index this same list.
					if (DateUtil.isCloseEnough(item.getCreatetime(), this._itemdata_.get(current_pos - 1).getCreatetime())) {
						holder.setVisible(R.id.timestamp, false);
					}
					else {
						holder.setVisible(R.id.timestamp, true);
						holder.setText(R.id.timestamp, DateUtil.formateDate(item.getCreatetime(), "MM月dd日 HH:mm"));
					}
				}
			}
			else {
				holder.setVisible(R.id.timestamp, false);
			}
			
			// Dispatches on the layout chosen by getLayoutId. Received layouts show the role tag;
			// sent layouts call handleMsg to show the sending state instead.
			switch (holder.getLayoutId()) {
			case R.layout.row_received_message:
				String txtcontent = item.getMsgtxt();

				// An empty nickname on a received row falls back to a generic string resource,
				// while sent rows fall back to "我".
				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				holder.setText(R.id.tv_chatcontent, txtcontent);
				
				// A long press builds its option list fresh each time, so changes to _posfilter_
				// or _forumstatus_ apply to rows already on screen.
				holder.setOnLongClickListener(R.id.tv_chatcontent, new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
//						回复项仅在 posfilter 为 2 且论坛状态不为 3 时提供
						List<String> opts_list = new ArrayList<String>();
						if (ChatRoomAdapter.this._posfilter_ == 2 && ChatRoomAdapter.this._forumstatus_ != 3) {
							opts_list.add("复制");
							opts_list.add("回复");
						}
						else {
							opts_list.add("复制");
						}
						// The options are matched by their label text rather than by index, so
						// adding or removing the reply option cannot shift which action runs.
						final String[] opts = opts_list.toArray(new String[opts_list.size()]);
						AlertDialog.Builder builder = new AlertDialog.Builder(ChatRoomAdapter.this._activity_);
						AlertDialog dialog = builder.setItems(opts, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (opts[which].equals("复制")) {
									// v is the tv_chatcontent view this listener was attached to,
									// so the cast to TextView holds and the copied text is exactly
									// what is displayed.
									ChatRoomAdapter.this._clipboardanager_.setText(((TextView)v).getText().toString());
									Toast.makeText(ChatRoomAdapter.this._context_, "已复制", Toast.LENGTH_SHORT).show();
								}
								else if (opts[which].equals("回复")) {
									Toast.makeText(ChatRoomAdapter.this._context_, "回复", Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(new ReplyMsgEvent(item));
								}
							}
						}).create();
						dialog.show();
						// Returning false leaves the long click unconsumed in Android's event
						// handling.
						return false;
					}
				});
				
				break;
			case R.layout.row_sent_message:
				txtcontent = item.getMsgtxt();

				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_chatcontent, txtcontent);

				holder.setOnLongClickListener(R.id.tv_chatcontent, new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						final String[] opts = { "复制" };
						AlertDialog.Builder builder = new AlertDialog.Builder(ChatRoomAdapter.this._activity_);
						AlertDialog dialog = builder.setItems(opts, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (opts[which].equals("复制")) {
									ChatRoomAdapter.this._clipboardanager_.setText(((TextView)v).getText().toString());
									Toast.makeText(ChatRoomAdapter.this._context_, "已复制", Toast.LENGTH_SHORT).show();
								}
							}
						}).create();
						dialog.show();
						return false;
					}
				});
				
				// Shows or hides the sending spinner and the failure icon from the message status.
				handleMsg(item, holder);
				
				break;
			case R.layout.row_received_voice:
				int voicelen = item.getLength();

				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}

				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				// Renders the clip length followed by a double quote mark, for example 7 becomes
				// 7".
				holder.setText(R.id.tv_length, voicelen + "\"");

				// Widens the bubble by length bucket and pads the side away from the sender.
				setVoiceLength(item, voicelen, holder.getView(R.id.iv_voice));
				
				handleMsg(item, holder);
				break;
			case R.layout.row_sent_voice:
				voicelen = item.getLength();

				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";

				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_length, voicelen + "\"");

				setVoiceLength(item, voicelen, holder.getView(R.id.iv_voice));

				handleMsg(item, holder);
				break;
			case R.layout.row_received_img:
				// Two URLs are needed: the list shows variant 1 of the image, while the gallery
				// uses the plain URL, which is the form proc_get_imgs collects.
				String remoteUrlThumbnail = this._mapp_.getImageURL(item.getFilename(), 1);
				final String remoteUrl = this._mapp_.getImageURL(item.getFilename());

				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				
				Glide.with(this._activity_)
		        .load(remoteUrlThumbnail)
		        .override(this._img_width_, this._img_height)
		        .fitCenter()
		        .into((ImageView) holder.getView(R.id.iv_img));
				
				holder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// proc_get_imgs rebuilds the gallery from every image message and sets
						// curr_selected_img_pos. The bounds check stops the viewer from starting
						// with an index outside the array.
						String[] imgs = proc_get_imgs(remoteUrl);
						if (imgs != null && imgs.length != 0 && curr_selected_img_pos >= 0 && curr_selected_img_pos < imgs.length) {
							Intent intent = new Intent(ChatRoomAdapter.this._context_, CImgsViewerActivity.class);
							intent.putExtra("imgs", imgs);
							intent.putExtra("index", curr_selected_img_pos);
							ChatRoomAdapter.this._activity_.startActivity(intent);
						}
					}
				});
				break;
			case R.layout.row_sent_img:
				String img_sent;
				
				if (item.getFilename().startsWith("/")) {
					Glide.with(this._activity_)
			        .load("file://" + item.getFilename())
			        .override(this._img_width_, this._img_height)
			        .fitCenter()
			        .into((ImageView) holder.getView(R.id.iv_img));
					
					img_sent = item.getFilename();
				}
				else {
					Glide.with(this._activity_)
			        .load(this._mapp_.getImageURL(item.getFilename(), 1))
			        .override(this._img_width_, this._img_height)
			        .fitCenter()
			        .into((ImageView) holder.getView(R.id.iv_img));

					img_sent = this._mapp_.getImageURL(item.getFilename(), 1);
				}
				
				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";
				
				holder.setText(R.id.tv_uname, usernick);

				final String s = img_sent;
				holder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The lookup key must take the same form proc_get_imgs stores: the raw
						// path for local files and the plain URL for remote ones. Otherwise no
						// index matches.
						String[] imgs = proc_get_imgs(item.getFilename().startsWith("/") ? s : _mapp_.getImageURL(item.getFilename()));
						if (imgs != null && imgs.length != 0 && curr_selected_img_pos >= 0 && curr_selected_img_pos < imgs.length) {
							Intent intent = new Intent(ChatRoomAdapter.this._context_, CImgsViewerActivity.class);
							intent.putExtra("imgs", imgs);
							intent.putExtra("index", curr_selected_img_pos);
							ChatRoomAdapter.this._activity_.startActivity(intent);
						}
					}
				});

				handleMsg(item, holder);
				break;
			case R.layout.row_received_article_message:
				// Title and icon come from the message's JSON extension, and missing keys leave
				// them empty. Malformed JSON throws inside the outer try, so the rest of the row
				// is not bound.
				String ext_rec = item.getJsonext();
				String restitle_rec = "";
				String resiconfile_rec = "";
				
				if (StringUtils.NotEmpty(ext_rec)) {
					JSONObject jobj = new JSONObject(ext_rec);
					if (jobj.has("restitle")) {
						restitle_rec = jobj.getString("restitle");
					}
					if (jobj.has("resiconfile")) {
						resiconfile_rec = jobj.getString("resiconfile");
					}
				}
				
				
				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				holder.setImageResource(this._activity_, R.id.iv_icon, this._mapp_.getImageURL(resiconfile_rec, 1), 
						R.mipmap.icon_res_default,
						R.mipmap.icon_res_default);
				holder.setText(R.id.tv_content, restitle_rec);
				
				// Opening the article is left to whoever handles OpenResEvent. Only the resource
				// id is passed.
				holder.setOnClickListener(R.id.v_article, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logger.debug("打开文章："+item.getResid());
						EventBus.getDefault().post(new OpenResEvent(item.getResid()));
					}
				});

				break;
			case R.layout.row_sent_article_message:
				String ext_sent = item.getJsonext();
				String restitle_sent = "";
				String resiconfile_sent = "";
				
				if (StringUtils.NotEmpty(ext_sent)) {
					JSONObject jobj = new JSONObject(ext_sent);
					if (jobj.has("restitle")) {
						restitle_sent = jobj.getString("restitle");
					}
					if (jobj.has("resiconfile")) {
						resiconfile_sent = jobj.getString("resiconfile");
					}
				}
				
				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setImageResource(this._activity_, R.id.iv_icon, this._mapp_.getImageURL(resiconfile_sent, 1),
						R.mipmap.icon_res_default,
						R.mipmap.icon_res_default);
				holder.setText(R.id.tv_content, restitle_sent);

				handleMsg(item, holder);
				
				holder.setOnClickListener(R.id.v_article, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logger.debug("打开文章："+item.getResid());
						EventBus.getDefault().post(new OpenResEvent(item.getResid()));
					}
				});

				break;
			case R.layout.row_received_face:
				// Received faces always come from the server, and the default resource icon is
				// shown while loading and on error.
				String face_remoteUrl = this._mapp_.getImageURL(item.getFilename());

				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}

				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				Glide.with(this._activity_)
				.load(face_remoteUrl)
				.override(this._img_width_, this._img_height)
		        .fitCenter()
		        .placeholder(R.mipmap.icon_res_default)
				.error(R.mipmap.icon_res_default)
		        .into((ImageView) holder.getView(R.id.iv_face));

				break;
			case R.layout.row_sent_face:
				String sent_face_url;
				if (item.getFilename().startsWith("/")) {
					sent_face_url = "file://" + item.getFilename();
				}
				else {
					sent_face_url = this._mapp_.getImageURL(item.getFilename());
				}

				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";

				holder.setText(R.id.tv_uname, usernick);
				
				Glide.with(this._activity_)
				.load(sent_face_url)
				.override(this._img_width_, this._img_height)
		        .fitCenter()
		        .placeholder(R.mipmap.icon_res_default)
				.error(R.mipmap.icon_res_default)
		        .into((ImageView) holder.getView(R.id.iv_face));
				
				handleMsg(item, holder);
				
				break;
			case R.layout.row_received_reply_txt_message:
				txtcontent = item.getMsgtxt();
				// The quoted header reads "[回复]", then the quoted sender's role tag, then the
				// nickname, then the formatted time. For example, a quoted guest would give
				// "[回复]【嘉宾】  name 03月05日 14:20".
				final ForumMsg replymsg = item.getReply2msg();
				final StringBuffer reply_title = new StringBuffer();
				reply_title.append("[回复]");
				
				if (replymsg != null) {
					if (replymsg.getSnduserid() == this._speakerid_) {
						reply_title.append("【主讲人】 ");
					}
					else if (isGuest(replymsg.getSnduserid())) {
						reply_title.append("【嘉宾】 ");
					}
					else if (isManager(replymsg.getSnduserid())) {
						reply_title.append("【管理员】 ");
					}
					
					// Only nicknames longer than NICKNAME_MAX_LENGTH are cut, and those gain "..."
					// before the time. A null nickname goes through the else branch and is
					// appended as text.
					if (StringUtils.NotEmpty(replymsg.getSndnickname()) && replymsg.getSndnickname().length() > NICKNAME_MAX_LENGTH) {
						reply_title.append(" "+replymsg.getSndnickname().substring(0, NICKNAME_MAX_LENGTH)+"... " + DateUtil.formateDate(replymsg.getCreatetime(), "MM月dd日 HH:mm"));
					}
					else {
						reply_title.append(" "+replymsg.getSndnickname() + " " + DateUtil.formateDate(replymsg.getCreatetime(), "MM月dd日 HH:mm"));
					}
				}
				
				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				holder.setText(R.id.tv_chatcontent_orginal_uname_time, reply_title.toString());
				holder.setText(R.id.tv_chatcontent_orginal, replymsg != null ? replymsg.getMsgtxt() : "");
				holder.setText(R.id.tv_chatcontent_reply, txtcontent);

				// The listener sits on the whole ll_chatcontent container, so a long press
				// anywhere on the quoted block opens the dialog.
				holder.setOnLongClickListener(R.id.ll_chatcontent, new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						List<String> opts_list = new ArrayList<String>();
						if (ChatRoomAdapter.this._posfilter_ == 2 && ChatRoomAdapter.this._forumstatus_ != 3) {
							opts_list.add("复制");
							opts_list.add("回复");
						}
						else {
							opts_list.add("复制");
						}
						final String[] opts = opts_list.toArray(new String[opts_list.size()]);
						AlertDialog.Builder builder = new AlertDialog.Builder(ChatRoomAdapter.this._activity_);
						AlertDialog dialog = builder.setItems(opts, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (opts[which].equals("复制")) {
									
									// The copy joins the header, the quoted text and the reply
									// text with no separator between them. The instanceof check
									// matches the LinearLayout this listener is attached to.
									if (v instanceof LinearLayout ) {
										final TextView tv_title = (TextView)holder.getView(R.id.tv_chatcontent_orginal_uname_time);
										final TextView tv_orginal = (TextView)holder.getView(R.id.tv_chatcontent_orginal);
										final TextView tv_reply = (TextView) holder.getView(R.id.tv_chatcontent_reply);
										
										ChatRoomAdapter.this._clipboardanager_.setText(tv_title.getText().toString() + tv_orginal.getText().toString() + tv_reply.getText().toString());
										Toast.makeText(ChatRoomAdapter.this._context_, "已复制", Toast.LENGTH_SHORT).show();
									}
								}
								else if (opts[which].equals("回复")) {
									Toast.makeText(ChatRoomAdapter.this._context_, "回复", Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(new ReplyMsgEvent(item));
								}
							}
						}).create();
						dialog.show();
						return false;
					}
				});
				
				break;
			case R.layout.row_sent_reply_txt_message:
				txtcontent = item.getMsgtxt();
				final ForumMsg replymsg_sent = item.getReply2msg();
				final StringBuffer reply_title_sent = new StringBuffer();
				
				reply_title_sent.append("[回复]");
				
				// Sent replies show no role tag for the quoted sender, unlike the received layout.
				if (StringUtils.NotEmpty(replymsg_sent.getSndnickname()) && replymsg_sent.getSndnickname().length() > NICKNAME_MAX_LENGTH) {
					reply_title_sent.append(" "+replymsg_sent.getSndnickname().substring(0, NICKNAME_MAX_LENGTH)+"... " + DateUtil.formateDate(replymsg_sent.getCreatetime(), "MM月dd日 HH:mm"));
				}
				else {
					reply_title_sent.append(" "+replymsg_sent.getSndnickname()+ " " + DateUtil.formateDate(replymsg_sent.getCreatetime(), "MM月dd日 HH:mm"));
				}
				
				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_chatcontent_orginal_uname_time, reply_title_sent.toString());
				holder.setText(R.id.tv_chatcontent_orginal, replymsg_sent != null ? replymsg_sent.getMsgtxt() : "");
				holder.setText(R.id.tv_chatcontent_reply, txtcontent);

				holder.setOnLongClickListener(R.id.ll_chatcontent, new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						final String[] opts = { "复制" };
						AlertDialog.Builder builder = new AlertDialog.Builder(ChatRoomAdapter.this._activity_);
						AlertDialog dialog = builder.setItems(opts, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (opts[which].equals("复制")) {
									if (v instanceof LinearLayout ) {
										final TextView tv_title = (TextView)holder.getView(R.id.tv_chatcontent_orginal_uname_time);
										final TextView tv_orginal = (TextView)holder.getView(R.id.tv_chatcontent_orginal);
										final TextView tv_reply = (TextView) holder.getView(R.id.tv_chatcontent_reply);
										
										ChatRoomAdapter.this._clipboardanager_.setText(tv_title.getText().toString() + tv_orginal.getText().toString() + tv_reply.getText().toString());
										Toast.makeText(ChatRoomAdapter.this._context_, "已复制", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).create();
						dialog.show();
						return false;
					}
				});
				
				handleMsg(item, holder);
				
				break;
			case R.layout.row_received_flower:
				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				
				// The flower image is a bundled mipmap rather than a downloaded file.
				holder.setImageResource(this._activity_, R.id.iv_flower, Integer.valueOf(R.mipmap.icon_chat_room_flower));
				break;

			case R.layout.row_sent_flower:
				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";

				holder.setText(R.id.tv_uname, usernick);
				holder.setImageResource(this._activity_, R.id.iv_flower, Integer.valueOf(R.mipmap.icon_chat_room_flower));
				
				handleMsg(item, holder);
				
				break;
				
			case R.layout.row_received_admire_pay:
				if (!StringUtils.NotEmpty(usernick)) {
					usernick = this._context_.getString(R.string.discover_class_chatroom_other);
				}
				
				holder.setText(R.id.tv_uname, usernick);
				holder.setText(R.id.tv_tag, nickname_prefix);
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(this._context_, colorid));
				
				holder.setImageResource(this._activity_, R.id.iv_price, Integer.valueOf(R.mipmap.icon_chat_room_admire_money));
				break;
				
			case R.layout.row_sent_admire_pay:
				usernick = StringUtils.NotEmpty(usernick) ? usernick : "我";

				holder.setText(R.id.tv_uname, usernick);
				holder.setImageResource(this._activity_, R.id.iv_price, Integer.valueOf(R.mipmap.icon_chat_room_admire_money));
				
				handleMsg(item, holder);
				
				break;
			}

			// Only voice messages get a play handler. PlayVoiceNewEvent carries the icon view and
			// this adapter so that the event's handler can work with both.
			if (item.getMsgtype() == 3) {
				holder.setOnClickListener(R.id.iv_voice, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 播放音频消息
						logger.debug("current_pos=" + current_pos);
						EventBus.getDefault().post(new PlayVoiceNewEvent(item, current_pos, holder.getView(R.id.iv_voice), ChatRoomAdapter.this));
					}
				});
			}

			// Only the current user's own messages can be resent. handleMsg shows the msg_status
			// icon for status 3, and a click on it posts ReSendMessEvent with the row position and
			// _posfilter_.
			if (item.getSnduserid() == this._mapp_.getUserId_2()) {
				holder.setOnClickListener(R.id.msg_status, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 发送失败的消息点击后重发
						if (item.getStatus() == 3) {
							logger.debug("current_pos=" + current_pos);
							EventBus.getDefault().post(new ReSendMessEvent(item, current_pos, ChatRoomAdapter.this._posfilter_));
						}
					}
				});
			}
			
			// The management dialog opens only when all of these hold: the message is from someone
			// else; the current user is a manager or the speaker; and the sender is not the
			// speaker, a manager or a guest. Returning true consumes the long press, so the avatar
			// click below does not also fire.
			holder.setOnLongClickListener(R.id.iv_user_logo, new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (isMsgReceived(item) && (isManager(_mapp_.getUserId_2()) || _mapp_.getUser_2().getUserId() == _speakerid_)
							&& item.getSnduserid() != _speakerid_ && !isManager(item.getSnduserid()) && !isGuest(item.getSnduserid())) {
//						管理员长按头像则弹出成员管理的对话框
						execute_postforummemberstatus(_forumid_, item.getSnduserid());
					}
					return true;
				}
			});
			
			// Ids of 0 or below open no profile.
			holder.setOnClickListener(R.id.iv_user_logo, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
//					阅览他人的个人主页资料
					if (item.getSnduserid() > 0) {
						Intent intent = new Intent(ChatRoomAdapter.this._context_, CUserHomePageActivity.class);
						intent.putExtra("userid", item.getSnduserid());
						ChatRoomAdapter.this._activity_.startActivity(intent);
					}
				}
			});
			
			holder.setOnClickListener(R.id.tv_uname, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
//					阅览他人的个人主页资料
					if (item.getSnduserid() > 0) {
						Intent intent = new Intent(ChatRoomAdapter.this._context_, CUserHomePageActivity.class);
						intent.putExtra("userid", item.getSnduserid());
						ChatRoomAdapter.this._activity_.startActivity(intent);
					}
				}
			});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * For one's own messages, status 0 or 1 shows the spinner, 2 hides both indicators, and 3
	 * shows the failure icon. Any other status leaves both views as a recycled row had them.
	 * Received messages instead toggle the unread tip from the application's read state.
	 */
	private void handleMsg(ForumMsg message, ZuvViewHolder holder) {
		if (!isMsgReceived(message)) {
			switch (message.getStatus()) {
			case 0:
				holder.setVisible(R.id.pb_sending, true);
				holder.setVisible(R.id.msg_status, false);
				break;

			case 1:
				holder.setVisible(R.id.pb_sending, true);
				holder.setVisible(R.id.msg_status, false);
				break;
			case 2:
				holder.setVisible(R.id.pb_sending, false);
				holder.setVisible(R.id.msg_status, false);
				break;
			case 3:
				holder.setVisible(R.id.pb_sending, false);
				holder.setVisible(R.id.msg_status, true);
				break;

			default:
				break;
			}
		}
		else {
			holder.setVisible(R.id.iv_unread_tip, !this._mapp_.isMsgReaded(message));
		}
	}
	
	
	
	/**
	 * The arguments must stay in this order, forum id then user id, because the listener's preload
	 * casts them back to Long at positions 0 and 1.
	 */
	protected void execute_postforummemberstatus(long forumid, long userid) {
		new ProviderConnector<ForumMemberStatusResult>(this._context_, this.lstn_forummemberstatus).execute(forumid, userid);
	}
	
	/**
	 * One listener object serves every member-status request, and preload stores its two ids in
	 * this listener's own fields. Inside the dialog below, _forumid_ and _userid_ refer to these
	 * fields, not to the adapter's fields.
	 */
	private Listener<ForumMemberStatusResult> lstn_forummemberstatus = new Listener<ForumMemberStatusResult>() {

		private long _forumid_;
		private long _userid_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			// Anything other than exactly two parameters raises ZuvException with code 16.
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			else {
				this._forumid_ = (Long) params[0];
				this._userid_ = (Long) params[1];
			}
		}

		@Override
		public ForumMemberStatusResult loading() throws ZuvException {
			// A GET request to /forum/{forumid}/member/{userid}/status, with the URL built by
			// getApisURL.
			String _url = ChatRoomAdapter.this._mapp_.getApisURL("/forum/"+this._forumid_+"/member/"+this._userid_+"/status");
			ProviderCaller<ForumMemberStatusResult> caller = ChatRoomAdapter.this._mapp_.getCaller();
			return caller.get(_url, null, ForumMemberStatusResult.class);
		}

		@Override
		public void render(final ForumMemberStatusResult result) {
			if (result != null) {
				// The token listener is notified before the success check, so an invalid token
				// still produces the failure toast afterwards.
				if (ChatRoomAdapter.this._token_listener != null && this.isTokenInvalid(result)) {
					ChatRoomAdapter.this._token_listener.tokenValid();
				}
				if (!result.isSuccess()) {
					Toast.makeText(ChatRoomAdapter.this._context_, result.getDescription(), Toast.LENGTH_SHORT).show();
				}
				else {
					if (result.getData() != null) {
						final ForumMemberStatusData data = result.getData();
						final List<String> opts = new ArrayList<String>();
						
						// Each talk option offers the opposite of the current state. If all talk
						// is already disabled, the undo label is offered; otherwise the disable
						// label is.
						if (data.isDisableAllTalk()) {
							opts.add(ChatRoomAdapter.this._context_.getString(R.string.classroom_undisablealltalk));
						}
						else {
							opts.add(ChatRoomAdapter.this._context_.getString(R.string.classroom_disablealltalk));
						}

						if (data.isDisableTalk()) {
							opts.add(ChatRoomAdapter.this._context_.getString(R.string.classroom_undisabletalk));
						}
						else {
							opts.add(ChatRoomAdapter.this._context_.getString(R.string.classroom_disabletalk));
						}

						if (!data.isKickout()) {
							opts.add(ChatRoomAdapter.this._context_.getString(R.string.classroom_kickout));
						}
						else {
							opts.add(ChatRoomAdapter.this._context_.getString(R.string.classroom_unkickout));
						}

						// Cancel is always the last option and matches none of the branches in the
						// click handler.
						opts.add(ChatRoomAdapter.this._context_.getString(R.string.cancel));
						
						String[] optArr = new String[opts.size()];
						
						for (int i=0;i<opts.size();i++) {
							optArr[i] = opts.get(i);
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ChatRoomAdapter.this._activity_);
						AlertDialog dialog = builder.setTitle("管理成员").setItems(optArr, new DialogInterface.OnClickListener() {
							
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The chosen option is found by comparing its label with the
								// string resources. The request sends the inverse of the current
								// state: if isDisableTalk is true, the request passes false to
								// lift the ban.
								if (ChatRoomAdapter.this._context_.getString(R.string.classroom_disabletalk).equals(opts.get(which)) || 
										ChatRoomAdapter.this._context_.getString(R.string.classroom_undisabletalk).equals(opts.get(which))) {
//									执行禁言或恢复发言
									execute_forbid_speak(new String[]{String.valueOf(_userid_)}, data.isDisableTalk() ? false : true);
								}
								else if (ChatRoomAdapter.this._context_.getString(R.string.classroom_kickout).equals(opts.get(which))) {
									logger.debug("踢人");
//									 执行踢人
									execute_kick(_forumid_, _userid_);
								}
								else if (ChatRoomAdapter.this._context_.getString(R.string.classroom_unkickout).equals(opts.get(which))) {
									logger.debug("允许加入");
//									 执行取消踢人
									execute_unkick(_forumid_, _userid_);
								}
								else if (ChatRoomAdapter.this._context_.getString(R.string.classroom_disablealltalk).equals(opts.get(which)) || 
										ChatRoomAdapter.this._context_.getString(R.string.classroom_undisablealltalk).equals(opts.get(which))) {
//									执行全员禁言或放开全员发言
									execute_forbid_speak(new String[]{}, data.isDisableAllTalk() ? false : true);
								}
								else {
									logger.debug("取消");
								}
							}
						}).create();
						dialog.show();
					}
				}
			}
		}
	};
	
	/**
	 * userids and isdisable arrive in preload at positions 0 and 1 and are cast back to String[]
	 * and Boolean.
	 */
	protected void execute_forbid_speak(String[] userids, boolean isdisable) {
		new ProviderConnector<Result>(this._context_, this.lstn_forbid_speak).execute(userids, isdisable);
	}
	
	private Listener<Result> lstn_forbid_speak = new Listener<Result>() {

		private String[] _userids_;
		private boolean _isdisabletalk_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			else {
//				userids为空或0则全员禁言
				this._userids_ = (String[])params[0];
				this._isdisabletalk_ = (Boolean) params[1];
			}
		}

		@Override
		public Result loading() throws ZuvException {
			// The forum id comes from the adapter at the time of the request, not from the execute
			// arguments.
			String _url = ChatRoomAdapter.this._mapp_.getApisURL("/forum/"+ChatRoomAdapter.this._forumid_+"/switchtalk");
			Map<String, Object> _params = new TreeMap<String, Object>();
			// A null or empty id list selects the whole-forum target type and leaves targetlist
			// out. A non-empty list selects the per-member type and is sent as targetlist. TreeMap
			// keeps the keys in sorted order.
			_params.put("targettype", this._userids_ == null || this._userids_.length == 0 ? 3 : 1);
			if (this._userids_ != null && this._userids_.length != 0) {
				_params.put("targetlist", this._userids_);
			}
			_params.put("disableTalk", this._isdisabletalk_);
			ProviderCaller<Result> caller = ChatRoomAdapter.this._mapp_.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(final Result result) {
			if (result != null) {
				if (ChatRoomAdapter.this._token_listener != null && this.isTokenInvalid(result)) {
					ChatRoomAdapter.this._token_listener.tokenValid();
				}
				if (!result.isSuccess()) {
					Toast.makeText(ChatRoomAdapter.this._context_, result.getDescription(), Toast.LENGTH_SHORT).show();
				}
				else {
					// The toast follows the same split as the request: a per-member or whole-forum
					// wording, combined with the disable or enable direction.
					if (this._userids_ != null && this._userids_.length != 0) {
//						某成员
						Toast.makeText(ChatRoomAdapter.this._context_, this._isdisabletalk_ ? "成功对该用户禁言" : "成功对该用户解除禁言", Toast.LENGTH_SHORT).show();
					}
					else {
//						全员
						Toast.makeText(ChatRoomAdapter.this._context_, this._isdisabletalk_ ? "成功对全员禁言" : "成功对全员解除禁言", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	/**
	 * No request starts when either id is 0.
	 */
	protected void execute_kick(long forumid, long userid) {
		if (forumid != 0L && userid != 0L) {
			new ProviderConnector<Result>(this._context_, this.lstn_kick).execute(forumid, userid);
		}
	}
	
	private Listener<Result> lstn_kick = new Listener<Result>() {

		private long _forumid_;
		private long _userid_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			else {
				this._forumid_ = (Long)params[0];
				this._userid_ = (Long)params[1];
			}
		}

		@Override
		public Result loading() throws ZuvException {
			// The kick is a DELETE on the member resource, sent with an empty parameter map.
			String _url = ChatRoomAdapter.this._mapp_.getApisURL("/forum/"+this._forumid_+"/member/"+this._userid_);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = ChatRoomAdapter.this._mapp_.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (ChatRoomAdapter.this._token_listener != null && this.isTokenInvalid(result)) {
					ChatRoomAdapter.this._token_listener.tokenValid();
				}
				if (!result.isSuccess()) {
					Toast.makeText(ChatRoomAdapter.this._context_, result.getDescription(), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(ChatRoomAdapter.this._context_, "屏蔽用户成功", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	protected void execute_unkick(long forumid, long userid) {
		if (forumid != 0L && userid != 0L) {
			new ProviderConnector<Result>(this._context_, this.lstn_unkick).execute(forumid, userid);
		}
	}
	
	private Listener<Result> lstn_unkick = new Listener<Result>() {

		private long _forumid_;
		private long _userid_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			else {
				this._forumid_ = (Long)params[0];
				this._userid_ = (Long)params[1];
			}
		}

		@Override
		public Result loading() throws ZuvException {
			// Lifting a kick is a DELETE on the member's kickstatus resource, so both actions use
			// the delete verb on different paths.
			String _url = ChatRoomAdapter.this._mapp_.getApisURL("/forum/"+this._forumid_+"/member/"+this._userid_+"/kickstatus");
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = ChatRoomAdapter.this._mapp_.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (ChatRoomAdapter.this._token_listener != null && this.isTokenInvalid(result)) {
					ChatRoomAdapter.this._token_listener.tokenValid();
				}
				if (!result.isSuccess()) {
					Toast.makeText(ChatRoomAdapter.this._context_, result.getDescription(), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(ChatRoomAdapter.this._context_, "清除屏蔽用户成功", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Lengths fall into three buckets: under 5, 5 to 9, and 10 or more. Received bubbles take the
	 * length padding on the right, and sent bubbles take it on the left. For example, a 7-second
	 * received clip gets padding on the left and paddingright2 on the right.
	 */
	private void setVoiceLength(ForumMsg mess, int voicelen, View view) {

		if (isMsgReceived(mess)) {
			if (voicelen < 5) {
				view.setPadding(padding, 0, this.paddingright1, 0);
			}
			else if (voicelen >= 5 && voicelen < 10) {
				view.setPadding(padding, 0, this.paddingright2, 0);
			}
			else {
				view.setPadding(padding, 0, this.paddingright3, 0);
			}
		}
		else {
			if (voicelen < 5) {
				view.setPadding(this.paddingright1, 0, padding, 0);
			}
			else if (voicelen >= 5 && voicelen < 10) {
				view.setPadding(this.paddingright2, 0, padding, 0);
			}
			else {
				view.setPadding(this.paddingright3, 0, padding, 0);
			}
		}
	}

	/**
	 * Received means the sender differs from getUserId_2. Every received/sent decision in this
	 * adapter uses this same comparison.
	 */
	private boolean isMsgReceived(ForumMsg msg) {
		return msg.getSnduserid() != this._mapp_.getUserId_2();
	}
	
	/**
	 * A buffer that is cleared and refilled on each gallery request.
	 */
	private List<String> curr_imgs = new ArrayList<>();
	
	/**
	 * Set only when a path matches. Otherwise it keeps its earlier value, which starts at 0, so
	 * callers check it against the array length.
	 */
	private int curr_selected_img_pos;

	/**
	 * Collects every type 2 message in list order: local paths stay raw, and remote names become
	 * plain URLs. Returns null when the adapter is empty or holds no images. For example, [remote
	 * a, text, /sd/b.jpg] gives [url(a), /sd/b.jpg], and a key of /sd/b.jpg selects index 1.
	 */
	private String[] proc_get_imgs(final String curr_imgpath) {
		this.curr_imgs.clear();
		String[] imgs = null;
		if (this.getCount() != 0 && this._itemdata_ != null && !this._itemdata_.isEmpty()) {
			for (ForumMsg message : this._itemdata_) {
				if (message.getMsgtype() == 2) {
					if (message.getFilename().startsWith("/")) {
						this.curr_imgs.add(message.getFilename());
					}
					else {
						this.curr_imgs.add(this._mapp_.getImageURL(message.getFilename()));
					}
				}
			}
			if (this.curr_imgs.size() != 0) {
				imgs = new String[this.curr_imgs.size()];
				for (int i=0;i<this.curr_imgs.size();i++) {
					if (curr_imgpath.equals(this.curr_imgs.get(i))) {
						this.curr_selected_img_pos = i;
					}
					imgs[i] = this.curr_imgs.get(i);
				}
			}
		}
		return imgs;
	}
	
	/**
	 * Reads the manager ids stored under "class_managers"/"managers" as an int array. Each int is
	 * widened to long for the comparison, and a null or empty array means no one is a manager.
	 */
	private boolean isManager(long userid) {
		boolean is_manager = false;
		int[] mangerids = (int[]) this._mapp_.VarLoad("class_managers", "managers");
		if (mangerids != null && mangerids.length != 0) {
			for (int managerid : mangerids) {
				if (managerid == userid) {
					return true;
				}
			}
			return is_manager;
		}
		else {
			return is_manager;
		}
	}
	
	/**
	 * Same lookup as isManager, over the ids stored under "guests"/"guests".
	 */
	private boolean isGuest(long userid) {
		boolean is_guest = false;
		int[] guestids = (int[]) this._mapp_.VarLoad("guests", "guests");
		if (guestids != null && guestids.length != 0) {
			for (int guestid : guestids) {
				if (guestid == userid) {
					return true;
				}
			}
			return is_guest;
		}
		else {
			return is_guest;
		}
	}
	
	/**
	 * Callback the hosting screen supplies. Each request calls it when isTokenInvalid reports the
	 * result.
	 */
	public interface CheckTokenListener {
		public void tokenValid();
	}
}
