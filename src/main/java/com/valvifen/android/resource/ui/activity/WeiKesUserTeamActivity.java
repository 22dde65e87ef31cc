/*
 * Shows the members of one course's study team with their GPA score, join time and chapter
 * progress, and lets a team admin praise, unpraise or remove members. The list comes from one GET
 * request run through ProviderConnector with a single shared listener. Each admin action posts
 * through a listener made for that call. A praise change reloads the whole list, while a removal
 * animates the row out and drops it from mDatas in the fling-dismiss callback. The loading flag,
 * mDatas and the adapter are shared by these paths, and both stored tasks are cancelled on destroy
 * or when loading is cancelled.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.persist.WeiKeScoreInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WeiKeScoreInfoListData;
import com.valvifen.android.resource.ui.result.WeiKeScoreInfoListResult;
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

public class WeiKesUserTeamActivity extends CBaseCommonActivity {
    /**
     * Request code for the apply screen; onActivityResult reloads the list only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST = 1;

    /**
     * 操作类型:删除
     */
    private static final int USER_OPTYPE_DELMEMBER = 3;

    /**
     * 操作类型:添加管家赞
     */
    private static final int USER_OPTYPE_ADDPRAISE = 4;

    /**
     * 操作类型:取消管家赞
     */
    private static final int USER_OPTYPE_DELPRAISE = 5;

    private static final Logger logger = LoggerFactory.getLogger(WeiKesUserTeamActivity.class);
    private static final int ANIMATION_DURATION = 500;
    private CMessageView ld_team; // 圆形进度
    private CListView lv_team; // 自定义listview
    private TitleBar tb_team;
    private LinearLayout ll_team_apply;
    private ImageView iv_team_top;

    /**
     * Backing list handed to the adapter in rend; the dismiss callback removes from it and the
     * delete render searches it for the member to remove.
     */
    private ArrayList<WeiKeScoreInfo> mDatas; // 数据
    private ZuvAdapter<WeiKeScoreInfo> mAdapter; // 简单适配器
    private long resId;   // 课程ID
    private long userId;   // 用户Id
    /**
     * Drives the animated removal: dismissOne starts it, and its OnDismissCallback removes the
     * finished items from mDatas.
     */
    private FlingDismissListener flingDismissListener;

    /**
     * Holds the latest list request so destory_getScores can cancel it.
     */
    AsyncTask<Object, Void, WeiKeScoreInfoListResult> task_getScores;    // http请求的异步任务
    private AsyncTask<Object, Void, Result> task_postOperation;    // http请求的异步任务

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_weike_userteam;
    }

    /**
     * Looks up the views by id; bind and rend dereference these fields, so they must run after
     * this method.
     */
    @Override
    public void find() {
        // 找到资源文件
        tb_team = (TitleBar) getView(R.id.tb_team);
        ll_team_apply = (LinearLayout) getView(R.id.ll_team_apply);
        lv_team = (CListView) getView(R.id.lv_team);
        iv_team_top = (ImageView) getView(R.id.iv_team_top);
        ld_team = (CMessageView) getView(R.id.loading);
    }

    /**
     * The shared onClickListener serves the apply button, the top button and the reload button of
     * the loading view, switching on the view id.
     */
    @Override
    public void bind() {
        // 特有的绑定操作
        lv_team.setOnRefreshListener(onRefreshListener);
        lv_team.setOnLoadListener(onLoadMoreListener);
        ll_team_apply.setOnClickListener(onClickListener);
        iv_team_top.setOnClickListener(onClickListener);
        lv_team.setOnItemClickListener(onItemClickListener);
        ld_team.setOnRefreshListener(onClickListener);
    }

    @Override
    public void rend() {
        // 处理UI绑定的数据和事件
        tb_team.setTitleText("学习评价");
        tb_team.setVisibility(View.VISIBLE, View.GONE);
        tb_team.setBtnLeftOnclickListener(onClickListener);

        // Pull-to-refresh and load-more are both turned off, so the list only changes through
        // execute_getScores and the dismiss callback.
        lv_team.setCanRefresh(false);
        lv_team.setCanLoadMore(false);

        final Intent intent = getIntent();
        // A missing extra yields 0, which is then used as the course id in both request paths.
        resId = intent.getLongExtra("resid",0L);
        userId = mapp.getUserId_2();
        // Final so convert can read it: true shows the apply button and each row's admin praise
        // and delete controls, false shows only the praised marker.
        final boolean isMaster = getIntent().getBooleanExtra("master",false);
        ll_team_apply.setVisibility(isMaster ? View.VISIBLE : View.GONE);

        mDatas = new ArrayList<>();
        // The listeners set in convert capture the row's item, owner and holder, so a click acts
        // on the member the row showed when it was bound.
        mAdapter = new ZuvAdapter<WeiKeScoreInfo>(_context_, mDatas, R.layout.item_weike_userteam) {
            @Override
            public void convert(ZuvViewHolder holder, final WeiKeScoreInfo item) {

                final Owner owner = item.getUserinfo();

                // 用户头像
                if(StringUtils.NotEmpty(owner.getHeadfile())){
                    // With a head file, the image URL is loaded with the default user logo as
                    // placeholder; otherwise the default logo resource is set directly.
                    holder.setImageResource((Activity) _container_,R.id.ci_team_avatar,(Object) mapp.getImageURL(owner.getHeadfile()),R.mipmap.icon_logo_user_default);
                }else{
                    holder.setImageResource((Activity) _container_,R.id.ci_team_avatar,(Object) Integer.valueOf(R.mipmap.icon_logo_user_default));
                }
                // 用户头像点击
                holder.setOnClickListener(R.id.ci_team_avatar, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        UserHomePageShow(owner.getUserid(),false);
                    }
                });

                // 用户昵称
                holder.setText(R.id.tv_team_nikename, StringUtils.NotEmpty(owner.getNickname()) ? owner.getNickname() : "");

                // 学习成绩
                holder.setText(R.id.tv_team_score, "GPA"+"成绩" + ":"+ item.getGapscore() + "分");


                // 申请时间
                holder.setText(R.id.tv_team_time, DateUtil.formatDetailedDate(item.getJointime()));


                /*
                 * 设置节点完成率
                 */
                final ProgressBar pb_team_progress = (ProgressBar)holder.getView(R.id.pb_team_progress);
                int finish = item.getChapterFinishCnt();
                int total = item.getChapterTotalCnd();
                // Percent of finished chapters by integer division, e.g. 3 of 8 gives 300 / 8 =
                // 37; a total of 0 gives 0 instead of dividing by zero.
                pb_team_progress.setProgress(total == 0 ? 0 : finish * 100 / total);


                // 判断是否是管理员通过还是用户操作
                holder.setVisible(R.id.ll_team_master,isMaster);
                holder.setVisible(R.id.ll_team_unmaster,!isMaster);

                if(isMaster){
                    /*
                     * 管理员操作--赞
                     */
                    holder.setVisible(R.id.iv_team_praise,userId != owner.getUserid());
                    // Like the praise icon above, the delete icon is hidden on the signed-in
                    // user's own row, compared by user id, so no admin action is offered on
                    // oneself.
                    holder.setVisible(R.id.iv_team_delete,userId != owner.getUserid());
                    holder.setImageResource((Activity) _container_,R.id.iv_team_praise,(Object) Integer.valueOf(item.isflower() ? R.mipmap.icon_weike_team_praise_selected : R.mipmap.icon_weike_team_praise_normal));
                    holder.setOnClickListener(R.id.iv_team_praise, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Toggles on the bound item's current state: a praised member sends
                            // DELPRAISE (5), otherwise ADDPRAISE (4); the icon only changes after
                            // the list reload that follows success.
                            execute_postOperation(resId,owner.getUserid(),item.isflower() ? USER_OPTYPE_DELPRAISE : USER_OPTYPE_ADDPRAISE,holder.getConvertView(),holder.getPosition());
                        }
                    });
                    /*
                     * 管理员操作--删除成员
                     */
                    holder.setOnClickListener(R.id.iv_team_delete, new View.OnClickListener(){
                        // Removal is confirmed in a dialog first; only the positive button sends
                        // DELMEMBER (3), and the negative one just dismisses the dialog.
                        @Override
                        public void onClick(View v) {
                            // 侧滑删除操作:先弹出确认窗口来进行确认操作,选择确定,调用侧滑删除方法
                            AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                            builder.setTitle(getString(R.string.wei_class_delete_hint));
                            builder.setPositiveButton(getString(R.string._determine_),
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            execute_postOperation(resId,owner.getUserid(),USER_OPTYPE_DELMEMBER,holder.getConvertView(),holder.getPosition());
                                        }
                                    });
                            builder.setNegativeButton(getString(R.string._cancel_),
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    });
                }else{
                    // Non-admin rows show only whether the member has been praised.
                    holder.setVisible(R.id.iv_team_praised,item.isflower());
                }
            }
        };
        lv_team.setAdapter(mAdapter);

        // On completion the callback removes every dismissed item from mDatas and refreshes the
        // adapter; this is the only place a removed member leaves the list.
        flingDismissListener = new FlingDismissListener(new MyListViewWrapper(lv_team), new OnDismissCallback() {
            @Override
            public void onDismiss(
                    @NonNull ViewGroup listView,
                    @NonNull FlingDismissListener.DeleteItemWrapper[] reverseSortedPositions
            ) {
                // 从数据中移除已删除的条目
                for (FlingDismissListener.DeleteItemWrapper deleteItem : reverseSortedPositions) {
                    // remove(Object) drops the first element equal to the item, which works
                    // because the delete render passes the very object taken from mDatas.
                    mDatas.remove(deleteItem.item);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts the first list load once setup is done.
     */
    @Override
    public void post() {
        loadData();
    }

    /**
     * 销毁
     */
    @Override
    public void _destroy(){
        super._destroy();
        destory_getScores();
        destroy_postOperation();
    }

    /**
     * 取消页面请求任务
     */
    @Override
    public void cancel_loaddata(){
        // Cancels the same two tasks as _destroy, so a cancelled load also stops the latest
        // pending admin action.
        super.cancel_loaddata();
        destory_getScores();
        destroy_postOperation();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Always a refresh-style load of the current course.
        execute_getScores(resId, true);
    }

    /**
     * 接收处理activity 传过来的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful apply reloads; a back press or another request code leaves the list as
        // it is.
        if (requestCode == REQUEST && resultCode == Activity.RESULT_OK) {
            // 申请成功
            execute_getScores(resId,true);
        }
    }

    /**
     * Guards execute_getScores against overlapping list requests; set when a request starts and
     * cleared at the top of the listener's render.
     */
    private boolean loading = false;
    /**
     * 请求服务器数据
     *
     * @param refresh      刷新 true 代表下拉刷新； false 代表上拉加载更多
     */
    protected void execute_getScores(final long resId,final boolean refresh) {
        // A call made while a request is in flight is dropped, not queued, and its refresh flag is
        // lost with it.
        if(!loading){
            loading = true;
            // Binds the loading view to the listener before the task starts.
            listener.setMessageView(ld_team);
            // The two varargs box to Long and Boolean, the exact types that preload casts back.
            task_getScores = new ProviderConnector<WeiKeScoreInfoListResult>(_context_, listener).execute(resId,refresh);
        }
    }

    /**
     * 销毁
     */
    protected void destory_getScores() {
        if (task_getScores != null) {
            // Logs whether the task was still running, then cancels it, allowing its thread to be
            // interrupted.
            logger.debug("runing : " + (task_getScores.getStatus() == AsyncTask.Status.RUNNING));
            task_getScores.cancel(true);
        }
    }

    /**
     * http请求监听
     */
    private Listener<WeiKeScoreInfoListResult> listener = new Listener<WeiKeScoreInfoListResult>() {

        // The listener is one shared instance, so these fields hold the arguments of the latest
        // request; the loading guard keeps a second request from overwriting them mid-flight.
        private boolean _refresh;
        private long _resId;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Any argument count other than two fails with ZuvException code 16.
            if (params == null || params.length != 2 )
                throw new ZuvException("参数错误.", 16);
            _resId = ((Long) params[0]).longValue();
            _refresh = ((Boolean) params[1]).booleanValue();
        }
        //加载
        @Override
        public WeiKeScoreInfoListResult loading() throws ZuvException {
            // GET with no query parameters; the course id is part of the path.
            final String _url = mapp.getApisURL("/pskb/weike/score/school/" + _resId);
            Map<String,Object> _params = new TreeMap<String, Object>();
            final ProviderCaller<WeiKeScoreInfoListResult> caller = mapp.getCaller();
            return caller.get(_url,_params,WeiKeScoreInfoListResult.class);
        }

        //渲染
        @Override
        public void render(WeiKeScoreInfoListResult result) {

            // Cleared before any early return, so a null or failed result still allows the next
            // load; the refresh flag then picks which list state to end, and a reload after praise
            // passes false, ending on onLoadMoreComplete.
            loading = false;

            // 刷新停止
            if (_refresh) {
                // 下拉刷新
                lv_team.onRefreshComplete();
            } else {
                // 加载更多
                lv_team.onLoadMoreComplete();
            }

            if (result == null){
                return;
            }
            // 判断请求是否过期
            if (isTokenInvalid(result) && UserLogonShow()) {
                // When the token is invalid and UserLogonShow returns true, the user is logged out
                // instead of being shown data.
                _execute_logout();
                return;
            }
            // 判断是否请求成功
            if (!result.isSuccess()) {
                toast(result.getDescription());
                return;
            }else{
                // hide runs on success before the data is read, even if getData turns out null.
                this.hide();
            }

            // 处理服务器返回数据
            if(result.getData() != null){
                // The data is cast to WeiKeScoreInfoListData, and its scores replace the adapter's
                // contents rather than being appended.
                final ArrayList<WeiKeScoreInfo> mScores = ((WeiKeScoreInfoListData) result.getData()).getScores();
                mAdapter.replaceAll(mScores);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 执行操作
     * 1.删除成员
     * 2.点赞、取消点赞
     */
    protected void execute_postOperation(final long resId,final long userId,final int opType,final View view,final int index) {
        // Each call replaces the stored task, so only the newest operation is cancelled on
        // destroy; earlier ones still run to render. Each gets its own listener for its arguments.
        task_postOperation = new ProviderConnector<Result>(_context_, newPostOperationListener()).execute(resId,userId,opType,view,index);
    }

    /**
     * 销毁
     */
    protected void destroy_postOperation() {
        if (task_postOperation != null) {
            logger.debug("runing : " + (task_postOperation.getStatus() == AsyncTask.Status.RUNNING));
            task_postOperation.cancel(true);
        }
    }

    /**
     * 管理员删除、点赞
     */
    private Listener<Result> newPostOperationListener() {
        return new Listener<Result>(){
        private long _resId;
        private long _userId;
        private int _opType;
        private View _view;
        private int _index;
        //预加载
        @Override
        public void preload(Object... params) throws ZuvException {
            // Expects exactly five arguments in the order execute_postOperation passes them: Long
            // course id, Long user id, Integer op type, the row View and Integer position; any
            // other count throws code 16.
            if (params == null || params.length != 5 )
                throw new ZuvException("参数错误.", 16);
            _resId = ((Long) params[0]).longValue();
            _userId = ((Long) params[1]).longValue();
            _opType = ((Integer) params[2]).intValue();
            _view = (View)params[3];
            _index = ((Integer) params[4]).intValue();
        }
        //加载
        @Override
        public Result loading() throws ZuvException {
            // POSTs a JSON body with the target user id and op type to the course's member-manage
            // path.
            final String _url = mapp.getApisURL("/pskb/weike/member/manage/" + _resId);
            Map<String,Object> _params = new TreeMap<String, Object>();
            _params.put("userid",_userId);
            _params.put("optype",_opType);

            final ProviderCaller<Result> caller = mapp.getCaller();
            return caller.post_json(_url,_params,Result.class);
        }
        //渲染
        @Override
        public void render(Result result) {
            if (result == null){
                return;
            }
            // 判断请求是否过期
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
                return;
            }
            // 判断是否请求成功
            if (!result.isSuccess()) {
                toast(result.getDescription());
                return;
            }
            // A removal does not reload: it takes the first row whose member id matches and hands
            // its index and item to dismissOne, whose callback later removes it from mDatas; if no
            // row matches, nothing changes.
            if(_opType == USER_OPTYPE_DELMEMBER){
                // 以动画方式移除该条目
                for (int i = 0; i < mDatas.size(); i++) {
                    if (mDatas.get(i).getUserinfo().getUserid() == _userId) {
                        flingDismissListener.dismissOne(i,mDatas.get(i));
                        break;
                    }
                }
                return;
            }
            // Praise changes reload the whole list with refresh false; if a list load is already
            // in flight, the loading guard drops this reload.
            execute_getScores(_resId,false);
        }
        };
    }

    /**
     * ***********************      点击事件      ***********************
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks that isFastDoubleClick judges a fast repeat are ignored for every button
            // handled here.
            if(PlayerTimeUtils.isFastDoubleClick(v))return;//防止重复点击
            switch (v.getId()) {
                case R.id.title_left_btn: // 返回
                    finish();
                    break;
                // Reload button of the loading view, wired in bind.
                case R.id.bt_reload:
                    loadData();
                    break;
                case R.id.ll_team_apply://申请
                    Intent intent = new Intent(_context_, WeiKesUserTeamApplyActivity.class);
                    intent.putExtra("resid",resId);
                    startActivityForResult(intent, REQUEST);
                    break;
                case R.id.iv_team_top://置顶
                    // The flag is forced to true first, so the following false is always a change
                    // of state that anchors the list back at the top; the top button then hides.
                    if(!lv_team.isStackFromBottom()){
                        lv_team.setStackFromBottom(true);
                    }
                    lv_team.setStackFromBottom(false);
                    iv_team_top.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * ListView点击条目查看学习成果
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
            // A null item is ignored; otherwise the member's learning result URL opens through
            // ViewerShow.
            final Object object = parent.getItemAtPosition(position);
            final WeiKeScoreInfo weiKeScoreInfo = object != null ? (WeiKeScoreInfo)object : null;
            if(weiKeScoreInfo == null){
                return;
            }
            ViewerShow(weiKeScoreInfo.getLearnresulturl(),12);
        }
    };

    /**
     * 下拉刷新
     */
    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Ends the refresh at once without loading anything; data only changes through
            // execute_getScores.
            lv_team.onRefreshComplete();
        }
    };

    /**
     * 加载更多
     */
    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Ends load-more at once without loading anything; the endpoint is only read by
            // execute_getScores.
            lv_team.onLoadMoreComplete();
        }
    };

}
