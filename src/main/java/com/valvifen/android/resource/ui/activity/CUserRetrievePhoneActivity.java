/*
 * Screen that takes a phone number, requests an SMS verification code from the "/sms/smscode" API,
 * and then disables the request button with a countdown. One click listener serves all buttons.
 * The countdown timer posts MSG_TIMER_HIT messages to _handler_, whose listener redraws the button
 * from the shared timer_count field. The code request runs as a ProviderConnector task through
 * lstn_smscode's preload, loading and render steps, and that task is cancelled when the screen is
 * destroyed or loading is cancelled. Submitting a valid number and code hands both to
 * RetrievePassShow and closes this screen.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.SmsCodeResult;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PatternUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserRetrievePhoneActivity extends CBaseFragmentActivity{

	private static final Logger logger=LoggerFactory.getLogger(CUserRetrievePhoneActivity.class);
	private static final int MSG_TIMER_HIT = 0x1001;//获取验证码计时
	
	private TitleBar _titlebar_;
	protected Handler _handler_;
	private CMessageToast _message_;
	
    private EditText et_phonenum;
    private EditText et_smscode;
    private Button bt_validate;
    private Button bt_process;
    
    AsyncTask<Object, Void, SmsCodeResult> task_smscode;
    
    /**
     * Both fields are read on every click, including the back button, so each branch validates its
     * own inputs.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            final String phonenum = et_phonenum.getText().toString();
            final String smscode = et_smscode.getText().toString();
            switch (v.getId()) {
                case R.id.title_left_btn:
                	finish();
                    break;
                case R.id.bt_validate:
                	if(StringUtils.IsEmpty(phonenum)||!PatternUtils.isPhoneNum(phonenum)){
                		toast("请输入合法的手机号码");
                		return;
                	}
                	
                	// The countdown starts together with the request, so the button is locked at
                	// once even if the request later fails.
                	execute_smscode(phonenum);
                	execute_countdown();
                    break;
                case R.id.bt_process:
                    // The code is checked before the phone number, so an empty code is reported
                    // first.
                    if(StringUtils.IsEmpty(smscode)){
                    	toast("请输入验证码");
                    	return;
                    }
                    if(StringUtils.IsEmpty(phonenum)||!PatternUtils.isPhoneNum(phonenum)){
                		toast("请输入合法的手机号码");
                		return;
                	}
                    RetrievePassShow(phonenum,smscode);
                    CUserRetrievePhoneActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * While timer_count is above zero, the button is disabled and shows the remaining count; once
     * it reaches zero, the original label returns and clicks work again.
     */
    private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(android.os.Message msg) {
        	switch(msg.what){
        	case MSG_TIMER_HIT:
        		if(timer_count>0){
        			bt_validate.setClickable(false);
            		bt_validate.setFocusable(false);
            		bt_validate.setText(timer_count+"");
            	}else{
            		bt_validate.setClickable(true);
                	bt_validate.setFocusable(true);
                	bt_validate.setText(R.string._validation_);
            	}
        		break;
        	default:
        		break;
        	}
        };
    };
 
    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        logger.trace("prev");  
        setStopLoadDataOnPause(true);
    }

    @Override
    protected int layoutResourceId() {   
        return R.layout.activity_user_registerphone;
    }

    @Override
    public void find() {   		
    	_titlebar_ = (TitleBar)getView(R.id.title_bar);
    	_message_ = new CMessageToast(_context_);
    	
        et_phonenum = (EditText) getView(R.id.et_phonenum);
        et_smscode = (EditText) getView(R.id.et_smscode);
        bt_validate = (Button) getView(R.id.bt_validate);
        bt_process = (Button) getView(R.id.bt_process);
    }

    @Override
    public void bind() {       
    	_titlebar_.setBtnLeftOnclickListener(listener);
        bt_validate.setOnClickListener(listener);
        bt_process.setOnClickListener(listener);
    }

    @Override
    public void rend() {    	
    	// The countdown posts to _handler_, so it must not start before this line has run.
    	_handler_ = new ViewRenderFragmentActivity.SafeHandler(_container_,_handlerlistener_);
    	_titlebar_.setVisibility(View.VISIBLE, View.GONE);
    	_titlebar_.setTitleText(R.string.label_title_user_getpass);
        _titlebar_.setBtnLeftImage(R.mipmap.public_title_back);  
    }

    @Override
    public void post() {
         
    }
    
    @Override
	public void _destroy() {
		super._destroy();
		destroy_smscode();
	}

	@Override
	public void cancel_loaddata() {
		// Cancelling a data load only has to stop the SMS task, since that is the only background
		// task here.
		destroy_smscode();
	}
    
    /**
     * Written by the timer thread and read by the handler, so the UI may show a value that has
     * already been decremented.
     */
    private long timer_count=0;//在实际中，一般时间为60秒
    private static  long countdown_count=60;//计时次数
    private static long countdown_interval=1000;//时间间隔，单位毫秒
    
    @SuppressWarnings("deprecation")
	private void execute_countdown(){
    	timer_count=countdown_count;
    	Timer timer = new Timer(); 
		TimerTask timerTask = new TimerTask(){  
		    public void run() {
		    	//后台发送消息，更新UI
		    	_handler_.obtainMessage(MSG_TIMER_HIT).sendToTarget();
		    	
		    	if(timer_count>0){
			    	timer_count--;
		    	}else{
		    		timer.cancel();
		    	}
		    }
		};  
		timer.scheduleAtFixedRate(timerTask, 0, countdown_interval);
    }
    
	/**
	 * Three stages run in order: preload stores the arguments, loading posts the request, and
	 * render shows the outcome.
	 */
	private Listener<SmsCodeResult> lstn_smscode=new Listener<SmsCodeResult>() {
		
		String mobilephone;
		String reason;
		
		@Override
		public void preload(Object... params) throws ZuvException {	
			if(mapp.getUser_2()==null)throw new ZuvException("用户尚未登录.",20737);
			// Exactly two arguments are required, phone number then reason, matching what
			// execute_smscode passes.
			if(params==null||params.length!=2)throw new ZuvException("参数错误.",16);
			mobilephone=(String)params[0];
			reason=(String)params[1];
		}
		
		@Override
		public SmsCodeResult loading() throws ZuvException {			
			String _url=mapp.getApisURL("/sms/smscode");
			// A TreeMap keeps the request parameters in key order.
			Map<String,Object> _params=new TreeMap<String,Object>();
			_params.put("usertype",mapp.PropertyLoad("router.usertype"));
			_params.put("mobilephone",mobilephone);
			_params.put("reason",reason);
			
			ProviderCaller<SmsCodeResult> caller=mapp.getCaller();			
			SmsCodeResult value=caller.post_json(_url,_params,SmsCodeResult.class);
			return value;
		}
		
		@Override
		public void render(SmsCodeResult result) {
			// A null result shows nothing. A successful result only produces a message when its
			// data is non-null.
			loading_hide();
			if(result!=null){
                if(!result.isSuccess()){
                	message(result.getDescription());
                }else{
                	
                	if(result.getData()!=null){                		
                		message("验证码已通过短信方式发送到您手机，请注意查收");	                	
	                }	                	
                }
            }
		}
	};
	
	protected void execute_smscode(String mobilephone){
		String reason="resetpwd";//修改密码
		lstn_smscode.setMessageView(_message_);
		// The task is kept so destroy_smscode can cancel it later.
		task_smscode=new ProviderConnector<SmsCodeResult>(_context_,lstn_smscode).execute(mobilephone,reason);
	}
	
	protected void destroy_smscode(){
		// The null check covers screens where no code was ever requested. Passing true allows a
		// running request to be interrupted.
		if(task_smscode!=null)task_smscode.cancel(true);
	}
}
