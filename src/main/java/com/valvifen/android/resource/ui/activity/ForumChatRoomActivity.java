package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadResultEvent;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.AutoPlayHisVoiceEvent;
import com.valvifen.android.resource.event.AutoPlayVoiceEvent;
import com.valvifen.android.resource.event.OpenResEvent;
import com.valvifen.android.resource.event.PlayVoiceNewEvent;
import com.valvifen.android.resource.event.ReSendMessEvent;
import com.valvifen.android.resource.event.ReplyMsgEvent;
import com.valvifen.android.resource.persist.Forum;
import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.adapter.ChatRoomAdapter;
import com.valvifen.android.resource.ui.adapter.ViewPagerAdapter;
import com.valvifen.android.resource.ui.fragment.ChatBaseFragment;
import com.valvifen.android.resource.ui.fragment.ChatDescFragment;
import com.valvifen.android.resource.ui.fragment.ChatListenerFragment;
import com.valvifen.android.resource.ui.fragment.ChatSpeakerFragment;
import com.valvifen.android.resource.ui.result.ForumDetailResult;
import com.valvifen.android.resource.ui.result.ResourceItemResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聊班(论坛直播间) : 主讲、聊天室、介绍三页; 发送文字、文章与图片消息, 回复、重发、播放语音
 */
public class ForumChatRoomActivity extends CBaseFragmentActivity implements ChatBaseFragment.ChatMessTipListener
{
	private static final Logger logger = LoggerFactory.getLogger(ForumChatRoomActivity.class);

	/** 主讲区与聊天室共同的回调 */
	public interface ChatListener
	{
		/** 论坛状态 : 0 未开始, 1 直播中, 2 已结束 */
		void checkForumStatus(int mystatus);

		void refreshMessList(ForumMsg msg, int pollflag, int pos);
	}

	private static final int REQUEST_CHOOSE_ARTICLE = 0x0301;
	private static final int REQUEST_CHOOSE_IMGS = 0x0302;

	private static final int TAB_SPEAKER = 0;
	private static final int TAB_CHAT = 1;
	private static final int TAB_DESC = 2;

	/** 消息位置 : 1 主讲区, 2 聊天室 */
	private static final int POSFILTER_SPEAKER = 1;
	private static final int POSFILTER_CHAT = 2;

	private TitleBar _titlebar_;
	private TextView[] tv_tabs;
	private TextView tv_mess_tip;
	private ImageView iv_admire;
	private TextView tv_video;
	private ViewPager m_view_pager;
	private ImageView iv_add_res;
	private ImageView iv_add_img;
	private EditText et_message;
	private Button bt_send;

	private ViewPagerAdapter m_viewpage_adapter;
	private ChatSpeakerFragment m_speaker_frag;
	private ChatListenerFragment m_listener_frag;
	private ChatDescFragment m_desc_frag;

	private long m_forumid;
	private int m_notiid;
	private Forum m_forum;
	/** 聊班资源(resid 即论坛 id) : 收费标记、价格与我的购买 */
	private Resource m_res;
	/** 上传中的图片 : 任务号 -> 待发的图片消息, 上传成功后发出 */
	private Map<String, ForumMsg> m_upload_msgs = new HashMap<String, ForumMsg>();
	private ForumMsg m_reply_msg;

