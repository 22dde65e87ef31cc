/*
 * Hosts two child fragments, a ReelFragment and an EmotionalCornerFragment, in the R.id.fl_second
 * container and switches between them with a two-button radio group. create_view inflates the root
 * that find reads its views from. bind installs the checked-change listener. rend creates both
 * children and checks the button for the stored selection index. Each change of the checked button
 * hides both children, adds the chosen one the first time it is needed and shows it; a
 * CommunitySelectorEvent checks a button the same way.
 */
package com.valvifen.android.resource.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cc.zuv.android.ui.ViewRenderFragment;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CommunitySelectorEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecondFragment1 extends CBaseFragment {
	private static final Logger logger = LoggerFactory.getLogger(SecondFragment1.class);

	private View rootView;

	private RadioGroup rg_second;
	private RadioButton rb_second_em;
	private RadioButton rb_second_re;

	private int position = 0;

	private ViewRenderFragment fragment_em;
	private ViewRenderFragment fragment_re;

	@Override
	public void prev(Bundle bundle) {
		super.prev(bundle);
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		rootView = inflater.inflate(R.layout.fragment_second1, container, false);
		return rootView;
	}

	@Override
	public void find() {
		rg_second = (RadioGroup) getView(rootView, R.id.rg_second);

		rb_second_em = (RadioButton) getView(rootView, R.id.rb_second_em);
		rb_second_re = (RadioButton) getView(rootView, R.id.rb_second_re);
	}

	@Override
	public void bind() {
		rg_second.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void rend() {
		fragment_re = ReelFragment.getInstance(rg_second);
		fragment_em = EmotionalCornerFragment.getInstance(rg_second);

		// Index 0 maps to the reel button and 1 to the emotional one. Any other value checks
		// nothing, so no child is shown until a button is tapped. Checking a button raises
		// onCheckedChanged, which does the adding and showing.
		position = mapp.getSecondfragment_selectedindex();

		switch (position) {
		case 0:
			rb_second_re.setChecked(true);
			break;
		case 1:
			rb_second_em.setChecked(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void post() {

	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			hide_all();

			switch (checkedId) {

			case R.id.rb_second_em:
				// The same instance is kept for the whole life of this fragment, so isAdded keeps
				// it from being added to the manager twice; after the first add it is only shown
				// again.
				if (!fragment_em.isAdded()) {
					addFragment(R.id.fl_second, fragment_em, null, true);
				}
				showFragment(fragment_em, true);
				break;
			case R.id.rb_second_re:
				if (!fragment_re.isAdded()) {
					addFragment(R.id.fl_second, fragment_re, null, true);
				}
				showFragment(fragment_re, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The null checks cover a checked change that arrives before rend has created the children.
	 */
	private void hide_all() {
		if (fragment_em != null) {
			hideFragment(fragment_em, true);
		}
		if (fragment_re != null) {
			hideFragment(fragment_re, true);
		}
	}

	public void onEventMainThread(CommunitySelectorEvent event) {
		if (event == null) {
			return;
		}
		// Uses the same 0/1 mapping as rend. Checking a button that is already checked raises no
		// change, so the visible child stays as it is.
		position = event.getSelect();
		switch (position) {
		case 0:
			rb_second_re.setChecked(true);
			break;
		case 1:
			rb_second_em.setChecked(true);
			break;
		default:
			break;
		}

	}

}
