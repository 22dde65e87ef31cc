/*
 * Shows the signed-in user's favorites as one list, with favorite folders first and then favorited
 * resources paged ten at a time, and lets the user open, rename, create, delete and move them. A
 * refresh starts two asynchronous loads: the folders and the first resource page. Each listener's
 * render stages its rows in m_dir_list or m_res_list under objLock and bumps m_count, and
 * refreshUI rebuilds the adapter only once m_count reaches 2. Load-more fetches the next page and
 * appends its rows without waiting for folders. The folder list is also saved through mapp.VarSave
 * so the name checks and the rename, delete and move dialogs can read it back.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshFavsEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.persist.Favorite;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.adapter.FavoriteAdapter;
import com.valvifen.android.resource.ui.persist.FavorFolderData;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.result.CreateFavFolderResult;
import com.valvifen.android.resource.ui.result.FavorFolderResult;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserFavoriteActivity extends CBaseFragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(CUserFavoriteActivity.class);
	
	private CMessageView _messageview_;
	private TitleBar _titlebar_;
	private ImageView img_favorite_top;
	private CListView lv_fav;
	private FavoriteAdapter fav_adapter;
	/**
	 * Kept so the create listener's render can close the dialog once the server replies.
	 */
	private AlertDialog dir_create_dialog;
	/**
	 * Kept so the rename listener's render can close the dialog once the server replies.
	 */
	private AlertDialog dir_name_dialog;
	/**
	 * Last folder list read back from mapp.VarLoad; it is replaced on each read, and the matching
	 * entry is renamed in place after a successful rename.
	 */
	private List<FavorFolderData.FavorFolderItem> dirs_cache;
	
	//监听ListView滑动
	private CListView.OnCustomScrollListener onCustomScrollListener=new CListView.OnCustomScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			// The back-to-top image hides at the first row. Elsewhere it appears only when at
			// least PAGE_SIZE rows are in the adapter, so a list shorter than one page never shows
			// it.
			if(lv_fav.getFirstVisiblePosition()==0){
				img_favorite_top.setVisibility(View.GONE);
			}
			else{
				if(fav_adapter.getCount()>=PAGE_SIZE){
					img_favorite_top.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int pFirstVisiblePosition,
				int pVisibleItemCount, int pTotalItemCount) {
			
		}
	};

	/**
	 * Shared by both title bar buttons and the back-to-top image, and dispatched by view id.
	 */
	private android.view.View.OnClickListener clicklistener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.title_right_btn:
				proc_create_dir();
				break;
			case R.id.img_favorite_top:
				// The on-then-off toggle of stack-from-bottom makes the list lay itself out again.
				// The image is then hidden, as the scroll listener does at row 0.
				if(!lv_fav.isStackFromBottom()){
					lv_fav.setStackFromBottom(true);
	            }
	            lv_fav.setStackFromBottom(false);
	            img_favorite_top.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Guards the load state that both page listeners' render and error change: m_count, the
	 * staging lists, the loaded flags and the totals.
	 */
	private final Object objLock = new Object();
	/**
	 * Counts finished refresh loads, folder and resource alike. refreshUI merges rows and resets
	 * this count only when it reaches 2, so a refresh shows nothing new until both loads have
	 * ended, whether they succeed or fail.
	 */
	private int m_count = 0;
	/**
	 * Folder rows staged by the folder load; refreshUI merges them into the adapter and then
	 * clears them.
	 */
	private List<Favorite> m_dir_list;
	/**
	 * True when no folder load is running. execute_postfavdirs clears it and the folder listener
	 * sets it back, so two folder loads never run at once.
	 */
	private boolean m_is_dir_loaded = true;
	/**
	 * Folder count reported by the server. refreshUI subtracts it from the adapter count to get
	 * the number of resource rows.
	 */
	private int m_dir_totalcnt = 0;
	private AsyncTask<Object, Void, FavorFolderResult> task_favdirpager;
	private Listener<FavorFolderResult> lstn_favdirpager = new Listener<FavorFolderResult>() {
		
		// Whether this load belongs to a refresh, taken from the single execute argument.
		private boolean _refresh_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			// preload receives the arguments given to execute. Exactly one Boolean is required;
			// anything else throws with code 16.
			if (params == null || params.length != 1) 
				throw new ZuvException("参数错误.", 16);
			
			this._refresh_ = (Boolean) params[0];
			
		}

		@Override
		public FavorFolderResult loading() throws ZuvException {
			// Asks for page 0 with a page size of 200, so up to 200 folders come back in one call.
			String _url = mapp.getApisURL("/pskb/users/favorfolders");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("pagenum", 0);
			_params.put("pagesize", 200);
			
			ProviderCaller<FavorFolderResult> caller = mapp.getCaller();
			FavorFolderResult ret = caller.get(_url, _params, FavorFolderResult.class);
			
			return ret;
		}

		@Override
		public void render(FavorFolderResult result) {
			// Runs under objLock because the resource listener changes the same counters and
			// lists.
			synchronized (objLock) {
				logger.info("loadDirData success");
				// Marked loaded first, so the next refresh can start a folder load even when this
				// result holds nothing.
				m_is_dir_loaded = true;
				// Only refresh loads count toward the two results that refreshUI waits for.
				if(_refresh_){
					m_count++;
				}
				if (result != null && result.getData() != null) {

					m_dir_totalcnt = result.getData().getTotalcnt();
					
					// With no folders, the item list still replaces the cached folder list, so
					// later name checks see no folders. No rows are staged in this case.
					if(m_dir_totalcnt == 0){
						mapp.VarSave("fav_dirs", "fav_dirs_identity", result.getData().getItems());
						refreshUI(_refresh_);
						return;
					}
					
					logger.debug("dircont=" + m_dir_totalcnt);
					List<FavorFolderData.FavorFolderItem> list = result.getData().getItems();

					if (list != null && !list.isEmpty()) {
						logger.info("[ok1]");
						// The cached folder list feeds checkDirNameExists, the delete dialog's
						// document count and the move check.
						mapp.VarSave("fav_dirs", "fav_dirs_identity", list);
						logger.info("[ok2]");
						Favorite fav = null;
						for (FavorFolderData.FavorFolderItem item : list) {
							// Each folder becomes a Favorite with only its id, name and document
							// count taken from the folder. The other fields get blank, zero or
							// fixed values.
							fav = new Favorite(item.getId(), "", "", "",
									item.getName(), 0, 0, 0, false, "",
									"", 1, 1, "", "",
									null, 0,0, "", "",
									1, "", "",
									"",false,"",0,true,
									item.getDoccount(),0,0,0,
									0,0,"",false,new ArrayList<String>());
							m_dir_list.add(fav);
						}
						logger.info("[ok3]");
					}
				}
				refreshUI(_refresh_);
			}
		}
		
		@Override
		public void error(int status, String message) {
			super.error(status, message);

			synchronized (objLock) {
				logger.info("loadDirData fail:" + status + "," + message);
				// A failure still counts toward the refresh total, so refreshUI is not left
				// waiting for a folder result that will not arrive.
				m_is_dir_loaded = true;
				if(_refresh_){
					m_count++;
				}
				refreshUI(_refresh_);
			}
		}
	};
	

	/**
	 * Resources asked for per page; also the row count at which the back-to-top image may appear.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * Page number sent as pagenum. It is reset to 0 on refresh and raised by one on load-more.
	 */
	private int m_rec_start = 0;
	private List<Favorite> m_res_list;
	private boolean m_is_res_loaded = true;
	/**
	 * Set when a refresh is asked for while a resource page is still loading. The resource render
	 * then starts that refresh.
	 */
	private boolean m_res_refresh_pending = false;
	/**
	 * Total resource count from the server. Load-more stays enabled while fewer resource rows than
	 * this are shown.
	 */
	private int m_res_totalcnt = 0;
	private AsyncTask<Object, Void, ResourcePagerResult> task_favresourcepager;
	private Listener<ResourcePagerResult> lstn_favresourcepager = new Listener<ResourcePagerResult>() {
		
		// The page number and refresh flag for this load, taken from the two execute arguments.
		private int _start_;
		private boolean _refresh_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Requires exactly two arguments, an Integer page followed by a Boolean refresh flag.
			if (params != null && params.length == 2) {
				this._start_ = (Integer) params[0];
				this._refresh_ = (Boolean) params[1];
				
			} else {
				throw new ZuvException("参数错误.", 16);
			}
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/users/favors");
			Map<String, Object> _params = new TreeMap<String, Object>();
			// Example: the third load-more after a refresh sends pagenum 3 with pagesize 10.
			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);

			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			ResourcePagerResult ret = caller.get(_url, _params, ResourcePagerResult.class);

			return ret;
		}
		
		@Override
		public void render(ResourcePagerResult result) {
			
			synchronized (objLock) {
				logger.info("loadResData success");
				m_is_res_loaded = true;
				if(_refresh_){
					m_count++;
				}
				
				
				if (result != null && result.getData() != null) {
					m_res_totalcnt = result.getData().getTotalcnt();
					// A zero total stages no rows but still lets refreshUI run, which for a
					// refresh can end in the no-data message.
					if(m_res_totalcnt == 0){
						refreshUI(_refresh_);
						return;
					}

					List<Resource> list = result.getData().getDocs();
					if (list != null && !list.isEmpty()) {
						Favorite fav = null;
						for (Resource doc : list) {
							// The first category, if any, becomes the row's category; a resource
							// without categories gets an empty string.
							List<String> allcats = doc.getAllcats();
							String cat = "";
							if (allcats != null && !allcats.isEmpty()) {
								cat = allcats.get(0);
							}
							String iconUrl= doc.getIconfile();
							// A non-zero myfavorid marks the resource as favored by the current
							// user.
							fav = new Favorite(doc.getResid(), cat, "",
									iconUrl, doc.getTitle(),
									doc.getUpdatetime(), doc.getReadcnt(), doc.getFavorcnt(),
									doc.getMyfavorid() != 0 ? true : false,
									doc.getWeburl(), doc.getFormat(),
									doc.getMyfavorid(), doc.getMyflowerid(),
									doc.getContent(), doc.getShareurl(),
									doc.getPictures(), doc.getShowstyle(),
									doc.getDoctype(), doc.getType(),
									doc.getRedirect(), doc.getAuthoruserid(),
									doc.getAuthorname(), doc.getAuthordescription(),
									doc.getAuthoriconfile(), doc.issubscribed(),
									doc.getAuthorschool(), doc.getVideocnt(),false,0,
									doc.getViplevel(), doc.getChargeflag(), doc.getCreditprice(),
									doc.getRmbprice(), doc.getMybuyid(), doc.getGoodsbrief(),
									doc.isSfIsOrig(), doc.getShowtags());
							m_res_list.add(fav);
						}
					}
				}
				refreshUI(_refresh_);
			}
			// Ends the list's refresh or load-more indicator again, outside the lock. refreshUI
			// already ends it for every load-more and for a refresh that reached the count of 2.
			if(_refresh_){
				lv_fav.onRefreshComplete();
			}
			else{
				lv_fav.onLoadMoreComplete();
			}
			if (fav_adapter.getCount() > 0) {
				hide();
			}
			// A refresh held back by execute_postpager is handled here. If this load was itself a
			// refresh, the flag is only cleared. If it was a load-more, paging restarts at 0 with
			// a refresh.
			if (m_res_refresh_pending) {
				m_res_refresh_pending = false;
				if (!_refresh_) {
					m_rec_start = 0;
					execute_postpager(m_rec_start, true);
				}
			}
		}

		@Override
		public void error(int status, String message) {
			super.error(status, message);
			
			synchronized (objLock) {
				logger.info("loadResData fail:" + status + "," + message);
				// Steps the page number back, so the next load-more asks for the failed page
				// again.
				m_rec_start--;
				if(_refresh_){
					m_count++;
				}
				refreshUI(_refresh_);
				// Setting the flag back lets later loads start. Unlike render, this path does not
				// look at m_res_refresh_pending.
				m_is_res_loaded = true;
			}
		}
	};
	

	private AsyncTask<Object, Void, Result> task_namedir;
	private Listener<Result> lstn_namedir = new Listener<Result>() {
		
		// The folder row being renamed and its new name, taken from the two execute arguments.
		private Favorite _favorite_;
		private String _dir_new_name;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 2) 
				throw new ZuvException("参数错误.", 16);
			
			this._favorite_ = (Favorite) params[0];
			this._dir_new_name = (String) params[1];
			
		}

		@Override
		public Result loading() throws ZuvException {
			// The folder id goes into the path, and the new name is posted as JSON.
			String _url = mapp.getApisURL("/pskb/users/favorfolders/" + _favorite_.getId());
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("newname", _dir_new_name);
			
            ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void render(Result result) {
			// The rename dialog is closed as soon as a reply is rendered, whatever the outcome.
			if(dir_name_dialog != null && dir_name_dialog.isShowing()){
				dir_name_dialog.dismiss();
			}
			if(result!=null){
				// An invalid token together with UserLogonShow() returning true leads to logout.
				// Otherwise a failed reply shows its description.
				if(isTokenInvalid(result) && UserLogonShow()){
					_execute_logout();
				}
				else if(!result.isSuccess()){
					toast(result.getDescription());
				}
				else{
					// On success the row is renamed in place rather than reloaded. The cached
					// folder with the same id gets the new name too, so duplicate-name checks see
					// it.
					_favorite_.setTitle(_dir_new_name);
					fav_adapter.notifyDataSetChanged();
					dirs_cache = (List<FavorFolderData.FavorFolderItem>) mapp.VarLoad("fav_dirs", "fav_dirs_identity");
					if(dirs_cache!=null && !dirs_cache.isEmpty()){
						for(FavorFolderData.FavorFolderItem dir_cache:dirs_cache){
							if(_favorite_.getId()==dir_cache.getId()){
								dir_cache.setName(_dir_new_name);
								break;
							}
						}
					}
					logger.debug("dirs_cache="+dirs_cache);
				}
			}
		}
		
	};

	
	private AsyncTask<Object, Void, CreateFavFolderResult> task_createdir;
	private Listener<CreateFavFolderResult> lstn_createdir = new Listener<CreateFavFolderResult>() {
		
		private String _dir_name_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) 
				throw new ZuvException("参数错误.", 16);
			
			this._dir_name_ = (String) params[0];
			
		}

		@Override
		public CreateFavFolderResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/users/favorfolders");
			Map<String, Object> _params = new TreeMap<String, Object>();
			// Posts the trimmed and already validated name as JSON.
			_params.put("name", _dir_name_);
            ProviderCaller<CreateFavFolderResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, CreateFavFolderResult.class);
		}

		@Override
		public void render(CreateFavFolderResult result) {
			if(dir_create_dialog != null && dir_create_dialog.isShowing()){
				dir_create_dialog.dismiss();
			}
			if(result!=null ){
				if(isTokenInvalid(result) && UserLogonShow()){
					_execute_logout();
				}
				else if(result.getData() != null){
					if(!result.isSuccess()){
						toast(result.getDescription());
					}
					else{
						// A new folder triggers a full reload of the folders and of resource page
						// 0.
						execute_postfavdirs(true);
						m_rec_start = 0;
						execute_postpager(m_rec_start, true);
					}
				}
			}
		}
		
	};

	
	private AsyncTask<Object, Void, Result> task_deldir;
	private Listener<Result> lstn_deldir = new Listener<Result>() {
		
		// The folder to delete, and whether its documents are deleted with it.
		private Favorite _favorite_;
		private boolean _is_del_docs_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 2) 
				throw new ZuvException("参数错误.", 16);
			
			this._favorite_ = (Favorite) params[0];
			this._is_del_docs_ = (Boolean )params[1];
			
		}

		@Override
		public Result loading() throws ZuvException {
			// The delete-documents choice goes into the query string as delFavor=true or
			// delFavor=false; the parameter map stays empty.
			String _url = mapp.getApisURL("/pskb/users/favorfolders/"+_favorite_.getId()+"?delFavor="+_is_del_docs_);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if(result!=null){
				if(isTokenInvalid(result) && UserLogonShow()){
					_execute_logout();
				}
				else if(!result.isSuccess()){
					// Failures here are shown with message(), where the rename and create paths
					// use toast().
					message(result.getDescription());
				}
				else{
					// Success reloads the folders and the first resource page.
					execute_postfavdirs(true);
					m_rec_start = 0;
					execute_postpager(m_rec_start, true);
				}
			}
		}
		
	};

	
	private AsyncTask<Object, Void, Result> task_delres;
	private Listener<Result> lstn_delres = new Listener<Result>() {
		
		private Favorite _favorite_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) 
				throw new ZuvException("参数错误.", 16);
			
			this._favorite_ = (Favorite) params[0];
			
		}

		@Override
		public Result loading() throws ZuvException {
			// Addressed by getFavoriteId, not the getId value used for folder calls.
			String _url = mapp.getApisURL("/pskb/users/favors/"+_favorite_.getFavoriteId());
            Map<String, Object> _params = new TreeMap<String, Object>();
            
            ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if(result!=null){
				if(isTokenInvalid(result) && UserLogonShow()){
					_execute_logout();
				}
				else if(!result.isSuccess()){
					message(result.getDescription());
				}
				else{
					// The row is removed locally; no reload runs and the totals stay as they were.
					fav_adapter.removeFav(_favorite_);
					fav_adapter.notifyDataSetChanged();
				}
			}
		}
		
	};
	
	@Override
	public void prev(Bundle prevParams) {
		super.prev(prevParams);

	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_favorite;
	}

	@Override
	public void find() {

		img_favorite_top = (ImageView) getView(R.id.img_favorite_top);
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_messageview_ = (CMessageView) getView(R.id.loading);
		lv_fav = (CListView) getView(R.id.lv_favs);

	}

	@Override
	public void bind() {
		
		
		lv_fav.setOnCustomScrollListener(onCustomScrollListener);
		img_favorite_top.setOnClickListener(clicklistener);
		
		_titlebar_.setBtnLeftOnclickListener(clicklistener);
		_titlebar_.setBtnRightOnclickListener(clicklistener);
		
		// The message view's retry, pull-to-refresh and a refresh event with resid 0 all run the
		// same sequence: folders first, then resource page 0 as a refresh.
		_messageview_.setOnRefreshListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute_postfavdirs(true);
				m_rec_start = 0;
				execute_postpager(m_rec_start, true);
			}
		});
		

		lv_fav.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				execute_postfavdirs(true);
				m_rec_start = 0;
				execute_postpager(m_rec_start, true);
			}
		});
		
		lv_fav.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more asks for the next page number; the error path undoes this increment.
				m_rec_start++;
				execute_postpager(m_rec_start,false);
			}
		});

		lv_fav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are Favorite objects. isDir separates folder rows, which open that folder's
				// resources, from resource rows.
				Object obj = parent.getItemAtPosition(position);
				if (null != obj) {
					Favorite item = (Favorite) obj;
					
					if (item.isDir()) {
						logger.debug("dir id=" + item.getId());
						FavoriteDirResourcesShow(item.getId(),
								item.getTitle());
					} else {
						String page = "viewer";
						String url = item.getWebUrl();
						boolean pre = false;
						String title = item.getTitle();
						boolean shownavbar = true;
						boolean showheader = false;
						long itemid = item.getId();
						int notiid = -1;
						
						int showstyle = item.getShowstyle();
						int doctype = item.getDoctype();
						
						// choose the target page and the navbar/header flags from style and type
                        if (showstyle == 0) {
                            if (doctype == 0) {
                                shownavbar = true;
                                showheader = true;
                            } else if (doctype == 1) {
                                // keeps the default navbar and header flags
                            } else if (doctype == 2) {
                                page = "series";
                            } else if (doctype == 3) {
                                shownavbar = false;
                                showheader = false;
                            } else if (doctype == 5) {
                                shownavbar = true;
                                showheader = false;
                            } else {
                            	shownavbar = false;
                            	showheader = false;
                            }
                        } else if (showstyle == 1) {
                            shownavbar = false;
                            showheader = false;
                        } else if (showstyle == 2) {
                            page = "score";
                        }


						// Example: showstyle 0 with doctype 3 opens the viewer with no navbar or
						// header and resType 11. Showstyle 0 with doctype 0 gives resType 1. A
						// doctype not listed in the switch keeps resType 12.
						if (page.equals("viewer")) {
							
							int resType = 12;
							switch (doctype) {
							case 0:
								resType = showstyle == 2?12:1;
								break;
							case 1:
								resType = 12;
								break;
							case 3:
								resType = 11;
								break;
							case 5:
								resType = 5;
								break;
							default:
								break;
							}
							resType = showstyle == 2?8:resType;
							
								// The viewer and series paths both post the same statistic (statid
								// 5, pageid 6, the item id) before opening; the score path posts
								// none.
								StatEvent stat = new StatEvent();
								stat.setStatid(5);
								stat.setPageid(6);
								stat.setResid(itemid);
								postEvent(stat);
								Log.i("statEvent", "[statEvent]:" + stat.toString());
								
							ViewerShow(url, pre, title, shownavbar,
									showheader, itemid, notiid,resType);
							
						} else if (page.equals("series")) {
							
								StatEvent stat = new StatEvent();
								stat.setStatid(5);
								stat.setPageid(6);
								stat.setResid(itemid);
								postEvent(stat);
								Log.i("statEvent", "[statEvent]:" + stat.toString());
								
							SeriesShow(title, itemid, notiid);
						} else if (page.equals("score")) {
							ScoreShow(item.getWebUrl(), notiid);
						}
					}
					//页面点击流统计回调
					postPageClickEvent(view);
				}
			}
		});
		
		lv_fav.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				
				// A long press offers rename and delete for folders, and move and delete for
				// resources. The chosen item is matched by its label text.
				if (null != obj && obj instanceof Favorite) {
					final Favorite favoriteitem = (Favorite) obj;
					if(favoriteitem.isDir()){
						final String[] diropts = new String[]{"重命名","删除"};
						new AlertDialog.Builder(_container_).setTitle("收藏夹管理").
						setItems(diropts, new DialogInterface.OnClickListener() {  
			                 @Override  
			                 public void onClick(DialogInterface dialog, int which) {  
									if(diropts[which].equals("重命名")){
										proc_rename_dir(favoriteitem);
									}
									else if(diropts[which].equals("删除")){
										proc_pre_del_dir(favoriteitem);
									}
			                 }
						}).create().show();
					}
					else{	//Resource
						final String[] resopts = new String[]{"移动到","删除"};
						new AlertDialog.Builder(_container_).setTitle("文章管理").
						setItems(resopts, new DialogInterface.OnClickListener() {  
			                 @Override  
			                 public void onClick(DialogInterface dialog, int which) {  
									if(resopts[which].equals("移动到")){
										proc_pre_move_res(favoriteitem);
									}
									else if(resopts[which].equals("删除")){
										execute_delres(favoriteitem);
									}
			                 }
						}).create().show();
						
					}
				}
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});
		
	}

	@Override
	public void rend() {
		
		_titlebar_.setVisibility(0, 0);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setTitleText(R.string.user_favorite);
		_titlebar_.setBtnRightImage(R.mipmap.icon_add_fav_folder,true);
		
		// The staging lists and an empty adapter are created here, before any load renders into
		// them.
		m_dir_list = new ArrayList<Favorite>();
		m_res_list = new ArrayList<Favorite>();
		fav_adapter = new FavoriteAdapter(_context_,_container_, mapp, new ArrayList<Favorite>());
		lv_fav.setAdapter(fav_adapter);
		// Load-more stays off until refreshUI compares the loaded rows with the server total.
		lv_fav.setCanLoadMore(false);
	}

	@Override
	public void post() {
	
		// Both loads run as refreshes, so refreshUI waits for both before showing rows.
		execute_postfavdirs(true);
		m_rec_start = 0;
		// Only the resource listener is given the message view.
		lstn_favresourcepager.setMessageView(_messageview_);
		execute_postpager(m_rec_start, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
		
		// Cancels every task the activity may have started. AsyncTask.cancel(true) also interrupts
		// a request that is already running.
		_destroy_logout();
		destroy_postfavdirs();
		destroy_createdir();
		destroy_deldir();
		destroy_delres();
		destroy_namedir();
		destroy_postpager();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();

		// Performs the same cancellations as _destroy.
		_destroy_logout();
		destroy_postfavdirs();
		destroy_createdir();
		destroy_deldir();
		destroy_delres();
		destroy_namedir();
		destroy_postpager();
	}
	
	///////////////////////task///////////////////////////////
	
	protected void execute_postfavdirs(boolean refresh) {
		// Skips the call while a folder load is running, so folder rows are not staged twice.
		if (m_is_dir_loaded) {
			m_is_dir_loaded = false;
			// The Boolean refresh flag becomes the listener's only preload argument.
			task_favdirpager = new ProviderConnector<FavorFolderResult>( _context_, lstn_favdirpager ).execute(refresh);
		}
	}

	protected void destroy_postfavdirs(){
		if (task_favdirpager != null) {
			logger.debug("runing : "+ (task_favdirpager.getStatus() == AsyncTask.Status.RUNNING));
			task_favdirpager.cancel(true);
		}
	}
	
	protected void execute_postpager(int start, boolean refresh) {
		// Same guard for resource pages: a load-more asked for while a page is loading is
		// ignored, and a refresh is held until a loading load-more page ends.
		if (m_is_res_loaded) {
			m_is_res_loaded = false;
			// The page number and refresh flag become the listener's two preload arguments.
			task_favresourcepager = new ProviderConnector<ResourcePagerResult>( _context_, lstn_favresourcepager ).execute(start, refresh);
		} else if (refresh) {
			m_res_refresh_pending = true;
		}
	}
	
	protected void destroy_postpager(){
		if (task_favresourcepager != null) {
			logger.debug("runing : "+ (task_favresourcepager.getStatus() == AsyncTask.Status.RUNNING));
			task_favresourcepager.cancel(true);
		}
	}
	
	protected void execute_namedir(Favorite dir,String newdirname) {
		// This call has no loaded-flag guard. Each call replaces task_namedir, so destroy_namedir
		// cancels only the latest rename; the create and delete tasks below work the same way.
		task_namedir = new ProviderConnector<Result>( _context_, lstn_namedir ).execute(dir,newdirname);
	}
	
	protected void destroy_namedir(){
		if (task_namedir != null) {
			logger.debug("runing : "+ (task_namedir.getStatus() == AsyncTask.Status.RUNNING));
			task_namedir.cancel(true);
		}
	}
	
	
	protected void execute_createdir(String dir_name) {
		task_createdir = new ProviderConnector<CreateFavFolderResult>( _context_, lstn_createdir ).execute(dir_name);
	}
	
	protected void destroy_createdir(){
		if (task_createdir != null) {
			logger.debug("runing : "+ (task_createdir.getStatus() == AsyncTask.Status.RUNNING));
			task_createdir.cancel(true);
		}
	}
	
	protected void execute_deldir(Favorite favorite,boolean isDelDocs) {
		task_deldir = new ProviderConnector<Result>( _context_, lstn_deldir ).execute(favorite,isDelDocs);
	}
	

	protected void destroy_deldir(){
		if (task_deldir != null) {
			logger.debug("runing : "+ (task_deldir.getStatus() == AsyncTask.Status.RUNNING));
			task_deldir.cancel(true);
		}
	}
	
	
	protected void execute_delres(Favorite favorite) {
		task_delres = new ProviderConnector<Result>( _context_, lstn_delres ).execute(favorite);
	}
	

	protected void destroy_delres(){
		if (task_delres != null) {
			logger.debug("runing : "+ (task_delres.getStatus() == AsyncTask.Status.RUNNING));
			task_delres.cancel(true);
		}
	}
	
	///////////////////////////////////////////////////////////
	private void refreshUI(boolean isRefresh) {
		// Rows are added to the list returned by getList, and notifyDataSetChanged then shows
		// them.
		List<Favorite> favs = fav_adapter.getList();
		
		if (isRefresh) {
			logger.debug("刷新数据");

			logger.info("m_count="+m_count);
			// Only the second refresh result merges rows. The first result skips the merge and
			// falls through to the load-more check below.
			if(m_count==2){
				lv_fav.onRefreshComplete();
				// When both loads came back empty the counter is reset, the old rows are cleared
				// and the no-data message replaces the list.
				if(m_dir_list.isEmpty() && m_res_list.isEmpty()){
					m_count =0;
					fav_adapter.clear();
					fav_adapter.notifyDataSetChanged();
					_messageview_.setVisibility(View.VISIBLE);
					_messageview_.setText("暂无数据");
					return;
				}

				_messageview_.setVisibility(View.GONE);
				
				//对于刷新，覆盖所有的数据
				fav_adapter.clear();
				
				if(m_dir_list != null && !m_dir_list.isEmpty()){
					// Folders go at the front. Resources not already in the list are then appended
					// in server order.
					favs.addAll(0, m_dir_list);
					logger.debug("refresh dir");
				}
				if(m_res_list != null && !m_res_list.isEmpty()){
					for(Favorite favRes:m_res_list){
						if(!favs.contains(favRes)){
						 	favs.add(favRes);
						}
					}
					logger.debug("refresh res");
				}
				
				// The counter and staging lists are reset so the next refresh starts from zero.
				m_count=0;
				m_dir_list.clear();
				m_res_list.clear();

				fav_adapter.notifyDataSetChanged();
			}

		} else {
			logger.debug("加载更多数据");
			// A load-more only appends resources; any staged folder rows are dropped.
			lv_fav.onLoadMoreComplete();
			
			if(m_res_list != null && !m_res_list.isEmpty()){
				for(Favorite favRes:m_res_list){
					if(!favs.contains(favRes)){
					 	favs.add(favRes);
					}
				}
			}
			fav_adapter.notifyDataSetChanged();
			
			m_dir_list.clear();
			m_res_list.clear();
		}

		// Example: 23 rows with 3 folders counted gives rescnt 20, so against a total of 25
		// resources load-more stays on. At 28 rows rescnt is 25 and load-more turns off.
		int rescnt = 0;
		if(m_dir_totalcnt!=0){
			rescnt = fav_adapter.getCount() - m_dir_totalcnt;
		}
		else{
			rescnt = fav_adapter.getCount();
		}
		
		logger.debug(m_res_totalcnt+","+rescnt);
		logger.debug("canloadmore:"+(rescnt<m_res_totalcnt));
		lv_fav.setCanLoadMore(rescnt >= m_res_totalcnt ? false : true);
		
		if(isRefresh && fav_adapter.getCount()!=0){
			// After a refresh that left rows in the adapter, the list moves to the first row.
			lv_fav.setSelection(0);
		}
		
	}
	
	private void proc_rename_dir(final Favorite favItem) {
		// Renaming needs a common or third-party login; without one, the logon screen is shown
		// instead.
		if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
			UserLogonShow();
		} else {
			
			
			View v_et = LayoutInflater.from(_container_).inflate(R.layout.favorite_dir_name, new LinearLayout(
							_container_), false);
			final EditText et_dir = (EditText) v_et.findViewById(R.id.et_dir_name);
			
			et_dir.setText(favItem.getTitle());
			
			et_dir.setFocusable(true);  
			et_dir.setFocusableInTouchMode(true);  
			//延时弹出软键盘
			Timer timer = new Timer();  
			timer.schedule(new TimerTask() {  
			    @Override  
			    public void run() {  
			        InputMethodManager inputMethodManager = (InputMethodManager) et_dir.getContext().getSystemService(_context_.INPUT_METHOD_SERVICE);  
			        inputMethodManager.showSoftInput(et_dir, 0);  
			    }  
			}, 300);

			dir_name_dialog = new AlertDialog.Builder(_container_).setTitle("重命名收藏夹")
					.setView(v_et)
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {

							dialog.dismiss();
						}
					})
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The name is checked in this order: not empty after trim, at most 15
							// characters, not the default folder name, not a name already cached.
							// The dialog closes on this click whatever the result, so a rejected
							// name has to be typed again.
							String dirName = et_dir.getText().toString().trim();
							if (StringUtils.IsEmpty(dirName)) {
								toast("收藏夹名称不能为空");
							} else if (dirName.length() > 15) {
								toast("最大长度为15个字符");
							} else if(getString(R.string.label_tv_favorite_default).equals(dirName.trim())){
								toast(getString(R.string.label_tv_cant_create_favorite_default));
							}else {
								if (checkDirNameExists(dirName)) {
									toast("已有该名称的收藏夹");
								}
				                else {
				                	execute_namedir(favItem, dirName);
				                }
							}
						}
					}).create();
			dir_name_dialog.show();
		}
	}
	
	private void proc_create_dir() {
		if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
			UserLogonShow();
		} else {
			
			
			View v_et = LayoutInflater.from(_container_).inflate(R.layout.favorite_dir_name, new LinearLayout(
							_container_), false);
			final EditText et_dir = (EditText) v_et.findViewById(R.id.et_dir_name);
			
			
			et_dir.setFocusable(true);  
			et_dir.setFocusableInTouchMode(true);  
			//延时弹出软键盘
			Timer timer = new Timer();  
			timer.schedule(new TimerTask() {  
			    @Override  
			    public void run() {  
			        InputMethodManager inputMethodManager = (InputMethodManager) et_dir.getContext().getSystemService(_context_.INPUT_METHOD_SERVICE);  
			        inputMethodManager.showSoftInput(et_dir, 0);  
			    }  
			}, 300);

			dir_create_dialog = new AlertDialog.Builder(_container_).setTitle("新建收藏夹")
					.setView(v_et)
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {

							dialog.dismiss();
						}
					})
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Applies the same checks as rename, ending in execute_createdir when
							// the name passes.
							String dirName = et_dir.getText().toString().trim();
							if (StringUtils.IsEmpty(dirName)) {
								toast("收藏夹名称不能为空");
							} else if (dirName.length() > 15) {
								toast("最大长度为15个字符");
							} else if(getString(R.string.label_tv_favorite_default).equals(dirName.trim())){
								toast(getString(R.string.label_tv_cant_create_favorite_default));
							}else {
								if (checkDirNameExists(dirName)) {
									toast("已有该名称的收藏夹");
								}
				                else {
				                	execute_createdir(dirName);
				                }
							}
						}
					}).create();
			dir_create_dialog.show();
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private boolean checkDirNameExists(String dirname){
		// Compares each trimmed cached name with the already trimmed input, case-sensitively. With
		// no cached list the result is false.
		boolean isNameExists = false;
		Object obj = mapp.VarLoad("fav_dirs", "fav_dirs_identity");
		if(obj!=null){
			dirs_cache = (List<FavorFolderData.FavorFolderItem>) obj;
			if(!dirs_cache.isEmpty()){
				for(FavorFolderData.FavorFolderItem dir:dirs_cache){
					if(dir.getName().trim().equals(dirname)){
						isNameExists = true;
						break;
					}
				}
			}
		}
		return isNameExists;
	}
	
	@SuppressWarnings("unchecked")
	private void proc_pre_del_dir(final Favorite favItem) {
		if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
			UserLogonShow();
		} else {
			// Looks up the folder by id in the cached list to read its document count.
			dirs_cache = (List<FavorFolderData.FavorFolderItem>) mapp.VarLoad("fav_dirs", "fav_dirs_identity");
			FavorFolderData.FavorFolderItem dir = null;
			if(dirs_cache!=null && !dirs_cache.isEmpty()){
				for(FavorFolderData.FavorFolderItem dir_cache:dirs_cache){
					if(dir_cache.getId()==favItem.getId()){
						dir = dir_cache;
						break;
					}
				}
			}
			final String[] optItems;
			// Example: a folder with doccount 4 offers three choices (folder only, folder with
			// documents, cancel); a folder with 0 documents or no cache entry offers two.
			if(dir!=null && dir.getDoccount()>0){
				optItems = new String[] { getString(R.string.label_tv_favorite_del_folder_only),
						getString(R.string.label_tv_favorite_del_folder_and_docs), 
						getString(R.string.label_tv_favorite_del_folder_cancle)};
			}
			else{
				optItems = new String[] { getString(R.string.label_tv_favorite_del_folder),
						getString(R.string.label_tv_favorite_del_folder_cancle)};
			}
			
			AlertDialog dir_del_dialog = new AlertDialog.Builder( _container_).setTitle("删除收藏夹")
					.setItems(optItems, new DialogInterface.OnClickListener() { //设置点击的监听器

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The choice is matched by its label. Either folder-only label deletes
							// with delFavor false, and the with-documents label deletes with true.
							if(getString(R.string.label_tv_favorite_del_folder).equals(optItems[which]) || 
							   getString(R.string.label_tv_favorite_del_folder_only).equals(optItems[which])){  
								execute_deldir( favItem,false);
							} 
							else if(getString(R.string.label_tv_favorite_del_folder_and_docs).equals(optItems[which])){  
								execute_deldir( favItem,true);
							}
							else if(getString(R.string.label_tv_favorite_del_folder_cancle).equals(optItems[which])){   
								dialog.dismiss();
							}
						}
					}).create();
			dir_del_dialog.show();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void proc_pre_move_res(Favorite favorite) {
		if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
			UserLogonShow();
		} else {
			

			dirs_cache = (List<FavorFolderData.FavorFolderItem>) mapp.VarLoad("fav_dirs", "fav_dirs_identity");
			// Moving a resource needs at least one cached folder.
			if(dirs_cache==null || dirs_cache.isEmpty()){
				toast("请先创建一个收藏夹吧～");
				return;
			}
			
			long self_movedirid = 0;
			// The resource id is passed along with 1 and self_movedirid, which is 0 here.
			FavDirsChooserShow(favorite.getId(),1,self_movedirid);
			
		}
	}
	
	public void onEventMainThread(RefreshFavsEvent event){
		// The event is ignored unless it asks for a refresh. A non-zero resid removes that single
		// row locally, matched through a Favorite carrying only the id. A resid of 0 reloads
		// everything.
		if(event.isRefresh()){
			long resid = event.getResid();
			if (resid != 0) {
				Favorite favorite_res = new Favorite();
				favorite_res.setId(resid);
				fav_adapter.removeFav(favorite_res);
				fav_adapter.notifyDataSetChanged();
			} else {
				execute_postfavdirs(true);
				m_rec_start = 0;
				execute_postpager(m_rec_start, true);
			}
		}
	}
	

}
