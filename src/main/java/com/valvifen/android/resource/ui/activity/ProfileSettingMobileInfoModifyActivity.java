/*
 * Account screen that shows the current mobile number, masked, with buttons to change the number
 * or the password. Changing the number first opens ProfileVerifyPasswordActivity, which leads on
 * to the bind-new-mobile screen if the password matches. Changing the password opens
 * ProfilePasswordSetupActivity. The number shown comes from the cached user in rend.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.umeng.analytics.MobclickAgent;

public class ProfileSettingMobileInfoModifyActivity extends UBaseActivity {

    private MyKidApplication m_application;
    private Context          context;

    private TextView tv_modif_mobilenum;
    private Button   bt_modif_mobilenum;
    private Button   bt_modify_password;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_profilesettingmobileinfomodify);
        setCenterTitle(R.string.mobileaccountsetting);
        setLeftImage(R.drawable.ic_main_title_back, listener);
        m_application = (MyKidApplication) getApplication();
        context = this;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Routes by view id, so the back text, which is registered through setLeftImage,
            // shares this listener with the two buttons.
            switch (v.getId()) {
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            case R.id.bt_modify_mobilenum:
                // Changing the number goes through a password check instead of straight to the
                // bind screen.
                Intent intent = new Intent(context,ProfileVerifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_modify_password:
                Intent i = new Intent(context,ProfilePasswordSetupActivity.class);
                startActivity(i);
                break;
            default:
                break;
            }
        }
    };
    @Override
    public void find() {
        tv_modif_mobilenum = (TextView) findViewById(R.id.tv_modif_mobilenum);
        bt_modif_mobilenum = (Button) findViewById(R.id.bt_modify_mobilenum);
        bt_modify_password = (Button) findViewById(R.id.bt_modify_password);
    }

    @Override
    public void bind() {
        bt_modif_mobilenum.setOnClickListener(listener);
        bt_modify_password.setOnClickListener(listener);
    }

    @Override
    public void rend() {
        // Keeps the first three digits and everything from index 7 on, and puts four asterisks in
        // place of indexes 3 to 6: "13812345678" becomes "138****5678". A null user, an empty
        // number or one of 7 characters or fewer leaves the text from the layout unchanged.
        User m_user = m_application.getUser_2();
        if (m_user != null) {
            final String mobile = m_user.getUserMobile();
            if (!TextUtils.isEmpty(mobile) && mobile.length() > 7) {
                String newmobile = new StringBuilder(mobile.substring(0, 3)).append("****")
                        .append(mobile.substring(7, mobile.length())).toString();
                tv_modif_mobilenum.setText(newmobile);
            }
        }
    }

    @Override
    public void post() {
    }

    @Override
    public void destroy() {
    }

    /**
     * onPageStart and onResume here pair with onPageEnd and onPause in onPause, so the time spent
     * on this screen is measured between the two.
     */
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
}