	private MediaPlayer m_voice_player;

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		m_forumid = getIntent().getLongExtra("resid", 0);
		m_notiid = getIntent().getIntExtra("notiid", 0);
		logger.info("forumid=" + m_forumid + ", notiid=" + m_notiid);
	}

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_forum_chat_room;
	}

	@Override
	public void find()
	{
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		tv_tabs = new TextView[] { (TextView) getView(R.id.tv_tab_speaker), (TextView) getView(R.id.tv_tab_chat),
				(TextView) getView(R.id.tv_tab_desc) };
		tv_mess_tip = (TextView) getView(R.id.tv_mess_tip);
		iv_admire = (ImageView) getView(R.id.iv_admire);
		tv_video = (TextView) getView(R.id.tv_video);
		m_view_pager = (ViewPager) getView(R.id.v_pager);
		iv_add_res = (ImageView) getView(R.id.iv_add_res);
		iv_add_img = (ImageView) getView(R.id.iv_add_img);
		et_message = (EditText) getView(R.id.et_message);
		bt_send = (Button) getView(R.id.bt_send);
	}

	@Override
	public void bind()
	{
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		for (TextView tab : tv_tabs)
		{
			tab.setOnClickListener(clickListener);
		}
		tv_mess_tip.setOnClickListener(clickListener);
		tv_video.setOnClickListener(clickListener);
		iv_add_res.setOnClickListener(clickListener);
		iv_add_img.setOnClickListener(clickListener);
		bt_send.setOnClickListener(clickListener);
		m_view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				select_tab(position);
			}
		});
	}

	@Override
	public void rend()
	{
		if (m_notiid > 0)
		{
			mapp.notifierCancel(m_notiid);
		}
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
		_titlebar_.setTitleText("聊班");
	}

	@Override
	public void post()
	{
		if (m_forumid > 0)
		{
			execute_forum_detail();
		}
		else
		{
			toast("参数错误");
		}
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		destroy_forum_detail();
		destroy_send_msg();
		release_voice();
	}

	@Override
	public void cancel_loaddata()
	{
		super.cancel_loaddata();
		destroy_forum_detail();
		destroy_send_msg();
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.title_left_btn:
					finish();
					break;
				case R.id.tv_tab_speaker:
					toSepcTab(TAB_SPEAKER);
					break;
				case R.id.tv_tab_chat:
				case R.id.tv_mess_tip:
					toSepcTab(TAB_CHAT);
					break;
				case R.id.tv_tab_desc:
					toSepcTab(TAB_DESC);
					break;
				case R.id.tv_video:
					show_video();
					break;
				case R.id.iv_add_res:
					if (check_logon())
					{
						Intent intent = new Intent(_context_, CArticleSearchActivity.class);
						intent.putExtra("forumid", m_forumid);
						intent.putExtra("speakerid", m_forum == null ? 0 : m_forum.getSpeaker());
						startActivityForResult(intent, REQUEST_CHOOSE_ARTICLE);
					}
					break;
				case R.id.iv_add_img:
					if (check_logon())
					{
						Intent intent = new Intent(_context_, CImgsChooserActivity.class);
						intent.putExtra("forumid", m_forumid);
						intent.putExtra("speakerid", m_forum == null ? 0 : m_forum.getSpeaker());
						startActivityForResult(intent, REQUEST_CHOOSE_IMGS);
					}
					break;
				case R.id.bt_send:
					send_text();
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_ARTICLE && resultCode == RESULT_OK && data != null)
		{
			long resid = data.getIntExtra("resid", 0);
			String restitle = data.getStringExtra("restitle");
			String resiconfile = data.getStringExtra("resiconfile");
			if (resid > 0)
			{
				JSONObject ext = new JSONObject();
				try
				{
					ext.put("restitle", restitle);
					ext.put("resiconfile", resiconfile);
					ext.put("showstyle", data.getIntExtra("showstyle", 0));
					ext.put("doctype", data.getIntExtra("doctype", 0));
				}
				catch (JSONException e)
				{
					logger.error(e.getMessage(), e);
				}
				ForumMsg msg = new ForumMsg();
				msg.setForumid(m_forumid);
				msg.setMsgtype(ForumMsg.MSG_TYPE_RES);
				msg.setMsgtxt(restitle);
				msg.setRestype(1);
				msg.setResid(resid);
				msg.setJsonext(ext.toString());
				execute_send_msg(msg, my_posfilter());
			}
		}
		else if (requestCode == REQUEST_CHOOSE_IMGS && resultCode == RESULT_OK && data != null)
		{
			ArrayList<String> imgs = data.getStringArrayListExtra("imgs");
			for (int i = 0; imgs != null && i < imgs.size(); i++)
			{
				upload_send(imgs.get(i));
			}
		}
	}

	/** 经上传池上传一张图片, 成功后发出它的图片消息 */
	private void upload_send(String imgpath)
	{
		if (!new File(imgpath).exists())
		{
			toast("待上传的文件不存在");
			return;
		}
		ForumMsg msg = new ForumMsg();
		msg.setForumid(m_forumid);
		msg.setMsgtype(ForumMsg.MSG_TYPE_IMG);
		SmartFile file = new SmartFile(getClass(), mapp.getFileURL("/file"), imgpath);
		file.setFileType("image");
		file.setNeedCompress(true);
		file.setReserved1(5);
		m_upload_msgs.put(file.getTaskId(), msg);
		postEvent(new FileUploadProduceEvent(file));
	}

	public void onEventMainThread(FileUploadResultEvent event)
	{
		ForumMsg msg = event == null || event.getTaskId() == null ? null : m_upload_msgs.remove(event.getTaskId());
		if (msg == null)
		{
			return;
		}
		if (event.getResult() != 1)
		{
			toast("上传失败");
			return;
		}
		msg.setFilename(event.getFile().getServerFileId());
		execute_send_msg(msg, my_posfilter());
	}

	// ################################################################################## 页签

	private void select_tab(int position)
	{
		for (int i = 0; i < tv_tabs.length; i++)
		{
			tv_tabs[i].setSelected(i == position);
		}
		if (position == TAB_CHAT)
		{
			tv_mess_tip.setVisibility(View.GONE);
		}
	}

	private void build_pages()
	{
		if (m_viewpage_adapter != null)
		{
			return;
		}
		long speakerid = m_forum.getSpeaker();
		boolean ismine = speakerid == mapp.getUserId_2();
		Resource res = m_res != null ? m_res : new Resource();
		m_speaker_frag = ChatSpeakerFragment.newInstance(m_forumid, speakerid, m_forum.getStatus(), m_forum.getStarttime(),
				m_forum.getEndtime(), m_forum.getReviewfreedays(), null, m_forum.isReviewauth(),
				res.getChargeflag(), res.getCreditprice(), res.getRmbprice(), res.getMybuyid(), ismine);
		m_speaker_frag.setM_mess_tip_listener(this);
		m_listener_frag = ChatListenerFragment.newInstance(m_forumid, speakerid);
		m_listener_frag.setM_mess_tip_listener(this);
		m_desc_frag = ChatDescFragment.newInstance(m_forum.getBcresid());

		List<ChatBaseFragment> fragments = new ArrayList<ChatBaseFragment>();
		fragments.add(m_speaker_frag);
		fragments.add(m_listener_frag);
		fragments.add(m_desc_frag);
		m_viewpage_adapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), fragments);
		m_view_pager.setOffscreenPageLimit(2);
		m_view_pager.setAdapter(m_viewpage_adapter);
		select_tab(TAB_SPEAKER);
	}

	/** 论坛状态换算 : 1 未开始、4 延期、100 预告 为未开始, 2 直播中, 3 已结束 */
	static int forum_status(int status)
	{
		switch (status)
		{
			case 2:
				return 1;
			case 3:
				return 2;
			default:
				return 0;
		}
	}

	/** 主讲区与聊天室的界面建好后通知论坛状态 */
	private void dispatch_status(final int tries)
	{
		final int mystatus = forum_status(m_forum.getStatus());
		boolean ready = m_speaker_frag != null && m_speaker_frag.getView() != null
				&& m_listener_frag != null && m_listener_frag.getView() != null;
		if (ready)
		{
			((ChatListener) m_speaker_frag).checkForumStatus(mystatus);
			((ChatListener) m_listener_frag).checkForumStatus(mystatus);
		}
		else if (tries > 0)
		{
			m_view_pager.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dispatch_status(tries - 1);
				}
			}, 300);
		}
	}

	// ################################################################################## ChatMessTipListener

	@Override
	public void _mess_tip_(int count)
	{
		if (count > 0 && m_view_pager.getCurrentItem() != TAB_CHAT)
		{
			tv_mess_tip.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_mess_tip.setVisibility(View.GONE);
		}
	}

	@Override
	public void toSepcTab(int tabcount)
	{
		if (m_viewpage_adapter != null && tabcount >= 0 && tabcount < m_viewpage_adapter.getCount())
		{
			m_view_pager.setCurrentItem(tabcount);
		}
	}

	@Override
	public void showAdmireAnim(int status)
	{
		iv_admire.setImageResource(status);
		iv_admire.setVisibility(View.VISIBLE);
		iv_admire.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				iv_admire.setVisibility(View.GONE);
			}
		}, 1500);
	}

	@Override
	public void showVideo(boolean ifVideo)
	{
		boolean has = ifVideo && m_forum != null && m_forum.isHasvideo()
				&& (StringUtils.NotEmpty(m_forum.getMp4url()) || StringUtils.NotEmpty(m_forum.getM3u8url()));
		tv_video.setVisibility(has ? View.VISIBLE : View.GONE);
	}

	private void show_video()
	{
		if (m_forum == null)
		{
			return;
		}
		String url = StringUtils.NotEmpty(m_forum.getMp4url()) ? m_forum.getMp4url() : m_forum.getM3u8url();
		if (StringUtils.NotEmpty(url))
		{
			Intent intent = new Intent(_context_, MicVideoPlayerActivity.class);
			intent.putExtra("video_url", url);
			startActivity(intent);
		}
	}

	// ################################################################################## 消息事件

	public void onEventMainThread(ReplyMsgEvent event)
	{
		if (event == null || event.getMsg() == null)
		{
			return;
		}
		m_reply_msg = event.getMsg();
		et_message.setHint("回复 " + m_reply_msg.getSndnickname() + ":");
		et_message.requestFocus();
	}

	public void onEventMainThread(OpenResEvent event)
	{
		if (event != null && event.getResid() > 0)
		{
			execute_res_item(1, event.getResid(), 0);
		}
	}

	public void onEventMainThread(ReSendMessEvent event)
	{
		if (event != null && event.getMessage() != null)
		{
			execute_send_msg(event.getMessage(), event.getPosfilter());
		}
	}

	public void onEventMainThread(PlayVoiceNewEvent event)
	{
		if (event != null)
		{
			play_voice(event.getMessage(), event.getAdapter());
		}
	}

	public void onEventMainThread(AutoPlayVoiceEvent event)
	{
		if (event != null)
		{
			play_voice(event.getMsg(), event.getAdapter());
		}
	}

	public void onEventMainThread(AutoPlayHisVoiceEvent event)
	{
		if (event != null)
		{
			play_voice(event.getMsg(), event.getAdapter());
		}
	}

	/** 播放语音 : 有本地缓存时播放缓存, 否则播放服务器文件; 播放后记为已读 */
	private void play_voice(ForumMsg msg, ChatRoomAdapter adapter)
	{
		if (msg == null)
		{
			return;
		}
		String source = null;
		if (StringUtils.NotEmpty(msg.getLocalurl()) && new File(msg.getLocalurl()).exists())
		{
			source = msg.getLocalurl();
		}
		else if (StringUtils.NotEmpty(msg.getFilename()))
		{
			source = mapp.getVideoURL(msg.getFilename());
		}
		if (source == null)
		{
			return;
		}
		release_voice();
		try
		{
			m_voice_player = new MediaPlayer();
			m_voice_player.setDataSource(source);
			m_voice_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
				}
			});
			m_voice_player.prepareAsync();
			msg.setIsreaded(true);
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		catch (IOException | IllegalStateException e)
		{
			logger.error(e.getMessage(), e);
			toast("语音播放失败");
		}
	}

	private void release_voice()
	{
		if (m_voice_player != null)
		{
			m_voice_player.release();
			m_voice_player = null;
		}
	}

	// ################################################################################## 发送消息

	private boolean check_logon()
	{
		if (mapp.isCommonLogin() || mapp.isThirdLogin())
		{
			return true;
		}
		UserLogonShow();
		return false;
	}

	/** 主讲人在主讲区发言, 其他人在聊天室 */
	private int my_posfilter()
	{
		return (m_forum != null && m_forum.getSpeaker() == mapp.getUserId_2()) ? POSFILTER_SPEAKER : POSFILTER_CHAT;
	}

	private void send_text()
	{
		String text = et_message.getText().toString().trim();
		if (StringUtils.IsEmpty(text))
		{
			toast("请输入内容");
			return;
		}
		if (!check_logon())
		{
			return;
		}
		ForumMsg msg = new ForumMsg();
		msg.setForumid(m_forumid);
		msg.setMsgtype(ForumMsg.MSG_TYPE_TXT);
		msg.setMsgtxt(text);
		msg.setReply2msg(m_reply_msg);
		execute_send_msg(msg, my_posfilter());
	}

	private Listener<ForumDetailResult> lstn_forum_detail = new Listener<ForumDetailResult>()
	{
		@Override
		public void preload(Object... params) throws ZuvException
		{
		}

		@Override
		public ForumDetailResult loading() throws ZuvException
		{
			String _url = mapp.getApisURL("/forum/" + m_forumid);
			ProviderCaller<ForumDetailResult> caller = mapp.getCaller();
			ForumDetailResult result = caller.get(_url, null, ForumDetailResult.class);
			// 收费信息取自聊班资源; 没有此资源的聊班免费
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", m_forumid);
			ProviderCaller<ResourceItemResult> rcaller = mapp.getCaller();
			ResourceItemResult res = rcaller.get(mapp.getAuthURL("/pskb/docs/details"), _params, ResourceItemResult.class);
			m_res = res != null && res.isSuccess() ? res.getData() : null;
			return result;
		}

		@Override
		public void render(ForumDetailResult result)
		{
			if (result == null)
			{
				return;
			}
			if (isTokenInvalid(result))
			{
				_execute_logout();
				UserLogonShow();
				return;
			}
			if (!result.isSuccess() || result.getData() == null)
			{
				toast(StringUtils.NotEmpty(result.getDescription()) ? result.getDescription() : "暂无数据");
				return;
			}
			m_forum = result.getData();
			// 聊天室成员列表、选择页读取的管理员与嘉宾
			mapp.VarSave("class_managers", "managers", m_forum.getManagers());
			mapp.VarSave("guests", "guests", m_forum.getGuests());
			if (StringUtils.NotEmpty(m_forum.getName()))
			{
				_titlebar_.setTitleText(m_forum.getName());
			}
			build_pages();
			dispatch_status(10);
		}
	};

	private AsyncTask<Object, Void, ForumDetailResult> task_forum_detail;

	private void execute_forum_detail()
	{
		task_forum_detail = new ProviderConnector<ForumDetailResult>(_context_, lstn_forum_detail).execute();
	}

	private void destroy_forum_detail()
	{
		if (task_forum_detail != null)
		{
			task_forum_detail.cancel(true);
		}
	}

	private class SendMsgListener extends Listener<Result>
	{
		private ForumMsg _msg_;
		private int _posfilter_;

		SendMsgListener(ForumMsg msg, int posfilter)
		{
			_msg_ = msg;
			_posfilter_ = posfilter;
		}

		@Override
		public void preload(Object... params) throws ZuvException
		{
			_msg_.setStatus(ForumMsg.MSG_STATE_SENDING);
		}

		@Override
		public Result loading() throws ZuvException
		{
			String _url = mapp.getApisURL("/forum/" + m_forumid + "/msg");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("posfilter", _posfilter_);
			_params.put("msgtype", _msg_.getMsgtype());
			_params.put("msgtxt", _msg_.getMsgtxt());
			if (_msg_.getResid() > 0)
			{
				_params.put("restype", _msg_.getRestype());
				_params.put("resid", _msg_.getResid());
			}
			if (StringUtils.NotEmpty(_msg_.getFilename()))
			{
				_params.put("filename", _msg_.getFilename());
			}
			if (StringUtils.NotEmpty(_msg_.getJsonext()))
			{
				_params.put("jsonext", _msg_.getJsonext());
			}
			if (_msg_.getReply2msg() != null)
			{
				_params.put("reply2msgid", _msg_.getReply2msg().getId());
			}
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result)
		{
			if (result != null && isTokenInvalid(result))
			{
				_msg_.setStatus(ForumMsg.MSG_STATE_FAIL);
				_execute_logout();
				UserLogonShow();
				return;
			}
			if (result != null && result.isSuccess())
			{
				_msg_.setStatus(ForumMsg.MSG_STATE_SUCCESS);
				et_message.setText("");
				et_message.setHint("");
				m_reply_msg = null;
			}
			else
			{
				_msg_.setStatus(ForumMsg.MSG_STATE_FAIL);
				toast(result != null && StringUtils.NotEmpty(result.getDescription()) ? result.getDescription() : "发送失败");
			}
		}
	}

	private AsyncTask<Object, Void, Result> task_send_msg;

	private void execute_send_msg(ForumMsg msg, int posfilter)
	{
		task_send_msg = new ProviderConnector<Result>(_context_, new SendMsgListener(msg, posfilter)).execute();
	}

	private void destroy_send_msg()
	{
		if (task_send_msg != null)
		{
			task_send_msg.cancel(true);
		}
	}
}
