/*
 * Lets the user pick a favorites folder in which to save or move the resource named by the
 * "res_id" intent extra. The folder list comes from the application's cached "fav_dirs" variable,
 * plus a local default entry with id 0, and the "fav_from" mode decides which entries appear.
 * Tapping a folder starts an asynchronous POST handled by lstn_move_res, and a successful reply
 * posts refresh events and closes the activity. In modes 0 and 3 a title-bar button opens a dialog
 * that checks a new folder name and creates the folder through lstn_createdir. A successful
 * creation adds the folder to dirs_cache and at once moves the resource into it.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshFavoritesEvent;
import com.valvifen.android.resource.event.RefreshFavsEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.FavorFolderData.FavorFolderItem;
import com.valvifen.android.resource.ui.persist.FavoriteIDData;
import com.valvifen.android.resource.ui.result.CreateFavFolderResult;
import com.valvifen.android.resource.ui.result.FavoriteIDResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ScoreAnimationToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Description: 收藏资源到文件夹activity。
 * </p>
 */
public class FavDirsChooserActivity extends CBaseFragmentActivity {

	private static final Logger logger = LoggerFactory.getLogger(FavDirsChooserActivity.class);

	/**
	 * Mode from the "fav_from" extra, 0 when absent. Modes 0 and 3 get the add-folder button and
	 * the title 收藏到, mode 1 leaves out the default folder, mode 2 hides the folder whose id is
	 * m_dirid, and every mode other than 0 and 3 shows 移动到.
	 */
	private int m_from;
	/**
	 * m_resid is 0 when "res_id" is missing, and then list taps do nothing. m_dirid is read only
	 * in mode 2 and otherwise stays 0.
	 */
	private long m_dirid, m_resid;

	private TitleBar _titlebar_;

	private ListView m_lv_dirs;

	private ZuvAdapter<FavorFolderItem> m_adapter;

	/* 异步任务相关 */
	private AsyncTask<Object, Void, FavoriteIDResult> task_move_res;
	private AsyncTask<Object, Void, CreateFavFolderResult> task_createdir;

	/**
	 * List last returned by mapp.VarLoad for "fav_dirs". rend and checkDirNameExists reload it,
	 * and newly created folders are inserted at its head.
	 */
	private List<FavorFolderItem> dirs_cache;
	/**
	 * Kept so that lstn_createdir.render can dismiss the dialog once the server replies.
	 */
	private AlertDialog dir_create_dialog;

	@Override
	public void prev(final Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		this.setStopLoadDataOnPause(true);
		this.m_resid = getIntent().getLongExtra("res_id", 0);
		this.m_from = getIntent().getIntExtra("fav_from", 0);
		// The mode check comes first because a plain m_dirid of 0 would otherwise match the
		// default entry's id.
		if (this.m_from == 2)
			m_dirid = getIntent().getLongExtra("fav_dir_id", 0);
		logger.info("resid=" + m_resid + ",from=" + m_from + ",dirid=" + m_dirid);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_fav_dir_chooser;
	}

	@Override
	public void find() {
		this._titlebar_ = (TitleBar) this.getView(R.id.title_bar);
		m_lv_dirs = (ListView) this.findViewById(R.id.lv_dirs);
		m_lv_dirs.setAdapter(m_adapter);
	}

