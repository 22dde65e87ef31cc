/*
 * Shows the list of ratings for one resource, with a header holding the current user's star score
 * and a button that opens the scoring dialog. create_view inflates the root and the header, find
 * looks views up in them, bind attaches listeners, rend builds the adapter, and post starts the
 * first page fetch and the fetch of the user's own review text once resid is positive. Each
 * request is a Listener run by a ProviderConnector task: preload reads the arguments given to
 * execute, loading builds the request and calls the API, and render updates the list. The task
 * handles are kept so _destroy can cancel them. A successful rating post, reply post or reply
 * delete reloads the list from page zero. The fields isloaddata, pageNum, canReply and
 * userEvaluate are shared across these paths.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.LTagHandler;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.persist.Rating;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WeikeseEvaluateData;
import com.valvifen.android.resource.ui.result.WeiKesUserEvaluateResult;
import com.valvifen.android.resource.ui.result.WeikesEvaluateResult;
import com.valvifen.android.resource.ui.view.CScoreDialog;
import com.valvifen.android.resource.ui.view.CWeiKeReplyDialog;
import com.valvifen.android.resource.ui.view.MRatingBar;
import com.valvifen.android.resource.ui.view.MTextView;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiCommentFragment extends ChatBaseFragment {

	/**
	 * Returned by getSelfTag.
	 */
	public static final String TAG = "tag.WeiCommentFragment";
	private static final Logger logger = LoggerFactory.getLogger(WeiCommentFragment.class);
	/**
	 * Zero means no resource is set; post, load-more, the scoring dialog and the login events skip
	 * fetching unless this is positive.
	 */
	private long resid = 0;
	/**
	 * Index of the next page to load, recomputed from the adapter count after each list render.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	/**
	 * Set by execute_getEvaluate and cleared at the start of the list render; while true, further
	 * list fetches, rating posts and reply posts are not started.
	 */
	private boolean isloaddata = false;
	/**
	 * Taken from each list response; it decides whether reply lines carry a delete link and
	 * whether tapping another user's rating opens the reply dialog.
	 */
	private boolean canReply = false;
	/**
	 * The user's own review text, from the myrating request or from a successful post; it prefills
	 * the scoring dialog.
	 */
	private String userEvaluate = "";// 用户评价

	/**
	 * The header is inflated separately in create_view, so find looks its views up in it and rend
	 * adds it to the list.
	 */
	private View _rootview_, _headView_;
	private CListView lv_evaluate;
	private MRatingBar rb_evaluate_star;
	private ZuvAdapter<WeikeseEvaluateData.Rating> madapter;
	/**
	 * Replaced by each response's items, so it holds only the last page fetched, not everything
	 * the adapter shows.
	 */
	private List<WeikeseEvaluateData.Rating> mList;
	private Button bt_evaluate_star;

	/**
	 * Used for the paid-resource check; while null, the header button and item taps do nothing for
	 * a logged-in user.
	 */
	private Resource m_res;

	public void setM_res(Resource m_res) {
		this.m_res = m_res;
	}

	public static WeiCommentFragment newInstance() {
		WeiCommentFragment fragment = new WeiCommentFragment();
		return fragment;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootview_ = inflater.inflate(R.layout.fragment_wei_class_comment, container, false);
		// A throwaway CListView is passed as parent only so the header's layout params are built
		// for a list, without attaching it.
		_headView_ = inflater.inflate(R.layout.head_weikes_evaluate, new CListView(_context_), false);
		return _rootview_;
	}

	@Override
	public void find() {
		lv_evaluate = getView(_rootview_, R.id.lv_evaluate);
		rb_evaluate_star = getView(_headView_, R.id.rb_evaluate_star);
		bt_evaluate_star = getView(_headView_, R.id.bt_evaluate_star);
	}

	@Override
	public void bind() {
		bt_evaluate_star.setOnClickListener(onClickListener);
		lv_evaluate.setOnRefreshListener(onRefreshListener);
		lv_evaluate.setOnLoadListener(onLoadMoreListener);
		lv_evaluate.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Pixel width and height requested for avatar URLs in fiterOwner; it is set in rend, before
	 * any row is bound.
	 */
	private int logowidth;
	@Override
	public void rend() {
		logowidth=getResources().getDimensionPixelSize(R.dimen.resource_comment_list_item_img_width_height);

		mList = new ArrayList<>();
		// Both gestures start off; load-more is enabled only by a list render that returns a full
		// page.
		lv_evaluate.setCanRefresh(false);
		lv_evaluate.setCanLoadMore(false);
		madapter = new ZuvAdapter<WeikeseEvaluateData.Rating>(_container_, mList,
				R.layout.item_weikes_evaluate) {
			@Override
			public void convert(ZuvViewHolder zuvViewHolder, final WeikeseEvaluateData.Rating rating) {
				// fiterOwner never returns null, so the lines below need no check for a rating
				// without a user.
				final Owner owner = fiterOwner(rating.getUser());
				if (StringUtils.NotEmpty(owner.getHeadfile())) {
					// A non-empty head file goes through the URL overload with the default icon
					// also given; otherwise the default icon is set directly.
					zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_evaluate_avatar, (Object) owner.getHeadfile(), R.mipmap.icon_logo_user_default);
				} else {
					zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_evaluate_avatar, (Object) R.mipmap.icon_logo_user_default);
				}
				zuvViewHolder.setText(R.id.tv_evaluate_nickname, owner.getNickname());
				zuvViewHolder.setText(R.id.tv_evaluate_date, DateUtil.getElapsedTime(rating.getCreatetime()));
				zuvViewHolder.setOnClickListener(R.id.ci_evaluate_avatar, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//查看个人主页
						UserHomePageShow(owner.getUserid(),false);
					}
				});
				MRatingBar ratingBar = zuvViewHolder.getView(R.id.rb_evaluate_sstar);
				// Ratings are on a 0 to 10 scale and shown as stars, so 7 becomes 3.5.
				ratingBar.setStar(rating.getRating() / 2.0F);
				// Text is set and shown only when non-empty; otherwise it is cleared and hidden so
				// a reused row keeps no earlier text.
				if (StringUtils.NotEmpty(rating.getContent())) {
					zuvViewHolder.setText(R.id.tv_evaluate_content, rating.getContent());
					zuvViewHolder.setVisible(R.id.tv_evaluate_content, StringUtils.NotEmpty(rating.getContent()));
				} else {
					zuvViewHolder.setText(R.id.tv_evaluate_content, "");
					zuvViewHolder.setVisible(R.id.tv_evaluate_content, StringUtils.NotEmpty(rating.getContent()));
				}

				final WeikeseEvaluateData.Reply replyinfo = rating.getReplyinfo();
				final MTextView tv_reply = zuvViewHolder.getView(R.id.tv_evaluate_reply);
				if (replyinfo != null) {
					final Owner replyer = replyinfo.getUser();
					StringBuilder stringBuilder = new StringBuilder();
					// The nickname and reply text are HTML-escaped so user text cannot add tags;
					// only the homepage and delete tags reach MTextView.
					stringBuilder.append("<a><homepage>").append(TextUtils.htmlEncode(replyer.getNickname())).append("</homepage></a> : ");
					stringBuilder.append(TextUtils.htmlEncode(replyinfo.getContent()));
					// The delete link appears only when the server allows replies for this user.
					if(canReply)stringBuilder.append("&ensp;&ensp;<a><delete>删除</delete></a> ");

					// Each LTagHandler ties a tag name in the markup to a color, text size and tap
					// callback; the delete handler is added even when the text has no delete tag.
					final ArrayList<LTagHandler> tags = new ArrayList<>();
					//个人主页
					tags.add(new LTagHandler("homepage", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize, new MTextView.OnLClickListener() {
						@Override
						public void setOnLClickListener() {
							UserHomePageShow(replyer.getUserid(),true);
						}
					}));
					//删除
					tags.add(new LTagHandler("delete", R.color.resource_comment_delete_textcolor, R.dimen.emotional_time_textsize, new MTextView.OnLClickListener() {
						@Override
						public void setOnLClickListener() {
							logger.info("删除回复");
							//删除评论
							if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
								//用户没有登陆
								UserLogonShow(true);
							} else {

								final AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
								builder.setTitle(getString(R.string.emotional_deletecomment_hint));
								builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										execute_deletecommnet(replyinfo.getReplyid());
									}
								});
								builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}

						}
					}));
					tv_reply.setMTextView(_context_, stringBuilder.toString(), tags);
					tv_reply.setVisibility(View.VISIBLE);
				} else {
					tv_reply.setText("");
					tv_reply.setVisibility(View.GONE);
				}

			}
		};

		// The header is added before setAdapter.
		lv_evaluate.addHeaderView(_headView_);
		lv_evaluate.setAdapter(madapter);
	}

	/**
	 * Returns a fresh Owner copy; a null input gives user id 0 and empty head file and nickname,
	 * and a non-empty head file becomes a sized image URL.
	 */
	private Owner fiterOwner(Owner owner){
		Owner m_owner = new Owner();
		long userid=0;
		String headfile="",nikename="";
		if(owner!=null){
			userid=owner.getUserid();
			headfile=owner.getHeadfile();
			nikename=owner.getNickname();
			if(StringUtils.NotEmpty(headfile)){
				headfile = mapp.getImageURL(headfile, 1, logowidth, logowidth);
			}else {
				headfile="";
			}
		}
		m_owner.setUserid(userid);
		m_owner.setHeadfile(headfile);
		m_owner.setNickname(nikename);
		return m_owner;
	}

	@Override
	public void post() {
		// Starts the page-zero list fetch and the user's own review fetch; the second does not
		// wait for the first.
		if (resid > 0) {
			pageNum = 0;
			execute_getEvaluate(resid, pageNum, true);
			execute_getUserEvaluate(resid);
		}
	}

	@Override
	public void _destroy() {
		super._destroy();

		_destroy_logout();
		destory_getEvaluate();
		destory_postEvaluate();
		destory_postReply();
		destroy_deletecomment();
		destory_getUserEvaluate();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void cancel_loaddata() {
	}

	@Override
	public CharSequence getTitle(Resources r) {
		return "评论";// 资源评论
	}

	@Override
	public String getSelfTag() {
		return TAG;
	}

	private View.OnClickListener onClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that count as a fast double click are ignored.
			if (PlayerTimeUtils.isFastDoubleClick(v) == false) {
				switch (v.getId()) {
					case R.id.bt_evaluate_star:
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							//没有登陆进行登陆正确操作
							UserLogonShow();
						} else {
							if (m_res != null) {
								int chargeflag = m_res.getChargeflag();
								int creditprice = m_res.getCreditprice();
								int rmbprice = m_res.getRmbprice();
								int mybuyid = m_res.getMybuyid();
								boolean ismine = m_res.ismine();

								//非免费 && 未购买 && 不是自己的资源  && 设置了价格
								if (chargeflag > 0 && mybuyid == 0 && !ismine && (creditprice > 0 || rmbprice > 0)) {
									toast("该课程为付费资源，请先支付购买");
								} else {
									showDialog(StringUtils.NotEmpty(userEvaluate) ? userEvaluate : "");
								}
							}
						}
						break;
				}
			}
		}
	};

	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Only ends the refresh indicator; no data is fetched here.
			lv_evaluate.onRefreshComplete();
		}
	};

	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (resid > 0) {
				// Asks for the page index computed by the previous list render.
				execute_getEvaluate(resid, pageNum, false);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Checks run in order: login, then the paid-resource check, then editing the user's
			// own rating, then replying to someone else's when canReply is set.
			if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
				//用户没有登陆
				UserLogonShow();
			} else {
				// The null check skips positions that carry no item.
				Object object = parent.getItemAtPosition(position);
				if (object != null) {
					final WeikeseEvaluateData.Rating rating = (WeikeseEvaluateData.Rating) object;

					if(m_res!=null){
						int chargeflag = m_res.getChargeflag();
						int creditprice = m_res.getCreditprice();
						int rmbprice = m_res.getRmbprice();
						int mybuyid = m_res.getMybuyid();
						boolean ismine = m_res.ismine();

						//非免费 && 未购买 && 不是自己的资源  && 设置了价格
						if (chargeflag > 0 && mybuyid == 0 && !ismine && (creditprice > 0 || rmbprice > 0)) {
							toast("该课程为付费资源，请先支付购买");
						}else if (rating.getUser()!=null && rating.getUser().getUserid()==mapp.getUser_2().getUserId()) {
							//你修改自己的评论
							showDialog(rating.getContent());
						} else if (resid > 0 && rating.getRatingid()>0 && canReply) {
							final Owner owner=rating.getUser();
							if(owner!=null){
								showReplyDialog(rating.getRatingid(), "回复 " + owner.getNickname());
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Fetches the current user's own review of the resource; the text is stored only on success
	 * with data, otherwise userEvaluate is left as it was.
	 */
	private Listener<WeiKesUserEvaluateResult> e_lister = new Listener<WeiKesUserEvaluateResult>() {

		private long _resid;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly one argument, the resource id as a boxed long, is accepted; any other count
			// throws ZuvException with code 16.
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_resid = (long) params[0];
		}

		@Override
		public WeiKesUserEvaluateResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/myrating");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("restype", 6);
			_params.put("resid", _resid);

			ProviderCaller<WeiKesUserEvaluateResult> caller = mapp.getCaller();
			return caller.get(_url, _params, WeiKesUserEvaluateResult.class);
		}

		@Override
		public void render(WeiKesUserEvaluateResult result) {
			if (result != null) {
				if (result.isSuccess() && result.getData()!=null) {
					userEvaluate = result.getData().getContent();
				}
			}

		}
	};

	/**
	 * Does not check isloaddata, so it can run alongside a list fetch.
	 */
	protected void execute_getUserEvaluate(long resid) {
		task_getUserEvaluate = new ProviderConnector<WeiKesUserEvaluateResult>(_context_, e_lister).execute(resid);
	}

	protected void destory_getUserEvaluate() {
		if (task_getUserEvaluate != null) {
			logger.debug("runing : {}", task_getUserEvaluate.getStatus() == AsyncTask.Status.RUNNING);
			task_getUserEvaluate.cancel(true);
		}
	}
	AsyncTask<Object, Void, WeiKesUserEvaluateResult> task_getUserEvaluate;

	/**
	 * 自带评论回复
	 */
	private Listener<WeikesEvaluateResult> listener = new Listener<WeikesEvaluateResult>() {

		private long _resid;
		private int _pagenum;
		private boolean _refresh;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Arguments in order: resource id, page number, refresh flag.
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			_resid = (long) params[0];
			_pagenum = (int) params[1];
			_refresh = (boolean) params[2];
		}

		@Override
		public WeikesEvaluateResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/rating");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", _resid);
			_params.put("restype", 6);
			_params.put("pagenum", _pagenum);
			// A refresh asks for the larger of the shown row count and pageSize, so a reload after
			// posting gets every row already shown; for example 23 rows gives pagesize 23 with
			// pagenum 0, and 4 rows gives 10. Load-more always asks for 10.
			_params.put("pagesize", _refresh?madapter.getCount()>pageSize?madapter.getCount():pageSize:pageSize);

			ProviderCaller<WeikesEvaluateResult> caller = mapp.getCaller();
			return caller.get(_url, _params, WeikesEvaluateResult.class);
		}

		@Override
		public void render(WeikesEvaluateResult result) {
			// The busy flag and the indicators are cleared before the result is checked, so they
			// end even on a null or failed result.
			isloaddata = false;
			if (_refresh) {
				lv_evaluate.onRefreshComplete();
			} else {
				lv_evaluate.onLoadMoreComplete();
			}

			if (result != null) {
				// When the token is invalid and UserLogonShow returns true, the logout task is run
				// instead of rendering.
				if (isTokenInvalid(result) && UserLogonShow()) {
					//logon
					_execute_logout();
				} else if (result.isSuccess()) {
					if(result.getData()!=null){
						canReply = result.getData().isCanreply();
						mList=((WeikeseEvaluateData)result.getData()).getItems();

						// A myrating of 0 or less shows a default of 5 stars; otherwise the 0 to
						// 10 value is halved.
						float mrating = result.getData().getMyrating() / 2.0F;
						rb_evaluate_star.setStar(mrating > 0 ? mrating : 5);
						// A refresh replaces the adapter contents; load-more appends to them.
						if (_refresh) {
							madapter.replaceAll(mList);
							madapter.notifyDataSetChanged();
						} else {
							madapter.addAll(mList);
							madapter.notifyDataSetChanged();
						}

						int listCount = madapter.getCount();
						// Ceiling of count over pageSize, so 20 rows gives 2 and 21 gives 3; the
						// next load-more asks for that index.
						pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;

						// An empty list shows the no-data message; otherwise load-more stays on
						// only if this page was full, so 10 items enables it and 7 disables it.
						if (madapter.getCount() == 0) {
							message(R.string.resource_comment_nodata, R.mipmap.icon_emptyview_null);// 暂无评论数据
						} else {
							lv_evaluate.setCanLoadMore(mList.size() >= pageSize);
						}
					}

				} else {
					toast(result.getDescription());
				}
			}

		}
	};

	/**
	 * The flag is set before the task starts, so a second call during a fetch is dropped.
	 */
	protected void execute_getEvaluate(long resid, int pageNum, boolean refresh) {
		if (!isloaddata) {
			isloaddata = true;
			task_getEvaluate = new ProviderConnector<WeikesEvaluateResult>(_context_, listener).execute(resid,
					pageNum, refresh);
		}
	}

	protected void destory_getEvaluate() {
		if (task_getEvaluate != null) {
			logger.debug("runing : {}", task_getEvaluate.getStatus() == AsyncTask.Status.RUNNING);
			task_getEvaluate.cancel(true);
		}
	}

	AsyncTask<Object, Void, WeikesEvaluateResult> task_getEvaluate;

	/**
	 * 发布用户评论
	 */
	private Listener<Result> postListener = new Listener<Result>() {

		// Scores for the three rating categories and the review text, in execute order.
		private int _starcount1;
		private int _starcount2;
		private int _starcount3;
		private String _compStr;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 4) {
				throw new ZuvException("参数错误.", 16);
			}
			_starcount1 = (int) params[0];
			_starcount2 = (int) params[1];
			_starcount3 = (int) params[2];
			_compStr = (String) params[3];
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/rating");
			List<Rating> _ratings = new ArrayList<Rating>();
			// Each category score is sent as stars times two, so 4 stars becomes 8, matching the
			// halving in the list.
			_ratings.add(new Rating(1, _starcount1 * 2));
			_ratings.add(new Rating(2, _starcount2 * 2));
			_ratings.add(new Rating(3, _starcount3 * 2));

			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("restype", 6);
			// The resource id is read from the fragment field when the request is built, not from
			// the task arguments.
			_params.put("resid", resid);
			_params.put("content", _compStr);
			_params.put("ratings", _ratings);

			ProviderCaller<Result> caller = mapp.getCaller();
			// Sent as a JSON body.
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null)
				if (isTokenInvalid(result) && UserLogonShow()) {
					//logon
					_execute_logout();
				} else if (result.isSuccess()) {
					toast(result.getDescription());
					//刷新数据
					pageNum = 0;
					// On success the list is reloaded from page zero and the posted text becomes
					// the user's stored review.
					execute_getEvaluate(resid, pageNum, true);
					userEvaluate=_compStr;//评价成功
				} else {
					toast(result.getDescription());
				}
		}
	};

	protected void execute_postEvaluate(int starcount1, int starcount2, int starcount3, String compStr) {
		// Not started while a list fetch is in flight; this method does not set the flag itself.
		if (!isloaddata) {
			task_postEvaluate = new ProviderConnector<Result>(_context_, postListener).execute(starcount1,starcount2, starcount3, compStr);
		}
	}

	protected void destory_postEvaluate() {
		if (task_postEvaluate != null) {
			logger.debug("runing : {}", task_postEvaluate.getStatus() == AsyncTask.Status.RUNNING);
			task_postEvaluate.cancel(true);
		}
	}

	AsyncTask<Object, Void, Result> task_postEvaluate;

	/**
	 * 发布用户回复
	 */
	private Listener<Result> postRelyListener = new Listener<Result>() {


		private long _rateId;
		private String _content;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Arguments in order: rating id as a boxed long, reply text.
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			_rateId = (long) params[0];
			_content = (String) params[1];
		}

		@Override
		public Result loading() throws ZuvException {
			// The rating id goes into the path; only the text goes in the body.
			String _url = mapp.getApisURL("/pskb/docs/rating/" + _rateId + "/reply");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("content", _content);

			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null)
				if (isTokenInvalid(result) && UserLogonShow()) {
					//logon
					_execute_logout();
				} else if (result.isSuccess()) {
					toast(result.getDescription());
					//刷新数据
					pageNum = 0;
					// On success the list is reloaded from page zero so the new reply shows.
					execute_getEvaluate(resid, pageNum, true);
				} else {
					toast(result.getDescription());
				}
		}
	};

	protected void execute_postReply(long rateId, String content) {
		if (!isloaddata) {
			task_postReply = new ProviderConnector<Result>(_context_, postRelyListener).execute(rateId, content);
		}
	}

	protected void destory_postReply() {
		if (task_postReply != null) {
			logger.debug("runing : {}", task_postReply.getStatus() == AsyncTask.Status.RUNNING);
			task_postReply.cancel(true);
		}
	}

	AsyncTask<Object, Void, Result> task_postReply;


	/**
	 * 用户删除评论
	 */
	private Listener<Result> lstn_deletecomment = new Listener<Result>() {

		private long _replyid;

		@Override
		public void preload(Object... params) throws ZuvException {
			// One argument, the reply id as a boxed long.
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_replyid = (long) params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// The reply id goes into the path and the DELETE is sent with no parameters.
			String _url = mapp.getApisURL("/pskb/docs/rating/reply/" + _replyid);
			Map<String, Object> _params = new TreeMap<String, Object>();

			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null)
				if (isTokenInvalid(result) && UserLogonShow()) {
					//logon
					_execute_logout();
				} else if (result.isSuccess()) {
					//刷新数据
					pageNum = 0;
					// On success the list reloads without a toast; failures show the server
					// description.
					execute_getEvaluate(resid, pageNum, true);
				} else {
					toast(result.getDescription());
				}
		}
	};
	private AsyncTask<Object, Void, Result> task_deletecomment;

	protected void execute_deletecommnet(long replyid) {
		// Does not check isloaddata, unlike the post methods.
		task_deletecomment = new ProviderConnector<>(_context_, lstn_deletecomment).execute(replyid);
	}

	protected void destroy_deletecomment() {
		if (task_deletecomment != null) {
			logger.debug("runing : {}", task_deletecomment.getStatus() == AsyncTask.Status.RUNNING);
			task_deletecomment.cancel(true);
		}

	}

	// 显示回复对话框
	private void showReplyDialog(final long rateid, String hintStr) {
		final CWeiKeReplyDialog cWeiKeReplyDialog=new CWeiKeReplyDialog(_container_,hintStr);
		cWeiKeReplyDialog.setSendReplyListener(new CWeiKeReplyDialog.SendReplyListener() {
			@Override
			public void onCancel() {
				cWeiKeReplyDialog.dismiss();
			}

			@Override
			public void onSubmit(String replyStr) {
				// Empty text is not sent; the dialog closes either way.
				if (StringUtils.NotEmpty(replyStr)) {
					execute_postReply(rateid, replyStr);
				}
				cWeiKeReplyDialog.dismiss();
			}
		});
		cWeiKeReplyDialog.show();
	}

	// 给微课添加评分
	private void showDialog( String text) {
		// Prefills the dialog only with non-empty text; submit posts only for a positive resid and
		// closes the dialog either way.
		final CScoreDialog cScoreDialog = new CScoreDialog( _container_);
		if (StringUtils.NotEmpty(text)) {
			cScoreDialog.setTtextView(text);
		}
		cScoreDialog.setSubmitListener(new CScoreDialog.SubmitListener() {
			@Override
			public void onSubmit(int starcount1, int starcount2, int starcount3, String compstr) {
				if (resid > 0) {
					pageNum = 0;
					execute_postEvaluate(starcount1, starcount2, starcount3, compstr);
				}
				cScoreDialog.cancel();
			}
		});
		cScoreDialog.show();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Reports false until find has set the list.
		return lv_evaluate!=null?lv_evaluate.canScrollVertically(direction):false;
	}

	/***
	 * 快速滑动
	 * @param y
	 * @param duration
     */
	@Override
	public void onFlingOver(int y, long duration) {
		// The duration is narrowed to int for smoothScrollBy.
		if(lv_evaluate!=null) lv_evaluate.smoothScrollBy(y, (int) duration);
	}

	@Override
	public void onEventMainThread(UserLogonedEvent event) {
		logger.info("user logon");
		//事件处理
		if (resid > 0) {
			pageNum = 0;
			execute_getEvaluate(resid, pageNum, true);
		}
	}

	@Override
	public void onEventMainThread(UserLogoffedEvent event) {
		logger.info("user logout");
		//事件处理
		if (resid > 0) {
			pageNum = 0;
			execute_getEvaluate(resid, pageNum, true);
		}
	}
}
