/*
 * Collects feedback text and optional contact details and posts them, with this app's version
 * code, to the suggestions endpoint. The title bar's right text submits and its left text closes
 * the screen. rend reads the version code into appvercode, the listener checks the input before
 * calling sendFeedBack, and a successful post clears the text and closes the screen.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileSettingFeedBackActivity extends UBaseActivity implements
        IConfig {
    private final static Logger logger = LoggerFactory
            .getLogger(ProfileSettingFeedBackActivity.class);

    private MyKidApplication m_application;
    private SmartClient m_smartclient;

    private EditText et_feedback_send;  
    private EditText et_feedback_contact;
    private Context context = this;
    /**
     * Stays 0 if the package lookup in rend fails.
     */
    private int appvercode = 0;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_profilesettingfeedback);
        // One listener serves both title-bar items and tells them apart by view id.
        setLeftImage(R.drawable.ic_main_title_back, listener);
        setCenterTitle(getString(R.string.seting_feedback));
        setRightTitle(getString(R.string.seting_feedback_send), listener);
        m_application = (MyKidApplication) getApplication();
        m_smartclient = new SmartClient(m_application);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            case R.id.main_title_bar_right_txt:
                // Empty input gets the first message. Input of only whitespace, such as "   ",
                // passes the empty check but trims to "" and gets the second. Anything else is
                // sent as typed, without trimming.
                if (TextUtils.isEmpty(et_feedback_send.getText())) {
                    Toast.makeText(context, "请填写反馈意见再提交！", Toast.LENGTH_SHORT)
                            .show();
                }else if("".equals(et_feedback_send.getText().toString().trim()))
                {
                	Toast.makeText(context, "请填写有效内容！", Toast.LENGTH_SHORT).show();
                }else{
                    sendFeedBack();
                }
                break;
            default:
                break;
            }

        }

    };

    @Override
    public void find() {
        et_feedback_send = (EditText) findViewById(R.id.et_feedback_send);
        et_feedback_contact = (EditText) findViewById(R.id.et_feedback_contactinformation);
    }

    @Override
    public void bind() {
    }

    @Override
    public void rend() {
        // Looks up this app's own package. On NameNotFoundException the stack trace is printed and
        // appvercode stays 0.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            appvercode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
    }

    @Override
    public void destroy() {

    }

    /**
     * 发送反馈内容给后台
     */
    private void sendFeedBack() {
        final String url = m_application.getApisServerURL()
                + "/app/rpts/suggestions";
        // A blank contact field is sent as "", so the contact parameter is always present.
        String contact = TextUtils.isEmpty(et_feedback_contact.getText())?"":et_feedback_contact.getText().toString();
        SmartParams params = new SmartParams();
        params.put("contents", et_feedback_send.getText().toString());
        // apptype and ostype are fixed values; only contents, appvercode and contact vary between
        // requests.
        params.put("apptype", "parent");
        params.put("ostype", "android");
        params.put("appvercode", appvercode);
        params.put("contact", contact);
        m_smartclient.post(url, params, new SmartCallback<Result>() {

            @Override
            public void onSuccess(int statusCode, Result result) {
                // Clears the field before finish() closes the screen.
                et_feedback_send.setText("");
                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                logger.error("sendFeedBack failure : " + statusCode + ","
                        + message);
                // Status 1006 is only logged; any other failure shows the server's message.
                if (statusCode != 1006) {
                    Toast.makeText(ProfileSettingFeedBackActivity.this,
                            message, Toast.LENGTH_LONG).show();
                }
            }
        }, Result.class);
    }

}
