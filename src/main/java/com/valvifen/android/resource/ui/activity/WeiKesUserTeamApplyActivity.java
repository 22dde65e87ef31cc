/*
 * Shows the pending join requests for one resource, picked by the "resid" intent extra, as a list
 * where each applicant can be accepted or refused. post() starts a ProviderConnector fetch; its
 * shared listener checks the execute arguments in preload, calls the apply endpoint in loading,
 * and in render either replaces the adapter rows or shows an empty message. Accept posts at once,
 * while refuse asks for confirmation first. Both send userid and optype to the manage endpoint,
 * and on success the applicant's row is removed through the fling-dismiss helper, whose callback
 * deletes the item from mDatas. Both tasks are cancelled on destroy or cancel_loaddata, and
 * leaving returns RESULT_OK.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WeikeUserApplyInfo;
import com.valvifen.android.resource.ui.persist.WeikeUserApplyInfoData;
import com.valvifen.android.resource.ui.result.WeikeUserApplyInfoListResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.deletelistviewitemutil.FlingDismissListener;
import com.valvifen.android.resource.utility.deletelistviewitemutil.MyListViewWrapper;
import com.valvifen.android.resource.utility.deletelistviewitemutil.OnDismissCallback;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @category 课堂成员申请
 * 
 * */
public class WeiKesUserTeamApplyActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(WeiKesUserTeamApplyActivity.class);
	private TitleBar tb_apply;

	private CListView lv_apply;

	private CMessageView ld_apply;

	private ImageView iv_apply_top;

	private ZuvAdapter<WeikeUserApplyInfo> mAdapter;

	private ArrayList<WeikeUserApplyInfo> mDatas;

	private FlingDismissListener flingDismissListener;

	/**
	 * Set in rend() from the "resid" extra and used as the path suffix of both the fetch and the
	 * manage endpoints.
	 */
	private long resId;

	/**
	 * Sent as the "optype" parameter; the success toast in the operation listener tests for the
	 * literal 1, which matches this value.
	 */
	private static final int USER_OPTYPE_ACCEPT = 1;

	private static final int USER_OPTYPE_REFUSE = 2;

	AsyncTask<Object, Void, WeikeUserApplyInfoListResult> task_getAoolyInfos;
	private AsyncTask<Object, Void, Result> task_postOperation;

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_weike_teamapply;
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	public void find() {
		tb_apply = (TitleBar) getView(R.id.tb_apply);
		lv_apply = (CListView) getView(R.id.lv_apply);
		ld_apply = (CMessageView) getView(R.id.loading);
		iv_apply_top = (ImageView) getView(R.id.iv_apply_top);
	}

	@Override
	public void bind() {
		iv_apply_top.setOnClickListener(onClickListener);
		lv_apply.setOnRefreshListener(onRefreshListener);
		lv_apply.setOnLoadListener(onLoadMoreListener);
		ld_apply.setOnRefreshListener(onClickListener);
	}

	@Override
	public void rend() {
		tb_apply.setTitleText("申请人");
		tb_apply.setVisibility(View.VISIBLE, View.GONE);
		tb_apply.setBtnLeftOnclickListener(onClickListener);
		lv_apply.setCanRefresh(false);
		lv_apply.setCanLoadMore(false);
		// A missing extra yields 0, which still gets placed into the request URLs.
		resId = getIntent().getLongExtra("resid", 0L);
		mDatas = new ArrayList<WeikeUserApplyInfo>();
		mAdapter = new ZuvAdapter<WeikeUserApplyInfo>(_context_, mDatas, R.layout.item_weike_teamapply) {

			@Override
			public void convert(ZuvViewHolder holder, WeikeUserApplyInfo item) {
				// Each item must carry user info, because owner is dereferenced without a null
				// check.
				final Owner owner = item.getUserinfo();
				// A non-empty head file is resolved to a URL through mapp and shown with the
				// default icon as its placeholder; otherwise the default icon is shown directly.
				if (StringUtils.NotEmpty(owner.getHeadfile())) {
					holder.setImageResource((Activity) _container_, R.id.ci_apply_avatar,
							(Object) mapp.getImageURL(owner.getHeadfile()), R.mipmap.icon_logo_user_default);
				} else {
					holder.setImageResource((Activity) _container_, R.id.ci_apply_avatar,
							(Object) Integer.valueOf(R.mipmap.icon_logo_user_default));
				}
				holder.setOnClickListener(R.id.ci_apply_avatar, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserHomePageShow(owner.getUserid(), false);
					}
				});
				holder.setText(R.id.tv_apply_nikename, StringUtils.NotEmpty(owner.getNickname()) ? owner.getNickname()
						: "");
				holder.setText(R.id.tv_apply_time, DateUtil.formatDetailedDate(item.getApplytime()));
				holder.setOnClickListener(R.id.iv_apply_accept, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Accepting posts at once with no confirmation; the holder's position at
						// click time becomes the index argument.
						execute_postOperation(resId, owner.getUserid(), USER_OPTYPE_ACCEPT, holder.getPosition());
					}
				});
				holder.setOnClickListener(R.id.iv_apply_refuse, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refusal is only sent after the user confirms in this dialog; the
						// negative button just closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
						builder.setTitle(getString(R.string.wei_class_delete_apply_hint));
						builder.setPositiveButton(getString(R.string._determine_), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								execute_postOperation(resId, owner.getUserid(), USER_OPTYPE_REFUSE,
										holder.getPosition());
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
				});
			}
		};
		lv_apply.setAdapter(mAdapter);
		// The helper animates a row away and then calls onDismiss. List.remove(Object) drops the
		// first element of mDatas equal to each dismissed item, so positions do not have to stay
		// valid.
		flingDismissListener = new FlingDismissListener(new MyListViewWrapper(lv_apply), new OnDismissCallback() {
			@Override
			public void onDismiss(@NonNull ViewGroup listView,
					@NonNull FlingDismissListener.DeleteItemWrapper[] reverseSortedPositions) {
				for (FlingDismissListener.DeleteItemWrapper deleteItem : reverseSortedPositions) {
					mDatas.remove(deleteItem.item);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void post() {
		// The first load uses refresh mode, so render ends with onRefreshComplete.
		loadData();
	}

	@Override
	public void _destroy() {
		super._destroy();
		// Cancelling both tasks keeps their render callbacks from touching views after teardown.
		destory_getAoolyInfos();
		destroy_postOperation();
		logger.info("[_destroy]:");
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destory_getAoolyInfos();
		destroy_postOperation();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeat clicks on any wired view are dropped here.
			if (PlayerTimeUtils.isFastDoubleClick(v)) {
				return;
			}
			switch (v.getId()) {
			case R.id.title_left_btn:
				// The caller gets RESULT_OK with an intent that carries no extras.
				Intent intent = new Intent(_context_, WeiKesUserTeamActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.iv_apply_top:
				if (!lv_apply.isStackFromBottom()) {
					lv_apply.setStackFromBottom(true);
				}
				// Whatever the flag was before, it ends up false, and then the button is hidden.
				lv_apply.setStackFromBottom(false);
				iv_apply_top.setVisibility(View.GONE);
				break;
			// bt_reload belongs to the message view, which bind() wires to this same listener, so
			// it retries the fetch.
			case R.id.bt_reload:
				loadData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh and load-more are disabled in rend(); if triggered, these only close the
	 * indicator and load nothing.
	 */
	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			lv_apply.onRefreshComplete();
		}
	};

	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			lv_apply.onLoadMoreComplete();
		}
	};

	@Override
	public void onBackPressed() {
		// Same result as the title-bar back button, set before finishing.
		Intent intent = new Intent(_context_, WeiKesUserTeamActivity.class);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Set when a fetch starts and cleared only in render, so a second fetch is ignored while one
	 * is pending.
	 */
	private boolean loading = false;

	private void loadData() {
		execute_getAoolyInfos(resId, Boolean.TRUE);
	}

    protected void execute_getAoolyInfos(final long resId, final boolean refresh) {
        // While a fetch is pending, this call does nothing.
        if (!loading) {
            loading = true;
            listener.setMessageView(ld_apply);
            // The single shared listener is reused for each fetch, so its _resId and _refresh
            // fields hold the latest call's arguments.
            task_getAoolyInfos = new ProviderConnector<WeikeUserApplyInfoListResult>( _context_, listener).execute(resId, refresh);
        }
    }

    protected void destory_getAoolyInfos() {
        if (task_getAoolyInfos != null) {
            logger.debug("runing : " + (task_getAoolyInfos.getStatus() == AsyncTask.Status.RUNNING));
            task_getAoolyInfos.cancel(true);
        }
    }

	private Listener<WeikeUserApplyInfoListResult> listener = new Listener<WeikeUserApplyInfoListResult>() {
		// param
		private boolean _refresh;
		private long _resId;

		@Override
		public void preload(Object... args) throws ZuvException {
			// Exactly two arguments, a Long resource id then a Boolean refresh flag, are expected;
			// anything else raises ZuvException with code 16.
			if (args == null || args.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			_resId = (Long) args[0];
			_refresh = (Boolean) args[1];
		}

		@Override
		public WeikeUserApplyInfoListResult loading() throws ZuvException {
			// GET with no query parameters, because the resource id is carried in the path.
			String _url = mapp.getApisURL("/pskb/weike/member/apply/" + _resId);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<WeikeUserApplyInfoListResult> caller = mapp.getCaller();
			return caller.get(_url, _params, WeikeUserApplyInfoListResult.class);
		}

		@Override
		public void render(WeikeUserApplyInfoListResult result) {
			// Cleared before the null check, so a reload can start even when the result is null.
			loading = false;
			if (_refresh) {
				lv_apply.onRefreshComplete();
			} else {
				lv_apply.onLoadMoreComplete();
			}
			if (result == null) {
				return;
			}
			// An invalid token only triggers a logout when UserLogonShow() returns true; otherwise
			// the result falls through to the failure or success branch.
			if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				hide();
				if (result.getData() != null) {
					ArrayList<WeikeUserApplyInfo> applyInfos = ((WeikeUserApplyInfoData) result.getData()).getItems();
					// An empty list shows the no-applicants message on ld_apply, and the adapter
					// is replaced either way, which clears the old rows.
					if (applyInfos != null && applyInfos.size() == 0) {
						ld_apply.show();
						ld_apply.message("暂时无人申请加入该课堂");
					}
					mAdapter.replaceAll(applyInfos);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	protected void execute_postOperation(final long resId, final long userId, final int opType ,final int index) {
        // The boxed argument types, Long, Long, Integer and Integer, must match the casts in
        // preload, or preload throws ClassCastException.
        task_postOperation = new ProviderConnector<Result>(_context_, newPostOperationListener()).execute(resId, userId,opType,index);
	}

	protected void destroy_postOperation() {
		if (task_postOperation != null) {
			logger.debug("runing : " + (task_postOperation.getStatus() == AsyncTask.Status.RUNNING));
			task_postOperation.cancel(true);
		}
	}
	
	private Listener<Result> newPostOperationListener() {
		return new Listener<Result>() {
		// param
		private long _resId;
		private long _userId;
		// Each execute_postOperation call gets its own listener, so these hold that call's
		// arguments.
		private int _opType;
		private int _index;
		
		@Override
		public void preload(Object... args) throws ZuvException {
			// Exactly four arguments are required, in the order resId, userId, opType, index;
			// otherwise ZuvException code 16 is raised.
			if (args == null || args.length != 4) {
				throw new ZuvException("参数错误.", 16);
			}
			_resId = (Long) args[0];
			_userId=(Long) args[1];
			_opType=(Integer) args[2];
			_index=(Integer) args[3];
		}

		@Override
		public Result loading() throws ZuvException {
			// POSTs a JSON body holding userid and optype to the manage endpoint for this
			// resource.
			String _url = mapp.getApisURL("/pskb/weike/member/manage/"+_resId);
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("userid", _userId);
			_params.put("optype", _opType);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result == null) {
				return;
			}
			if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				// The row is looked up by user id when the server confirms, since earlier removals
				// may have moved it. The dismiss callback then removes the item by identity.
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).getUserinfo().getUserid() == _userId) {
						// Only the first row with a matching user id is dismissed; if none
						// matches, nothing is removed but the success toast still shows.
						flingDismissListener.dismissOne(i, mDatas.get(i));
						break;
					}
				}
				// Any opType other than 1 gets the refusal message.
				toast(_opType == 1 ? "接受成功" : "拒绝成功");
			}
		}
		};
	}

}
