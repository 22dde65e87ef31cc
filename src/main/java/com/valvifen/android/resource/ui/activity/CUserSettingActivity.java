/*
 * Settings screen for the signed-in user. It shows a masked phone number and one third-party
 * account label, works out the cache size on a worker thread, and clears the caches on another
 * worker thread. Row taps open other screens or dialogs. Both threads report through `_handler_`
 * to `_handlerlistener_`, which updates the size label and shows toasts, so `_handler_` must exist
 * before either thread starts. A confirmed log-off dialog closes this screen with RESULT_OK after
 * a short delay.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PatternUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserSettingActivity extends CBaseFragmentActivity {

	private static final Logger logger	= LoggerFactory
			.getLogger(CUserSettingActivity.class);
	/**
	 * Request code for the log-off dialog; onActivityResult acts only when this code comes back
	 * with RESULT_OK.
	 */
	private static final int	LOGOFF_REQUEST		= (0x0123);
	@SuppressWarnings ( 
		"unused"
    )
	private static final int	MSG_CACHE_COUNT		= (0x1001);
	/**
	 * Message codes posted from the worker threads; `_handlerlistener_` switches on these same
	 * values.
	 */
	private static final int	MSG_CACHE_CLEAN_BEGIN = (0x1002);
	private static final int	MSG_CACHE_CLEAN_FINISH = (0x1003);

	/**
	 * Assigned in rend(); render_cache and action_clean_cache post through it, so neither may run
	 * before rend.
	 */
	protected Handler _handler_;

	private RelativeLayout rl_setting_phoneinfo;// 手机号信息条
	private RelativeLayout rl_setting_thirdinfo;// 第三方绑定条
	private RelativeLayout rl_setting_aboutus;// 关于我们
	private RelativeLayout rl_setting_cacheclean;// 缓存清理
	private RelativeLayout rl_setting_rolesec;// 角色切换
	private LinearLayout ll_setting_message;// 消息提示设置
	private RelativeLayout rl_setting_logoff;// 注销Acount

	private TextView tv_setting_phonenum;// 绑定的手机号//已隐藏
	private View vv_setting_thirdinfo_line;
	private TextView tv_setting_thirdinfo;// 第三方绑定名字
	private TextView tv_setting_clean;// 清理缓存的数目
	private Button bt_setting_quit;// 退出按钮

	private TitleBar	_titlebar_;

	@Override
	public void prev( Bundle savedInstanceState ) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		this.setStopLoadDataOnPause(true);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_setting;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar)getView(R.id.title_bar);
		rl_setting_phoneinfo = (RelativeLayout) getView(R.id.rl_setting_phoneinfo);
		rl_setting_thirdinfo = (RelativeLayout) getView(R.id.rl_setting_thirdinfo);
		rl_setting_aboutus = (RelativeLayout) getView(R.id.rl_setting_aboutus);
		rl_setting_cacheclean = (RelativeLayout) getView(R.id.rl_setting_cacheclean);
		rl_setting_rolesec = (RelativeLayout) getView(R.id.rl_setting_rolesec);
		ll_setting_message = (LinearLayout) getView(R.id.ll_setting_message);
		rl_setting_logoff = (RelativeLayout) getView(R.id.rl_setting_logoff);
		
		tv_setting_phonenum = (TextView) getView(R.id.tv_setting_phonnum);
		vv_setting_thirdinfo_line = (View) getView(R.id.vv_setting_thirdinfo_line);
		tv_setting_thirdinfo = (TextView) getView(R.id.tv_setting_thirdinfo);
		tv_setting_clean = (TextView) getView(R.id.tv_setting_clean);
		bt_setting_quit = (Button) getView(R.id.bt_setting_quit);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		rl_setting_phoneinfo.setOnClickListener(listener);
		rl_setting_aboutus.setOnClickListener(listener);
		rl_setting_cacheclean.setOnClickListener(listener);
		rl_setting_rolesec.setOnClickListener(listener);
		ll_setting_message.setOnClickListener(listener);
		rl_setting_logoff.setOnClickListener(listener);
		bt_setting_quit.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// Created before render_cache is called below, because the counting thread posts its
		// result through this handler.
		_handler_ = new ViewRenderFragmentActivity.SafeHandler(_container_, _handlerlistener_);
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
		_titlebar_.setTitleText(R.string.label_title_user_setting);
		
		// The log-off row shows only for login types 1 and 2; any other type hides it.
		rl_setting_logoff.setVisibility(
			(1 == mapp.getUser_2().getLoginType() 
			|| 2 == mapp.getUser_2().getLoginType()) 
			? View.VISIBLE : View.GONE
		);
		
		render_user();
		render_cache();
	}

	@Override
	public void post() {
		
	}
	
	@Override
	public void _destroy() {
		super._destroy();
	}

	@Override
	public void cancel_loaddata() {
		
	}
	
	/**
	 * 清理缓存动作
	 */
	private void action_clean_cache() {
		// Glide requires clearDiskCache to run off the main thread, so the whole clean-up runs on
		// this thread.
		Thread _thread_ = new Thread() {
			@Override
			public void run() {
				_handler_.obtainMessage(MSG_CACHE_CLEAN_BEGIN).sendToTarget();
				Glide.get(_container_).clearDiskCache();//clean glcache
				// Removes the webview cache folder, including the folder itself, because
				// deleteFileSub deletes its root after the contents.
				deleteFileSub(new File(mapp.getStoragePath(CUserSettingActivity.this,"/cache/webview")));
				// The label is reset to "0" on this message whatever the individual deletes
				// returned.
				_handler_.obtainMessage(MSG_CACHE_CLEAN_FINISH).sendToTarget();
			}
		};
		_thread_.start();
	}

	/** 计算 缓存 大小 */
	private void render_cache() {
		Thread _thread_ = new Thread() {
			@Override
			public void run() {
				// Sums the lengths of the direct entries of the two folders without walking into
				// subfolders. For example, image files of 1000, 2000 and 500 bytes and an empty
				// webview folder send 3500.
				long totalsize = 0;
				File cachedir = new File(mapp.getStoragePath(CUserSettingActivity.this, "/cache/images"));
				if (cachedir.exists() && cachedir.isDirectory()) {
					File files[] = cachedir.listFiles();
					for (File f : files) {
						totalsize += f.length();
					}
				}

				File webviewdir = new File(mapp.getStoragePath(CUserSettingActivity.this, "/cache/webview"));
				if (webviewdir.exists() && webviewdir.isDirectory()) {
					File files[] = webviewdir.listFiles();
					for (File f : files) {
						totalsize += f.length();
					}
				}
				
				// The total is boxed as a Long in msg.obj and unboxed by the listener.
				_handler_.obtainMessage(MSG_CACHE_COUNT,Long.valueOf(totalsize)).sendToTarget();
			}
		};
		_thread_.start();
	}
	
	/**	处理 用户信息 显示 */
	private void render_user() {
		// With neither login kind, every account-related row, the separator and the quit button
		// are hidden.
		if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
			rl_setting_phoneinfo.setVisibility(View.GONE);
			rl_setting_thirdinfo.setVisibility(View.GONE);
			vv_setting_thirdinfo_line.setVisibility(View.GONE);
			bt_setting_quit.setVisibility(View.GONE);
			ll_setting_message.setVisibility(View.GONE);
		} else {
			User user = mapp.getUser_2();
			String mobile = user.getMobilePhone();//MobilePhone
			// If masking returns null, the label keeps its layout text.
			String maskmobile = PatternUtils.getMaskPhoneNum(mobile);
			if(maskmobile!=null){
				tv_setting_phonenum.setText(maskmobile);
			}
			
			String qqopenid = user.getQqOpenId();
			String qqname = user.getQqNickName();
			String wxopenid = user.getWxOpenId();
			String wxname = user.getWxNickName();
			String wbopenid = user.getWbOpenId();
			String wbname = user.getWbNickName();
			// Checks QQ first, then WeChat, then Weibo, and shows only the first binding whose
			// open id is non-empty, with its nickname appended as is. If none has one, the row and
			// its separator are hidden.
			if (StringUtils.NotEmpty(qqopenid)) {
				tv_setting_thirdinfo.setText("腾讯QQ(" + qqname + ")");
			} else if (StringUtils.NotEmpty(wxopenid)) {
				tv_setting_thirdinfo.setText("微信(" + wxname + ")");
			} else if (StringUtils.NotEmpty(wbopenid)) {
				tv_setting_thirdinfo.setText("微博(" + wbname + ")");
			} else {
				rl_setting_thirdinfo.setVisibility(View.GONE);
				vv_setting_thirdinfo_line.setVisibility(View.GONE);
			}
		}
	}

	/** 递归清理文件 */
	private void deleteFileSub(File file) {
		// Works depth-first, so each directory is emptied before the final delete removes it; a
		// path that does not exist is left alone.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFileSub(files[i]);
				}
			}
			file.delete();
		}
	}

	/** 角色切换 */
	private void action_rolsec() {
		startActivity(new Intent(_context_, CUserRoleSecActivity.class));
	}	
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
			case LOGOFF_REQUEST:
				// Waits 500 ms, then returns RESULT_OK to the caller and closes. Other request
				// codes and non-OK results are ignored.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						CUserSettingActivity.this.finish();
					}
				}, 500);
				break;
			}         	
        }
    }		
		
	private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage( Message msg) {
			switch (msg.what) {
			case CUserSettingActivity.MSG_CACHE_COUNT:
				long size = ((Long)msg.obj).longValue();
				// StorageUtil turns the byte count into the display string.
				String formatsize = StorageUtil.convertStorage(size);
				tv_setting_clean.setText(formatsize);
				break;
			case MSG_CACHE_CLEAN_BEGIN:
				toast("开始清理缓存");
				break;
			case MSG_CACHE_CLEAN_FINISH:
				toast("完成清理缓存");
				tv_setting_clean.setText("0");
				break;
			}			
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View _view_) {
			switch (_view_.getId()) {
			case R.id.title_left_btn:
				CUserSettingActivity.this.finish();
				break;
			case R.id.rl_setting_phoneinfo:
				// A logged-in user with a stored mobile number sees the profile view; without one,
				// the phone-binding screen opens. When not logged in, the tap does nothing.
				if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
					User user = mapp.getUser_2();
					String mobile = user.getMobilePhone();
					if (StringUtils.NotEmpty(mobile)) {
						UserProfileViewShow();
					} else {
						UserInitPhoneShow();
					}
				}
				break;
			case R.id.ll_setting_message:
				MessageSettingShow();
				break;
			case R.id.rl_setting_cacheclean:
				action_clean_cache();
				break;
			case R.id.rl_setting_rolesec:
				action_rolsec();
				break;
			case R.id.rl_setting_aboutus:
				AboutUsShow();
				break;
			case R.id.rl_setting_logoff:   
				// Started for result with LOGOFF_REQUEST so that onActivityResult can close this
				// screen once log-off is confirmed.
				Intent intent = new Intent(CUserSettingActivity.this, CUserLogOffDialog.class);
				startActivityForResult(intent, LOGOFF_REQUEST);
				break;
			case R.id.bt_setting_quit:
				UserExitDialogShow();			
				break;
			}
		}
	};
	
}
