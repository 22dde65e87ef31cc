/*
 * Shows a resource's web page in the embedded viewer. The id given to newInstance is stored both
 * in the arguments and in a field. post starts a ProviderConnector task with that id, and the
 * listener turns it into a GET request for the resource details. render then loads the returned
 * weburl into the viewer. loadRes can switch to another id later, and _destroy cancels the task
 * and tears down the viewer.
 */
package com.valvifen.android.resource.ui.fragment;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.ResourceItemResult;
import com.valvifen.android.resource.ui.view.CViewer;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiDescFragment extends ChatBaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(WeiDescFragment.class);

    public static final String TAG = "tag.WeiDescFragment";

    private CViewer m_viewer;

    private View _rootview_;

    /**
     * Set in newInstance and kept in the arguments, so a recreated instance loads the same id
     * in post.
     */
    private int m_resid;

    private AsyncTask<Object, Void, ResourceItemResult> task_resource_item;

    public static WeiDescFragment newInstance(int resid) {
        WeiDescFragment fragment = new WeiDescFragment();
        Bundle args = new Bundle();
        args.putInt("resid", resid);
        fragment.setArguments(args);
        fragment.m_resid = resid;
        return fragment;
    }

    @Override
    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootview_ = inflater.inflate(R.layout.fragment_forum_chat_desc, container, false);
        return _rootview_;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // A restored instance has a zero field but still has its arguments, so the id is read back
        // from them here.
        if (m_resid == 0 && getArguments() != null) {
            m_resid = getArguments().getInt("resid");
        }
        setRefreshUiOnResume(false);
    }

    @Override
    public void find() {
        m_viewer = (CViewer) getView(_rootview_, R.id.viewer);
    }

    @Override
    public void bind() {

    }

    @Override
    public void rend() {
        WebSettings webSettings = m_viewer.getSettings();
        // JavaScript is enabled and zoom is allowed without the built-in controls, so the loaded
        // page controls its own layout.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
    }

    @Override
    public void post() {
        execute_resource_item(m_resid);
    }

    @Override
    public void _destroy() {
        super._destroy();
        logger.debug("ChatDescFragment destroy");
        destroy_resource_item();
        if (m_viewer != null) {
            m_viewer.destroy();
            m_viewer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.debug("onDestroyView");
    }

    @Override
    public void cancel_loaddata() {

    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "简介";
    }

    @Override
    public String getSelfTag() {
        return TAG;
    }


    @Override
    public boolean canScrollVertically(int direction) {
        return m_viewer != null && m_viewer.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (m_viewer != null) {
            // The scroll is applied at once, and the duration argument is not used.
            m_viewer.scrollBy(0, y);
        }
    }

    public boolean cangoback() {
        return m_viewer != null && m_viewer.canGoBack();
    }

    public void goback() {
        if (m_viewer != null && m_viewer.canGoBack()) {
            m_viewer.goBack();
        }
    }

    public void loadRes(long resid) {
        if (_context_ == null) {
            // not attached yet: post() loads it once the page is attached
            m_resid = (int) resid;
            return;
        }
        execute_resource_item(resid);
    }

    /**
     * A single listener instance serves every request. preload stores the id in its field, and
     * loading then reads it back from there.
     */
    private Listener<ResourceItemResult> lstn_resource_item = new Listener<ResourceItemResult>() {
        private long resid;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Exactly one parameter is required, and it must be a Long. execute_resource_item
            // takes a long, so the boxed value always has that type.
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            resid = (Long) params[0];
        }

        @Override
        public ResourceItemResult loading() throws ZuvException {
            String _url = mapp.getAuthURL("/pskb/docs/details");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("resid", resid);
            ProviderCaller<ResourceItemResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourceItemResult.class);
        }

        @Override
        public void render(ResourceItemResult result) {
            // A null result is ignored without any message. A failed result shows the server's
            // description, a success with no data shows a message, and an empty weburl leaves the
            // viewer unchanged.
            if (result != null) {
                if (!result.isSuccess()) {
                    message(result.getDescription());
                } else {
                    if (result.getData() == null) {
                        message("暂无数据");
                        return;
                    }
                    Resource res = result.getData();
                    String weburl = res.getWeburl();
                    if (StringUtils.NotEmpty(weburl) && m_viewer != null) {
                        m_viewer.loadUrl(weburl);
                    }
                }
            }
        }

        @Override
        public void error(int status, String message) {
            // Transport or loading errors are shown as a toast. Failures reported by the server go
            // through message in render instead.
            toast(message);
        }
    };

    protected void execute_resource_item(long resid) {
        // Each call replaces the stored task reference, so destroy_resource_item only cancels the
        // most recent task.
        task_resource_item = new ProviderConnector<>(
                _context_,
                lstn_resource_item
        ).execute(resid);
    }

    protected void destroy_resource_item() {
        if (task_resource_item != null) {
            task_resource_item.cancel(true);
        }
    }
}
