/*
 * Shows one page of a feature tour: the second constructor stores a layout resource id in the
 * argument bundle, and onCreateView inflates that layout without attaching it to the container.
 */
package com.valvifen.android.resource.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能介绍页 : 显示一页介绍布局
 */
public class FragmentFeature extends Fragment {

	private static final String KEY_LAYOUT = "layout_resid";

	public FragmentFeature() {
	}

	public FragmentFeature(int resid) {
		Bundle args = new Bundle();
		args.putInt(KEY_LAYOUT, resid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The id is read from the arguments rather than from a field, so it survives the fragment
		// being re-created through the no-argument constructor.
		int resid = getArguments() == null ? 0 : getArguments().getInt(KEY_LAYOUT);
		return inflater.inflate(resid, container, false);
	}
}
