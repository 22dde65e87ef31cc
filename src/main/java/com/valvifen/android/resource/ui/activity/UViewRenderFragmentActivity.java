package com.valvifen.android.resource.ui.activity;

import cc.zuv.android.ui.ViewRenderFragmentActivity;

/**
 * Adds nothing; only ties the project activities to ViewRenderFragmentActivity.
 */
public abstract class UViewRenderFragmentActivity extends ViewRenderFragmentActivity {
	
	public UViewRenderFragmentActivity() {
		super();
	}
}
