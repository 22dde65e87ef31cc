/*
 * Asks the user to enter their password again before they can change their mobile number, and
 * opens ProfileSettingBindNewMobileActivity when it matches. The typed text is hashed with MD5
 * through DigestCoder, and its hex string is compared with the encrypted password stored on the
 * cached user. No server call is made.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.umeng.analytics.MobclickAgent;

public class ProfileVerifyPasswordActivity extends UBaseActivity {

    private MyKidApplication m_application;

    private EditText         et_verifypassword;
    private Button           bt_verifypassword;
    private Context          context;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_profileverifypassword);
        m_application = (MyKidApplication) getApplication();
        context = this;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            case R.id.bt_verifypassword:
                User m_user = m_application.getUser_2();
                // Empty input shows a toast. A null user, or a user with no mobile, makes the
                // button do nothing and show no message.
                if (TextUtils.isEmpty(et_verifypassword.getText())) {
                    Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    if (m_user != null) {
                        if (null != m_user.getUserMobile()) {
                            // The hex string is compared with exact equality, so it matches only
                            // if the stored value has the same form that getHexString returns.
                            String verifypassword = DigestCoder.getHexString(DigestCoder.Digest("MD5", et_verifypassword.getText().toString()));
                            String oldpasswprd = m_user.getUserEncpass(); 
                            // A match opens the bind screen without finishing this one.
                            if (verifypassword.equals(oldpasswprd)) {
                                Intent intent = new Intent(context, ProfileSettingBindNewMobileActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void find() {
        et_verifypassword = (EditText) findViewById(R.id.et_verifypassword);
        bt_verifypassword = (Button) findViewById(R.id.bt_verifypassword);
    }

    @Override
    public void bind() {
        bt_verifypassword.setOnClickListener(listener);
    }

    @Override
    public void rend() {
        // Title and back button are set in rend here, while the other two settings screens set
        // them in prev.
        setCenterTitle(R.string.verify_accountpassword);
        setLeftImage(R.drawable.ic_main_title_back, listener);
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

        // onPageStart and onResume pair with onPageEnd and onPause in onPause to measure time on
        // this screen.
        MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