	@Override
	public void rend() {
		if (this.m_from == 0 || this.m_from == 3) {
			this._titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
			this._titlebar_.setBtnRightImage(R.mipmap.icon_add_fav_folder, true);
		} else
			this._titlebar_.setVisibility(View.VISIBLE, View.GONE);

		this._titlebar_.setBtnLeftImage(R.mipmap.icon_title_close);
		this._titlebar_.setTitleText(this.m_from == 0 || this.m_from == 3 ? "收藏到" : "移动到");

		//加载收藏夹数据
		List<FavorFolderItem> m_dirs = new ArrayList<FavorFolderItem>();
		// If the cache is null or empty, m_dirs stays empty and the list shows nothing, not even
		// the default folder.
		dirs_cache = (List<FavorFolderItem>) this.mapp.VarLoad("fav_dirs", "fav_dirs_identity");
		if (dirs_cache != null && !dirs_cache.isEmpty()) {
			// The default folder exists only on this screen with id 0. Choosing it later sends the
			// request without a folderid.
			if (this.m_from != 1) {
				FavorFolderItem default_dir = new FavorFolderItem();
				default_dir.setId(0);
				default_dir.setName(this.getString(R.string.label_tv_favorite_default));
				m_dirs.add(default_dir);
			}

			for (FavorFolderItem dir : dirs_cache) {
				// Example: in mode 2 with m_dirid 7, the cached folder with id 7 is skipped and
				// every other cached folder is listed in cache order.
				if( this.m_from == 2 && this.m_dirid == dir.getId()) {
					//过滤当前收藏夹
					continue;
				}
				m_dirs.add(dir);
			}
		}

		// The adapter is built here over m_dirs and replaces whatever adapter find attached, so
		// the list shows exactly the entries collected above.
		m_adapter = new ZuvAdapter<FavorFolderItem>(this, m_dirs, R.layout.activity_fav_dir_chooser_list_item) {
			@Override
			public void convert(ZuvViewHolder holder, FavorFolderItem item) {
				holder.setText(R.id.tv_dir_name, item.getName());
			}
		};
		this.m_lv_dirs.setAdapter(m_adapter);
	}

