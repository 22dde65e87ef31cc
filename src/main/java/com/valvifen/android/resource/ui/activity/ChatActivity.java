package com.valvifen.android.resource.ui.activity;

/**
 * 意见反馈 (早期版本"我的"页入口) : 即反馈页面
 */
public class ChatActivity extends ProfileSettingFeedBackActivity {

}
