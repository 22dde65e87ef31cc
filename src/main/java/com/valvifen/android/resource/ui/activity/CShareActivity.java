/*
 * Builds a readable summary of the intent that opened this screen and shows it under a share
 * title. prev records whether the intent action matches the share action, then appends the domain,
 * action, sign and verc extras to a buffer that rend later puts into the text view. A listener
 * posts a type and resource id to a user-log endpoint through the app's caller; execute_sharerpt
 * starts it, and both _destroy and cancel_loaddata cancel it. The back key may open the main
 * screen first, and then either hides this screen or finishes it, depending on the launch and
 * backto flags.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 第三方分享地址回执
public class CShareActivity extends CBaseCommonActivity
{
    private final static Logger logger = LoggerFactory.getLogger(CShareActivity.class);
    
    private TitleBar _titlebar_;
    private TextView content;
    
    /**
     * Filled once in prev and read by rend, so prev must run before rend.
     */
    private StringBuffer displaystr;
    
    @Override
    public void prev(Bundle savedInstanceState)
    {
        super.prev(savedInstanceState);
        logger.trace("prev");
        
        // A fresh buffer each time prev runs keeps earlier text from piling up. The action check
        // ignores case, and any other action, including none, is labelled as an unknown request.
        displaystr = new StringBuffer();
        // 第三方URL点击访问本地应用跳转
        if ("com.valvifen.android.resource.action.ui.share".equalsIgnoreCase(this._action_))
        {
            displaystr.append("第三方请求").append("\r\n");
        }
        else
        {
            displaystr.append("未知请求").append("\r\n");
        }
        // A missing extra comes back as null, and StringBuffer.append(String) then writes the text
        // "null" for that line.
        String domain = getIntent().getStringExtra("domain");
        String action = getIntent().getStringExtra("action");
        String sign = getIntent().getStringExtra("sign");
        String ver = getIntent().getStringExtra("verc");
        displaystr.append("domain:").append(domain).append("\r\n");
        displaystr.append("action:").append(action).append("\r\n");
        displaystr.append("sign:").append(sign).append("\r\n");
        displaystr.append("ver:").append(ver).append("\r\n");
        
        super.setRefreshUiOnResume(true);
    }
    
    // 界面布局资源定义
    @Override
    protected int layoutResourceId()
    {
        return R.layout._example_;
    }
    
    @Override
    public void find()
    {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        content = (TextView) getView(R.id.tv_content);
    }
    
    @Override
    public void bind()
    {
        
    }
    
    @Override
    public void rend()
    {
        _titlebar_.setVisibility(View.GONE, View.GONE);
        _titlebar_.setTitleText(R.string.label_title_share);
        // StringBuffer is a CharSequence, so the text view shows the whole buffer built in prev.
        content.setText(displaystr);
    }
    
    @Override
    public void post()
    {
        
    }
    
    @Override
    public void _destroy()
    {
        super._destroy();
        // Cancels any running log request after the base class has been torn down.
        destroy_sharerpt();
    }
    
    @Override
    public void cancel_loaddata()
    {
        destroy_sharerpt();
    }
    
    ///////////////////////////////////////////////////////////
    //
    // Load Content by ProviderConnector
    //
    ///////////////////////////////////////////////////////////
    /** ProviderConnector AsyncTask */
    AsyncTask<Object, Void, Result> task_sharerpt;
    
    /** Listener */
    private Listener<Result> lstn_sharerpt = new Listener<Result>() {
        // Set by preload on the background task before loading reads them. The anonymous listener
        // is shared, so each run overwrites the values of the previous one.
        private String type, resid;
        
        public void preload(Object... params) throws ZuvException
        {
            // Exactly two arguments are required, the type and then the resource id, both Strings;
            // any other count fails with error code 16.
            if (params == null || params.length != 2)
                throw new ZuvException("参数错误.", 16);
            type = (String) params[0];
            resid = (String) params[1];
        }
        
        public Result loading() throws ZuvException
        {
            // Both values go into a TreeMap, so the posted parameters are ordered by key.
            String _url = mapp.getApisURL("/pskb/users/logs");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("type", type);
            _params.put("resid", resid);
            try
            {
                ProviderCaller<Result> caller = mapp.getCaller();
                return caller.post(_url, _params, Result.class);
            }
            catch (ZuvException e)
            {
                throw e;
            }
        }
        
        public void render(Result result)
        {
            // Returns early when the token is invalid and UserLogonShow returns true, when there
            // is no result, or when the call did not succeed. A successful result needs no further
            // handling.
            if (isTokenInvalid(result) && UserLogonShow() || result == null || !result.isSuccess())
            {
                // Error
                return;
            }
            // Ok
        }
    };
    
    protected void execute_sharerpt()
    {
        task_sharerpt = new ProviderConnector<Result>(_context_, lstn_sharerpt)
                .execute();
    }
    
    protected void destroy_sharerpt()
    {
        // Does nothing before the task has been started. cancel(true) also interrupts a task that
        // is already running.
        if (task_sharerpt != null)
        {
            logger.trace("runing : " + String.valueOf(task_sharerpt.getStatus() == android.os.AsyncTask.Status.RUNNING));
            task_sharerpt.cancel(true);
        }
    }
    
    ///////////////////////////////////////////////////////////
    // End Load Content by ProviderConnector
    ///////////////////////////////////////////////////////////
    
    private boolean launch = false;
    private boolean backto = false;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 是否启动主界面？
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // launch and backto both start false. With those defaults, Back only calls finish().
            // Returning true consumes the key, so the base activity never handles Back.
            if (launch)
            {
                Intent intent = new Intent(_context_, CMainerActivity.class);
                startActivity(intent);
            }
            if (backto)
                execute_hide();
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