	@Override
	public void bind() {
		this._titlebar_.setBtnLeftOnclickListener(clicklistener);
		if (this.m_from == 0 || this.m_from == 3) {
			this._titlebar_.setBtnRightOnclickListener(this.clicklistener);
		}
		this.m_lv_dirs.setOnItemClickListener(this.itemclicklistener);
	}

	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		// Besides the base cleanup and logout handling, this cancels any folder-creation or move
		// task still held.
		super._destroy();
		this._destroy_logout();
		this.destroy_createdir();
		this.destroy_move_res();
	}

	/**
	 * <p>
	 * Description: 异步任务方法，移动收藏到文件夹
	 * </p>
	 */
	protected void execute_move_res(long resid, FavorFolderItem dir) {
		// The arguments, a boxed Long id and a folder or null for the default, become the params
		// that lstn_move_res.preload checks. The task is stored so that destroy_move_res can
		// cancel it.
		task_move_res = new ProviderConnector<FavoriteIDResult>(this._context_,this.lstn_move_res).execute(resid, dir);
	}

	protected void destroy_move_res() {
		// The field is null until a move has started. cancel(true) may interrupt a request in
		// progress.
		if (this.task_move_res != null) {
			logger.debug("runing : " + (task_move_res.getStatus() == AsyncTask.Status.RUNNING));
			this.task_move_res.cancel(true);
		}
	}

	/**
	 * <p>
	 * Description: 异步任务方法，创建文件夹
	 * </p>
	 */
	protected void execute_createdir(String dirname) {
		// The single String argument becomes the params that lstn_createdir.preload checks.
		task_createdir = new ProviderConnector<CreateFavFolderResult>(this._context_,this.lstn_createdir).execute(dirname);
	}

	protected void destroy_createdir() {
		if (this.task_createdir != null) {
			logger.debug("runing : " + (task_createdir.getStatus() == AsyncTask.Status.RUNNING));
			this.task_createdir.cancel(true);
		}
	}

	/**
	 * <p>
	 * Description: 创建收藏夹
	 * </p>
	 */
	private void proc_create_dir() {
		// Without a common or third-party login, the login prompt is shown instead of the dialog.
		if (!this.mapp.isCommonLogin() && !this.mapp.isThirdLogin()
				) {
			this.UserLogonShow();
		} else {
			View v_et = LayoutInflater.from(this._container_).inflate(R.layout.favorite_dir_name,new LinearLayout(this._container_), false);
			final EditText et_dir = (EditText) v_et.findViewById(R.id.et_dir_name);
			et_dir.setFocusable(true);
			et_dir.setFocusableInTouchMode(true);
			// The keyboard is requested once, 300 ms later on a Timer thread, which gives the
			// dialog time to show the field.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) et_dir.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(et_dir, 0);
				}
			}, 300);
			// 构建创建收藏夹对话框
			this.dir_create_dialog = new AlertDialog.Builder(this._container_).setTitle("新建收藏夹").setView(v_et)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The trimmed name is checked in order: empty, more than 15
							// characters, equal to the default folder's label, or matching a
							// cached folder. Each failure shows its own toast. For example, "
							// Music  " becomes "Music" (5 characters) and is sent only if no
							// cached folder is named Music.
							String dirName = et_dir.getText().toString().trim();
							if (StringUtils.IsEmpty(dirName)) {
								FavDirsChooserActivity.this.toast("收藏夹名称不能为空");
							} else if (dirName.length() > 15) {
								FavDirsChooserActivity.this.toast("最大长度为15个字符");
							} else if (FavDirsChooserActivity.this.getString(R.string.label_tv_favorite_default).equals(dirName.trim())){
								FavDirsChooserActivity.this.toast(FavDirsChooserActivity.this.getString(R.string.label_tv_cant_create_favorite_default));
							} else if (FavDirsChooserActivity.this.checkDirNameExists(dirName)) {
								FavDirsChooserActivity.this.toast("已有该名称的收藏夹");
							}else {
								FavDirsChooserActivity.this.execute_createdir(dirName);
							}
						}
					}).create();
			this.dir_create_dialog.show();
		}
	}

	/**
	 * <p>
	 * Description: 检查收藏夹是否已经存在
	 * </p>
	 */
	private boolean checkDirNameExists(String dirname) {
		// The cache is reloaded instead of using the list from rend, and each cached name is
		// trimmed and compared exactly, so case matters. A null or empty cache never counts as a
		// duplicate.
		boolean isNameExists = false;
		Object obj = this.mapp.VarLoad("fav_dirs", "fav_dirs_identity");
		if (obj != null) {
			dirs_cache = (List<FavorFolderItem>) obj;
			if (!dirs_cache.isEmpty()) {
				for (FavorFolderItem dir : dirs_cache) {
					if (dir.getName().trim().equals(dirname)) {
						isNameExists = true;
						break;
					}
				}
			}
		}
		return isNameExists;
	}

	/* 方法回调相关 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:FavDirsChooserActivity.this.finish();break;
			case R.id.title_right_btn:
				// Login is checked before proc_create_dir, which repeats the same check itself.
				if(!FavDirsChooserActivity.this.mapp.isCommonLogin() && !FavDirsChooserActivity.this.mapp.isThirdLogin())
					FavDirsChooserActivity.this.UserLogonShow();
				else
					FavDirsChooserActivity.this.proc_create_dir();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = parent.getItemAtPosition(position);
			if (obj != null) {
				FavorFolderItem dir_choosed = (FavorFolderItem) obj;
				// Nothing happens when m_resid is 0. Choosing the default entry (id 0) passes
				// null, so the request carries no folderid.
				if (FavDirsChooserActivity.this.m_resid != 0) {
					if (dir_choosed.getId() == 0)
						dir_choosed = null;
					FavDirsChooserActivity.this.execute_move_res(FavDirsChooserActivity.this.m_resid, dir_choosed);
				}
			}
		}
	};

	private Listener<FavoriteIDResult> lstn_move_res = new Listener<FavoriteIDResult>() {
		// Set by preload and read by loading and render, so both see the values given to
		// execute_move_res.
		private FavorFolderItem _dir_;
		private long _resid_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly two params are required, otherwise a ZuvException with code 16 is thrown.
			// params[0] must be a Long and params[1] a FavorFolderItem or null.
			if (params == null || params.length != 2)
				throw new ZuvException("参数错误.",16);
			this._resid_ = ((Long) params[0]).longValue();
			this._dir_ = (FavorFolderItem) params[1];
		}

		@Override
		public FavoriteIDResult loading() throws ZuvException {
			String _url = FavDirsChooserActivity.this.mapp.getApisURL("/pskb/users/favors");
			// TreeMap keeps keys sorted, so when a folder is given, folderid comes before resid in
			// the posted map.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", this._resid_);
			if (_dir_ != null)
				_params.put("folderid", this._dir_.getId());

			ProviderCaller<FavoriteIDResult> caller = FavDirsChooserActivity.this.mapp.getCaller();
			return caller.post_json(_url, _params, FavoriteIDResult.class);
		}

		@Override
		public void render(FavoriteIDResult result) {
			if (result != null) {
				// If the token is invalid and UserLogonShow returns true, logout runs and the
				// result is otherwise ignored.
				if (this.isTokenInvalid(result) && FavDirsChooserActivity.this.UserLogonShow()) {
					FavDirsChooserActivity.this._execute_logout();
				} else {
					// A failed result shows its description and leaves the screen open. A
					// successful result with no data does nothing.
					if (!result.isSuccess()) {
						FavDirsChooserActivity.this.toast(result.getDescription());
					} else {
						if (result.getData() != null) {
							FavoriteIDData data = result.getData();
							if (this._dir_ != null) {// 文件夹doccount+1
								// Only the in-memory folder object is incremented. The default
								// folder, passed as null, is not counted.
								_dir_.setDoccount(_dir_.getDoccount() + 1);
							}
							//发射刷新Event
							//全局收藏为0
							switch (FavDirsChooserActivity.this.m_from) {
								case 0:
								case 2:
								case 3:
									FavDirsChooserActivity.this.postEvent(new RefreshFavsEvent(0, true, data.getFavorid(), data.getNewcount()));
									break;
								case 1:
									FavDirsChooserActivity.this.postEvent(new RefreshFavsEvent(this._resid_, true, data.getFavorid(), data.getNewcount()));
									break;
							}
							// The score toast appears for 2000 ms only when a positive credit
							// count is returned.
							if (result.getData().getCreditcount() > 0)
								ScoreAnimationToast.makeText(FavDirsChooserActivity.this._context_,result.getData().getCreditcount(), 2000).show();
							// This event is posted in every mode just before the activity
							// finishes.
							FavDirsChooserActivity.this.postEvent(new RefreshFavoritesEvent(this._resid_,data.getFavorid(), data.getNewcount()));
							FavDirsChooserActivity.this.finish();
						}
					}
				}
			}
		}
	};

	private Listener<CreateFavFolderResult> lstn_createdir = new Listener<CreateFavFolderResult>() {
		private String _dir_name_;
		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly one param, the folder name as a String, is required, otherwise a
			// ZuvException with code 16 is thrown.
			if (params == null || params.length != 1)
				throw new ZuvException("参数错误.",16);
			this._dir_name_ = (String) params[0];
		}

		@Override
		public CreateFavFolderResult loading() throws ZuvException {
			String _url = FavDirsChooserActivity.this.mapp.getApisURL("/pskb/users/favorfolders");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("name", this._dir_name_);
			ProviderCaller<CreateFavFolderResult> caller = FavDirsChooserActivity.this.mapp.getCaller();
			return caller.post_json(_url, _params, CreateFavFolderResult.class);
		}

		@Override
		public void render(CreateFavFolderResult result) {
			// Dismissing before looking at the result closes the dialog whatever the outcome,
			// including a null result.
			if (FavDirsChooserActivity.this.dir_create_dialog != null) {
				if (FavDirsChooserActivity.this.dir_create_dialog.isShowing())
					FavDirsChooserActivity.this.dir_create_dialog.dismiss();
			}
			if (result != null) {
				if (this.isTokenInvalid(result) && FavDirsChooserActivity.this.UserLogonShow()) {
					FavDirsChooserActivity.this._execute_logout();
				} else {
					// Unlike the move listener, a result without data shows nothing here, even
					// when it failed.
					if (result.getData() != null) {
						if (!result.isSuccess())
							FavDirsChooserActivity.this.toast(result.getDescription());
						else {
							// The new folder takes the server's folderid and the name kept by
							// preload. It goes to index 0 of dirs_cache only when that list
							// exists.
							FavorFolderItem newdir = new FavorFolderItem();
							newdir.setId(result.getData().getFolderid());
							newdir.setName(this._dir_name_);
							if (dirs_cache != null)
								dirs_cache.add(0, newdir);
							// The resource is then placed into the newly created folder, and the
							// move's success closes the screen.
							FavDirsChooserActivity.this.execute_move_res(m_resid, newdir);
						}
					}
				}
			}
		}
	};

}
