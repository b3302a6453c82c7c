package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The log-in job against the site stand-in. */
@RunWith(SiteTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		SiteSession.freshSite();
	}

	@Test
	public void rightPasswordOpensMainScreen() {
		BaseActivity base = SiteSession.login("anna_k", "anna123");
		assertTrue(LoginStatus.getStatus());
		assertEquals("anna_k", variableBase.user);
		assertEquals("Messages", base.getActionBar().getTitle().toString());
	}

	@Test
	public void wrongPasswordToasts() {
		MainActivity form = SiteSession.loginForm();
		((EditText) form.findViewById(R.id.login_user)).setText("anna_k");
		((EditText) form.findViewById(R.id.login_password)).setText("wrong");
		form.findViewById(R.id.login_button).performClick();
		assertEquals("Incorrect username/password!\nPlease try again", ShadowToast.getTextOfLatestToast());
		Intent next = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(null, next);
	}
}
