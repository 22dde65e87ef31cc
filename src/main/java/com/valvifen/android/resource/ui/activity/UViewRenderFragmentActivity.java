package com.valvifen.android.resource.ui.activity;

import cc.zuv.android.ui.ViewRenderFragmentActivity;

/**
 * Ties the earlier version's activities to ViewRenderFragmentActivity: their destroy() ends the screen.
 */
public abstract class UViewRenderFragmentActivity extends ViewRenderFragmentActivity {
	
	public UViewRenderFragmentActivity() {
		super();
	}

	/** 早期版本的界面以 destroy() 收尾 */
	public void destroy() {
	}

	@Override
	public void _destroy() {
		destroy();
	}

	@Override
	public void cancel_loaddata() {
	}
}
