/*
 * Before each test it grants three permissions to the application and starts the stub server;
 * after each test it stops the server. The test builds the main screen with no one logged on and
 * taps the third tab, then the fourth. After each tap it checks which radio buttons are checked
 * and which of the app's fragments are shown, as listed by shown.
 */
package com.valvifen.android.widget.radiogroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.ui.activity.CContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The main screen's bottom tabs: a tap on a tab checks it alone and the screen shows that tab's
 * page (the fourth one as signed out user).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomRadioGroupTest {

	private StubServer srv;

	@Before
	public void up() throws Exception {
		// Permissions are granted before any activity is built, so checks made while the screen
		// starts find them granted.
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		shadowOf(mapp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// A fresh server is started for each test and stopped in down.
		srv = StubServer.start();
	}

	@After
	public void down() {
		srv.stop();
	}

	@Test
	public void tabTapShowsItsPage() {
		CContainerActivity main = Robolectric.buildActivity(CContainerActivity.class).setup().get();
		CustomRadioGroup tabs = main.findViewById(R.id.rg_tab_button_group);

		Drive.tap(main.findViewById(R.id.rb_tab_button_third));
		assertEquals(R.id.rb_tab_button_third, tabs.getCheckedRadioButtonId());
		// The group must uncheck the first tab when the third is checked.
		assertFalse(((RadioButton) main.findViewById(R.id.rb_tab_button_first)).isChecked());
		// Only the third tab's fragment may be added and visible.
		assertEquals("[ThirdFragment]", shown(main).toString());

		Drive.tap(main.findViewById(R.id.rb_tab_button_forth));
		assertFalse(((RadioButton) main.findViewById(R.id.rb_tab_button_third)).isChecked());
		// No one is logged on, so the fourth tab shows its anonymous page.
		assertEquals("[FourthAnonFragment]", shown(main).toString());
	}

	/**
	 * Lists the simple names of the fragments that are added and not hidden, in the order
	 * getFragments gives them. The package prefix leaves out fragments that do not belong to the
	 * app.
	 */
	private static List<String> shown(CContainerActivity main) {
		List<String> names = new ArrayList<String>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden() && f.getClass().getName().startsWith("com.valvifen")) {
				names.add(f.getClass().getSimpleName());
			}
		}
		return names;
	}
}
