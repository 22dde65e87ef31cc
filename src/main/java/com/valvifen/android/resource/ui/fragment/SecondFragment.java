/*
 * Shows a paged list of forums in a CListView with pull-to-refresh and load-more. Refresh,
 * load-more and the message view's retry all call execute_postpager with a page index
 * (m_rec_start) and a refresh flag. lstn_forumpager's preload stores these two values, loading
 * requests that page of 10, and render either replaces or extends the adapter's rows. Load-more
 * stays enabled only while the adapter holds fewer rows than the server's total.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Forum;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.ForumData;
import com.valvifen.android.resource.ui.result.ForumResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecondFragment extends CBaseFragment {
    private final static Logger logger = LoggerFactory.getLogger(SecondFragment.class);

    private View _rootview_;

    private TitleBar _titlebar_;
    private CMessageView _messageview_;

    private CListView m_listView;
    private ZuvAdapter<Forum> m_adapter;

    /**
     * Zero-based page index sent as pagenum; reset to 0 on refresh and retry, incremented on
     * load-more.
     */
    private int m_rec_start = 0;

    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        setStopLoadDataOnPause(true);//控制是否在Pause状态下停止loadData()
    }

    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootview_ = inflater.inflate(R.layout.fragment_second, container, false);
        return _rootview_;
    }

    public void find() {
        _titlebar_ = getView(_rootview_, R.id.title_bar);
        _messageview_ = getView(_rootview_, R.id.loading);

        m_listView = getView(_rootview_, R.id.lv_forums);
    }

    public void rend() {
        _titlebar_.setVisibility(View.GONE, View.GONE);
        _titlebar_.setTitleText(R.string.discover_classroom);

        // Starts with no data; convert fills one row from each Forum as the list binds it.
        m_adapter = new ZuvAdapter<Forum>(_context_, null, R.layout.activity_forums_item) {
            @Override
            public void convert(ZuvViewHolder holder, final Forum item) {
                TextView tv_state_tip = holder.getView(R.id.item_state_tip);
                // The status picks the label, colour and text size: 2 and 3 have their own texts,
                // and any other value gets the default label styled like status 2.
                switch (item.getStatus()) {
                    case 2://正在直播
                        holder.setText(R.id.item_state_tip, "正在直播");
                        holder.setTextColor(R.id.item_state_tip, ContextCompat.getColor(SecondFragment.this._context_, R.color.disocver_class_chat_txt_color1));
                        // The pixel size is passed to setTextSize with the pixel unit, so it is
                        // not scaled again.
                        tv_state_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.discover_class_list_item_txt_size4));
                        break;
                    case 3://已经结束
                        holder.setText(R.id.item_state_tip, "错过了直播，可以看回顾哦");
                        holder.setTextColor(R.id.item_state_tip, ContextCompat.getColor(SecondFragment.this._context_, R.color.discover_class_txt_color3));
                        tv_state_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.discover_class_list_item_txt_size2));
                        break;
                    default:
                        holder.setText(R.id.item_state_tip, "直播");
                        holder.setTextColor(R.id.item_state_tip, ContextCompat.getColor(SecondFragment.this._context_, R.color.disocver_class_chat_txt_color1));
                        tv_state_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.discover_class_list_item_txt_size4));
                        break;
                }

                // The image URL comes from mapp.getImageURL on the forum's picture file, with the
                // default icon given for both fallback images.
                holder.setImageResource((Activity) _container_, R.id.item_img, (Object) mapp.getImageURL(item.getBcpicfile(), 1),
                        R.mipmap.icon_res_default, R.mipmap.icon_res_default);
                holder.setText(R.id.item_title, item.getName());
                // The counts line is hidden when both counts are zero.
                holder.setVisible(R.id.item_num, item.getInterestcnt() > 0 || item.getLearncnt() > 0);
                // Only positive counts appear, joined by " | " when both are present, e.g. 5 and 3
                // give "5感兴趣 | 3学习过", and 5 and 0 give "5感兴趣".
                holder.setText(R.id.item_num,
                        (item.getInterestcnt() > 0 ? item.getInterestcnt() + "感兴趣" : "") +
                                ((item.getInterestcnt() > 0 && item.getLearncnt() > 0) ? " | " : "") +
                                (item.getLearncnt() > 0 ? item.getLearncnt() + "学习过" : ""));
            }
        };
        m_listView.setAdapter(m_adapter);
    }

    public void bind() {
        m_listView.setOnItemClickListener(itemClickListener);
        m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0 with refresh true, so render clears the old rows
                // before adding new ones.
                m_rec_start = 0;
                execute_postpager(m_rec_start, true);
            }
        });
        m_listView.setOnLoadListener(new CListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances to the next page before requesting it, e.g. after page 0 the request
                // asks for pagenum 1, and render appends the result.
                m_rec_start++;
                execute_postpager(m_rec_start, false);
            }
        });

        // Retry from the message view reloads from the first page, the same as a pull-to-refresh.
        _messageview_.setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_rec_start = 0;
                execute_postpager(m_rec_start, true);
            }
        });
    }

    public void post() {
        m_rec_start = 0;
        // Hands the message view to the listener before the first request is made.
        lstn_forumpager.setMessageView(_messageview_);
        execute_postpager(m_rec_start, true);
    }

    public void _destroy() {
        super._destroy();
        _destroy_logout();
        destroy_postpager();
    }

    public void cancel_loaddata() {
        super.cancel_loaddata();
        _destroy_logout();
        destroy_postpager();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            parent.getAdapter().getItem(position);
        }
    };

    private AsyncTask<Object, Void, ForumResult> task_forumpager;
    /**
     * Arguments are passed in the order start, refresh, which is what preload expects.
     */
    protected void execute_postpager(int start, boolean refresh) {
        task_forumpager = new ProviderConnector<ForumResult>(_context_, lstn_forumpager).execute(start, refresh);
    }

    protected void destroy_postpager() {
        if (null != task_forumpager) {
            logger.debug("runing : " + (task_forumpager.getStatus() == AsyncTask.Status.RUNNING));
            task_forumpager.cancel(true);
        }
    }

    private Listener<ForumResult> lstn_forumpager = new Listener<ForumResult>() {
        // Copied from the task arguments in preload and read by loading and render. One listener
        // instance is shared, so a new request overwrites them.
        private int _start_;
        private boolean _refresh_;

        public void preload(Object... params) throws ZuvException {
            // Anything other than exactly two arguments is rejected with code 16.
            if (null == params || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }
            // These unboxing casts throw ClassCastException if the arguments are not an Integer
            // and a Boolean.
            _start_ = (int) params[0];
            _refresh_ = (boolean) params[1];
        }

        public ForumResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/forum");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("pagenum", _start_);
            _params.put("pagesize", 10);
            ProviderCaller<ForumResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ForumResult.class);
        }

        public void render(ForumResult result) {
            // Load-more is switched off first and re-enabled only on a successful non-empty page,
            // so any failure stops further paging.
            m_listView.setCanLoadMore(false);
            if (_refresh_) {
                // Ends whichever gesture started this request, so its spinner stops.
                m_listView.onRefreshComplete();
            } else {
                m_listView.onLoadMoreComplete();
            }
            if (m_adapter.getCount() > 0)
                hide();

            if (null == result) return;

            if (isTokenInvalid(result)) {
                _execute_logout();
            }
            else if (!result.isSuccess()) {
                message(result.getDescription());
            } else if (null == result.getData() || result.getData().getTotalcnt() == 0) {
                m_adapter.clear();
                m_adapter.notifyDataSetChanged();
                message("暂无数据");
            } else {
                // Refresh replaces the rows; load-more appends to them.
                if (_refresh_)
                    m_adapter.clear();

                List<Forum> list = ((ForumData) result.getData()).getItems();
                if (null != list && !list.isEmpty()) {
                    for (Forum forum : list) {
                        m_adapter.add(forum);
                        logger.debug("forumid=" + forum.getId() + ", forumversion=" + forum.getVersion());
                    }
                    m_adapter.notifyDataSetChanged();
                }
                if (m_adapter.getCount() > 0)
                    hide();

                // For example, with a total of 25, after pages 0 and 1 the adapter holds 20 rows,
                // so load-more stays on; after page 2 it holds 25, and paging stops.
                m_listView.setCanLoadMore(m_adapter.getCount() < result.getData().getTotalcnt());
            }
        }
    };
}
