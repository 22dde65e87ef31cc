/*
 * First step of sign-up: the user enters an 11-digit mobile number, and a POST to the API server's
 * /sms/smscode endpoint asks for an SMS code, which this screen keeps from the response.
 * Requesting a code disables the button and starts a Timer that counts down from 60 once a second,
 * sending each value through a main-thread Handler that updates the button text and re-enables it
 * at the end. Pressing register compares the six typed digits with the code the server returned,
 * and on a match it opens UserSetPassWordActivity with the code and the number as extras.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.UserSMScode;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserRegisteredActivity extends UBaseActivity implements IConfig {

  static private final Logger logger = LoggerFactory.getLogger(UserRegisteredActivity.class);
  /**
   * Message.what codes for the handler: MESSAGETURE carries the remaining seconds, MESSAGEFALSE
   * ends the countdown and restores the button.
   */
  private final static int MESSAGEFALSE = 1092;
  private final static int MESSAGETURE = 819;
  /**
   * Used as an exact length: the number is accepted only when it has exactly this many characters.
   */
  private final static int MIN_MOBILE_LENGTH = 11;

  private MyKidApplication m_application;
  private SmartClient      m_smartclient;

  // 获取验证码那个按钮
  private Button bt_verification;

  // 注册那个按钮
  private Button bt_registered;

  // 输入手机号码的那个框
  private EditText et_phonenum;

  // 输入验证码的那个框
  private EditText et_verification;

  /**
   * Captured when a code is requested and forwarded on register, so edits made to the field
   * afterwards are not forwarded.
   */
  private String mobile;

  @Override
  public void prev(Bundle savedInstanceState) {
    super.prev(savedInstanceState);

    init(R.layout.activity_registered);

    m_application = (MyKidApplication) this.getApplication();
    m_smartclient = new SmartClient(m_application);

    setCenterTitle(R.string.label_action_user_register);
    setLeftImage(R.drawable.ic_main_title_back, listener);

  }

  @Override
  public void destroy() {

  }

  @Override
  public void find() {
    // 验证通过后在UserSetPassWordActivity中完成注册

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

  }

  @Override
  public void post() {

  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(this.getClass().getSimpleName());
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    MobclickAgent.onPause(this);
  }

  private View.OnClickListener listener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      switch (v.getId()) {

        case R.id.main_title_bar_left_txt:

          finish();
          break;

        case R.id.bt_verification:

          // Spaces are removed before the length check, so "123 4567 8901" counts as 11
          // characters.
          mobile = et_phonenum.getText().toString().replaceAll(" ", "");

          // 判断输入手机号码的合法性
          if (!TextUtils.isEmpty(mobile) && mobile.length() == MIN_MOBILE_LENGTH) {
            // 让获取验证码的按钮失效并且显示数字
            bt_verification.setFocusable(false);
            // The button stays disabled until the handler receives MESSAGEFALSE, which blocks
            // repeat requests during the countdown.
            bt_verification.setClickable(false);
            
            //获取验证码
            getVerificationCode(mobile);
            // 改变按钮上的文字
            time = 60;
            // Reset before determine starts so that each request counts down the full 60 seconds.
            determine();
          } else {
            Toast.makeText(UserRegisteredActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
          }

          break;

        case R.id.bt_registered:

          // 判断手机验证码
          String smscode = et_verification.getText().toString().trim();
          // Stays null until a successful response supplies a code, and no request is made before
          // that.
          if (verificationCode == null) {
            Toast.makeText(UserRegisteredActivity.this, "请先获取验证码！", Toast.LENGTH_SHORT).show();
            return;
          }
          // Rejects anything but exactly 6 characters before comparing it with the stored code.
          if (TextUtils.isEmpty(smscode) || smscode.length() != 6) {
            Toast.makeText(UserRegisteredActivity.this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
            return;
          }
          if (verificationCode.equals(smscode)) {
            Intent intent = new Intent(UserRegisteredActivity.this, UserSetPassWordActivity.class);
            intent.putExtra("smscode", smscode);
            intent.putExtra("mobilephone", mobile);
            startActivity(intent);
          } else {
            Toast.makeText(UserRegisteredActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
          }
          break;
      }
    }
  };

  /**
   * Created while the activity is being constructed, so it runs its callback on the main thread
   * even though the timer posts from its own thread.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case MESSAGETURE:
          // Writes back the value that the timer sent, which keeps the field equal to the number
          // on the button.
          time = (Integer) msg.obj;
          bt_verification.setText(String.valueOf(time));
          break;
        case MESSAGEFALSE:
          bt_verification.setFocusable(true);
          bt_verification.setClickable(true);
          bt_verification.setText(R.string.verification);
          break;

        default:
          break;
      }
      return false;
    }
  });
  /**
   * Shared between the timer thread, which decrements it, and the handler, which overwrites it
   * with the value that was sent.
   */
  int time = 60;

  private void determine() {
    final Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {

      @Override
      public void run() {

        // Starting at 60, the first tick decrements to 59 and shows "59"; the tick that leaves 0
        // shows "0", and the next tick finds 0, restores the button and stops the timer.
        if (time > 0) {
          Log.i("AAA", time + "");
          time--;
          handler.obtainMessage(MESSAGETURE, time).sendToTarget();
        } else {
          Log.i("AAA", time + "");
          handler.obtainMessage(MESSAGEFALSE).sendToTarget();
          timer.cancel();
        }
      }
    };
    // First tick with no delay, then one every 1000 ms at a fixed rate.
    timer.scheduleAtFixedRate(timerTask, 0, 1000);
  }
  
  private String verificationCode;
  /**
   * 网络请求获取验证码
   */
  private void getVerificationCode(String mobile) {
    SmartParams params = new SmartParams();
    // reason "signup" marks the request as a registration code, and usertype comes from the
    // application.
    params.put("usertype", m_application.getAppType());
    params.put("mobilephone", mobile);
    params.put("reason", "signup");

    // The endpoint is the API server base URL with "/sms/smscode" appended.
    String url = new StringBuilder(String.valueOf(m_application.getApisServerURL())).append("/sms/smscode")
        .toString();
    m_smartclient.post(url, params, new SmartCallback<UserSMScode>() {
      @Override
      public void onSuccess(int statusCode, UserSMScode result) {
        logger.error("Registered Success : " + statusCode + "," + result);
        // The code is stored only when the response holds one; otherwise no toast is shown and any
        // earlier code is kept.
        if (result.getData()!=null && result.getData().getSmscode()!=null) {
          Toast.makeText(UserRegisteredActivity.this, "验证码已通过短信方式发送到您手机，请注意查收",Toast.LENGTH_SHORT).show();
          verificationCode = result.getData().getSmscode();
        }
      }

      @Override
      public void onFailure(int statusCode, String message) {
        logger.error("Registered failure : " + statusCode + "," + message);
        // Failures with status 1006 show no toast, and the countdown keeps running after any
        // failure.
        if(statusCode!=1006)
          Toast.makeText(UserRegisteredActivity.this, message, Toast.LENGTH_LONG).show();
      }
    }, UserSMScode.class);
  }


}
