/*
 * Activity skeleton whose lifecycle hooks do nothing beyond tracing prev and calling super in prev
 * and _destroy, shown with the _example_ layout.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;

import com.valvifen.android.resource.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 冗余类：功能
 */
public class CFeatureActivity extends CBaseCommonActivity {
	
	private static final Logger logger = LoggerFactory.getLogger(CFeatureActivity.class);

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
	}

	@Override
	protected int layoutResourceId() {
		// TODO: 修改layout名称
		return R.layout._example_;
	}

	@Override
	public void find() {
		// TODO: 查找控件 R.id.xxx
	}

	@Override
	public void bind() {
		// TODO: 绑定监听事件
	}

	@Override
	public void rend() {
		// TODO: 渲染控件
	}

	@Override
	public void post() {
		// TODO: 加载数据
	}

	@Override
	public void _destroy() {
		super._destroy();
		// TODO: 线程Task销毁
	}

	/**
	 * Stops no work and does not call super, as this activity starts no tasks.
	 */
	@Override
	public void cancel_loaddata() {
		// TODO: 停止数据加载控制，如：用户退出登录调转至该Activity时停止加载或者页面销毁时（任务未结束）
	}

}
