/*
 * Lets the user bind a new mobile number: they type the number, request an SMS code, and then
 * submit the number with that code. Asking for a code disables the code button and starts a
 * 60-second countdown. A Timer thread counts down the shared time field and posts each tick to
 * handler, which updates the button on the UI thread and re-enables it when the count ends. A
 * successful submit writes the new number into the cached User and opens ContainerActivity.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.SMScode;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileSettingBindNewMobileActivity extends UBaseActivity implements IConfig {
    private final static Logger        logger             = LoggerFactory
                                                                  .getLogger(ProfileSettingBindNewMobileActivity.class);

    private MyKidApplication           m_application;
    private SmartClient                m_smartclient;

    private EditText                   et_phonenum;
    private EditText                   et_verification;
    private Button                     bt_verification;
    private Button                     bt_registered;
    private Context                    context;

    /**
     * Used as the exact required length, not a minimum: once spaces are stripped, the number must
     * have exactly 11 characters.
     */
    private static final int           MIN_MOBILE_LENGTH  = 11;
    /**
     * Message codes the countdown timer posts to handler: MESSAGETURE carries the remaining
     * seconds, and MESSAGEFALSE means the countdown is over and the button can be used again.
     */
    private static final int           MESSAGETURE        = 0x333;
    private static final int           MESSAGEFALSE       = 0x444;

    /**
     * 验证码
     */
    private String                     verificationCode;
    /**
     * 手机号
     */
    private String                     mobile;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_registered);
        m_application = (MyKidApplication) getApplication();
        m_smartclient = new SmartClient(m_application);
        context = this;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            case R.id.bt_verification:
                User m_user = m_application.getUser_2();
                // Spaces are removed before any check, so "138 1234 5678" becomes "13812345678",
                // passes the length test, and is then compared with the cached user's current
                // mobile so the same number can't be re-bound.
                mobile = et_phonenum.getText().toString().replaceAll(" ", "");
                if (!TextUtils.isEmpty(mobile) && mobile.length() == MIN_MOBILE_LENGTH) {
                    if (mobile.equals(m_user.getUserMobile())) {
                        Toast.makeText(context, "与原手机号一致，请输入新手机号！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is disabled before the request so it can't be pressed again
                        // until the countdown's finish message turns it back on. The countdown
                        // starts whether or not the request later succeeds.
                        bt_verification.setFocusable(false);
                        bt_verification.setClickable(false);
                        getVerificationCode(mobile);
                        // Reset before starting, because a finished countdown leaves time at 0 and
                        // the new timer would otherwise end at once.
                        time = 60;
                        determine();
                    }
                } else {
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_registered:

                // Only emptiness is checked on submit; the number's length and whether it matches
                // the one a code was requested for are not checked again here.
                if (TextUtils.isEmpty(et_phonenum.getText())
                        || TextUtils.isEmpty(et_verification.getText())) {
                    Toast.makeText(context, "手机号和验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String newmobile = et_phonenum.getText().toString().replaceAll(" ", "");
                    String smscode = et_verification.getText().toString();
                    bindNewMobile(newmobile, smscode);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void find() {
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_verification = (EditText) findViewById(R.id.et_verification);
        bt_verification = (Button) findViewById(R.id.bt_verification);
        bt_registered = (Button) findViewById(R.id.bt_registered);
    }

    @Override
    public void bind() {
        bt_verification.setOnClickListener(listener);
        bt_registered.setOnClickListener(listener);
    }

    @Override
    public void rend() {
        setCenterTitle(R.string.verify_bindnewmobile);
        setLeftImage(R.drawable.ic_main_title_back, listener);
        et_phonenum.setHint(getString(R.string.verify_hint_insertnewmobile));
        bt_registered.setText(getString(R.string.label_action_submit));
    }

    @Override
    public void post() {
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    int      time    = 60; // 还剩时间
    /**
     * Built with no Looper argument in a field initializer, so it runs messages on the thread that
     * creates the activity; that lets ticks from the Timer thread change the button. Returning
     * false lets Handler's own handleMessage see the message too.
     */
    private Handler handler = new Handler(new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {
                                    switch (msg.what) {
                                    case MESSAGETURE:
                                        // Copies back the value the timer task already wrote, so
                                        // the label and the field agree.
                                        time = (Integer) msg.obj;
                                        bt_verification
                                                .setText(String.valueOf(time));
                                        break;
                                    case MESSAGEFALSE:
                                        bt_verification.setFocusable(true);
                                        bt_verification.setClickable(true);
                                        bt_verification
                                                .setText(R.string.verification);
                                        break;
                                    default:
                                        break;
                                    }
                                    return false;
                                }
                            });

    /**
     * Ticks once a second on a new Timer thread, starting at once. With time at 60, the first tick
     * shows 59 and the sixtieth shows 0, about 59 seconds in. The next tick sends the finish
     * message and cancels this Timer, so each call's timer ends itself.
     */
    private void determine() {
        Timer timer = new Timer();
        TimerTask timetask = new TimerTask() {

            @Override
            public void run() {
                if (time > 0) {
                    time--;
                    handler.obtainMessage(MESSAGETURE, Integer.valueOf(time))
                            .sendToTarget();
                } else {
                    handler.obtainMessage(MESSAGEFALSE).sendToTarget();
                    timer.cancel();
                }
            }
        };
        timer.scheduleAtFixedRate(timetask, 0, 1000);
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String mobile) {
        // Asks the server to send an SMS code for the given number, with reason "updatephone". If
        // the response carries a non-null code, a toast is shown and the code is kept in
        // verificationCode.
        SmartParams params = new SmartParams();
        params.put("usertype", m_application.getAppType());
        params.put("mobilephone", mobile);
        params.put("reason", "updatephone");
        String url = m_application.getApisServerURL() + "/sms/smscode";
        m_smartclient.post(url, params, new SmartCallback<SMScode>() {

            @Override
            public void onSuccess(int statusCode, SMScode result) {
                logger.error("Registered Success : " + statusCode + "," + result);
                if (result.getData() != null) {
                    if (result.getData().getSmscode() != null) {
                        Toast.makeText(context, "验证码已通过短信方式发送到您手机，请注意查收",
                                Toast.LENGTH_SHORT).show();
                        verificationCode = result.getData().getSmscode();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                logger.error("Registered failure : " + statusCode + "," + message);
                // A status of 1006 is only logged; any other failure shows the server's message to
                // the user.
                if (statusCode != 1006) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        }, SMScode.class);
    }

    /**
     * Posts the new number and the typed SMS code; the server decides whether they match.
     */
    private void bindNewMobile(final String newmobile, String smscode) {
        SmartParams params = new SmartParams();
        params.put("smscode", smscode);
        params.put("newphone", newmobile);
        String url = m_application.getApisServerURL() + "/um/users/updatephone";
        m_smartclient.post(url, params, new SmartCallback<Result>() {

            @Override
            public void onSuccess(int statusCode, Result result) {
                Toast.makeText(context, "绑定成功!", Toast.LENGTH_SHORT)
                .show();
                // On success, both the account name and the mobile of the cached user become the
                // new number. The user is handed back to setUser before ContainerActivity opens
                // with pagePostion 3.
                User m_user = m_application.getUser_2();
                m_user.setUserAccount(newmobile);
                m_user.setUserMobile(newmobile);
                m_application.setUser(m_user);
                Intent intent = new Intent(context, ContainerActivity.class);
                intent.putExtra("pagePostion", 3);
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                logger.error("bindNewMobile failure : " + statusCode + "," + message);
                // As with the code request, status 1006 is logged without a toast.
                if (statusCode != 1006) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }, Result.class);
    }
}
