/*
 * Adds no behavior beyond UViewRenderFragmentActivity; subclasses inherit its hooks unchanged.
 */
package com.valvifen.android.resource.ui.activity;

public abstract class UViewRenderActivity extends UViewRenderFragmentActivity {
			
	public UViewRenderActivity() {
		super();
	}	
	
}
